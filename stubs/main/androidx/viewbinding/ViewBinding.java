// Stand-in for androidx.viewbinding (no registry here serves it): only what the bindings call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding: holds the views of one layout under its root. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
