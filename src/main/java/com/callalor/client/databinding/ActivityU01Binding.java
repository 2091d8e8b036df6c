/*
 * Binds the activity_u01 layout, whose root is a LinearLayout, to three typed view handles: an
 * EditText, a TextView and a Button. Inflation and lookup follow the same path as the main
 * binding. It inflates without attaching, optionally adds the root to the parent, then calls bind,
 * which throws a NullPointerException naming the first ID it cannot find.
 */
package com.callalor.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalor.client.R;

public final class ActivityU01Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText portField;

  @NonNull
  public final TextView probeOut;

  @NonNull
  public final Button runProbe;

  private ActivityU01Binding(@NonNull LinearLayout rootView, @NonNull EditText portField,
      @NonNull TextView probeOut, @NonNull Button runProbe) {
    this.rootView = rootView;
    this.portField = portField;
    this.probeOut = probeOut;
    this.runProbe = runProbe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityU01Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityU01Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent must be non-null when attachToParent is true, because addView is called on it
    // without a check.
    View root = inflater.inflate(R.layout.activity_u01, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityU01Binding bind(@NonNull View rootView) {
    // On the first view that is not found, leave the block and report its ID.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it naming the first
    // missing view.
    missingId: {
      id = R.id.portField;
      EditText portField = ViewBindings.findChildViewById(rootView, id);
      if (portField == null) {
        break missingId;
      }

      id = R.id.probeOut;
      TextView probeOut = ViewBindings.findChildViewById(rootView, id);
      if (probeOut == null) {
        break missingId;
      }

      id = R.id.runProbe;
      Button runProbe = ViewBindings.findChildViewById(rootView, id);
      if (runProbe == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other class fails this cast only after all three
      // lookups succeed.
      return new ActivityU01Binding((LinearLayout) rootView, portField, probeOut, runProbe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
