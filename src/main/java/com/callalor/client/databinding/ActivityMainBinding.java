/*
 * Gives typed, non-null handles to the views of the activity_main layout so callers avoid repeated
 * ID lookups and casts. Both inflate overloads inflate the layout with attachment turned off,
 * optionally add the root to the parent themselves, and then hand the root to bind. bind looks up
 * every required ID in a fixed order. The first ID it cannot find stops the lookups and raises a
 * NullPointerException carrying that view's resource name. Only when all lookups succeed does it
 * call the private constructor, which stores each view in a final field that never changes
 * afterwards.
 */
package com.callalor.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalor.client.R;

/**
 * Holds nothing but view references, so one instance belongs to one inflated tree; inflating again
 * yields a new binding over new views.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, and typed as FrameLayout because bind casts the
   * root to that class before calling the constructor.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText adbHost;

  @NonNull
  public final EditText adbPort;

  @NonNull
  public final LinearLayout advancedForm;

  @NonNull
  public final CheckBox allowInsecureTls;

  @NonNull
  public final ImageView brandWordmark;

  @NonNull
  public final TextView bridgeConnectionValue;

  @NonNull
  public final Button btnRemoteConnected;

  @NonNull
  public final Button btnRemoteDisconnected;

  /**
   * Typed as LinearLayout rather than Button, so any click or state handling for it goes through
   * the container's own View methods.
   */
  @NonNull
  public final LinearLayout btnSelfUpdate;

  @NonNull
  public final Button connectDevice;

  @NonNull
  public final TextView connectionBadge;

  @NonNull
  public final LinearLayout customerForm;

  @NonNull
  public final EditText deviceId;

  @NonNull
  public final EditText deviceToken;

  @NonNull
  public final Button disable;

  @NonNull
  public final Button disconnectCustomer;

  @NonNull
  public final TextView disconnectHint;

  @NonNull
  public final EditText email;

  @NonNull
  public final Button enable;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final ImageView heroShield;

  @NonNull
  public final TextView heroSubtitle;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final Button openU01;

  @NonNull
  public final LinearLayout reauthBanner;

  @NonNull
  public final TextView reauthBannerText;

  @NonNull
  public final Button recoverCredentials;

  @NonNull
  public final EditText registerBaseUrl;

  @NonNull
  public final TextView registeredDeviceId;

  @NonNull
  public final LinearLayout registeredPanel;

  @NonNull
  public final TextView registeredState;

  @NonNull
  public final TextView registeredTechCode;

  @NonNull
  public final EditText relayUrl;

  @NonNull
  public final TextView remoteSupportValue;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView status;

  @NonNull
  public final EditText technicianCode;

  @NonNull
  public final TextView versionTap;

  @NonNull
  public final ImageView vpnStatusDot;

  @NonNull
  public final TextView vpnStatusLabel;

  @NonNull
  public final LinearLayout vpnStatusRow;

  /**
   * Reachable only from bind, which passes every argument after checking it for null. The
   * arguments are positional, so adding or reordering a view means changing this signature and the
   * call in bind together.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull EditText adbHost,
      @NonNull EditText adbPort, @NonNull LinearLayout advancedForm,
      @NonNull CheckBox allowInsecureTls, @NonNull ImageView brandWordmark,
      @NonNull TextView bridgeConnectionValue, @NonNull Button btnRemoteConnected,
      @NonNull Button btnRemoteDisconnected, @NonNull LinearLayout btnSelfUpdate,
      @NonNull Button connectDevice, @NonNull TextView connectionBadge,
      @NonNull LinearLayout customerForm, @NonNull EditText deviceId, @NonNull EditText deviceToken,
      @NonNull Button disable, @NonNull Button disconnectCustomer, @NonNull TextView disconnectHint,
      @NonNull EditText email, @NonNull Button enable, @NonNull EditText firstName,
      @NonNull ImageView heroShield, @NonNull TextView heroSubtitle, @NonNull EditText lastName,
      @NonNull Button openU01, @NonNull LinearLayout reauthBanner,
      @NonNull TextView reauthBannerText, @NonNull Button recoverCredentials,
      @NonNull EditText registerBaseUrl, @NonNull TextView registeredDeviceId,
      @NonNull LinearLayout registeredPanel, @NonNull TextView registeredState,
      @NonNull TextView registeredTechCode, @NonNull EditText relayUrl,
      @NonNull TextView remoteSupportValue, @NonNull Button save, @NonNull TextView status,
      @NonNull EditText technicianCode, @NonNull TextView versionTap,
      @NonNull ImageView vpnStatusDot, @NonNull TextView vpnStatusLabel,
      @NonNull LinearLayout vpnStatusRow) {
    // Each parameter goes to the field of the same name and no field is assigned anywhere else,
    // which is what lets the fields stay final and keep the non-null promise of their annotations.
    this.rootView = rootView;
    this.adbHost = adbHost;
    this.adbPort = adbPort;
    this.advancedForm = advancedForm;
    this.allowInsecureTls = allowInsecureTls;
    this.brandWordmark = brandWordmark;
    this.bridgeConnectionValue = bridgeConnectionValue;
    this.btnRemoteConnected = btnRemoteConnected;
    this.btnRemoteDisconnected = btnRemoteDisconnected;
    this.btnSelfUpdate = btnSelfUpdate;
    this.connectDevice = connectDevice;
    this.connectionBadge = connectionBadge;
    this.customerForm = customerForm;
    this.deviceId = deviceId;
    this.deviceToken = deviceToken;
    this.disable = disable;
    this.disconnectCustomer = disconnectCustomer;
    this.disconnectHint = disconnectHint;
    this.email = email;
    this.enable = enable;
    this.firstName = firstName;
    this.heroShield = heroShield;
    this.heroSubtitle = heroSubtitle;
    this.lastName = lastName;
    this.openU01 = openU01;
    this.reauthBanner = reauthBanner;
    this.reauthBannerText = reauthBannerText;
    this.recoverCredentials = recoverCredentials;
    this.registerBaseUrl = registerBaseUrl;
    this.registeredDeviceId = registeredDeviceId;
    this.registeredPanel = registeredPanel;
    this.registeredState = registeredState;
    this.registeredTechCode = registeredTechCode;
    this.relayUrl = relayUrl;
    this.remoteSupportValue = remoteSupportValue;
    this.save = save;
    this.status = status;
    this.technicianCode = technicianCode;
    this.versionTap = versionTap;
    this.vpnStatusDot = vpnStatusDot;
    this.vpnStatusLabel = vpnStatusLabel;
    this.vpnStatusRow = vpnStatusRow;
  }

  /**
   * Returns the same object that was passed to bind, not a new inflation.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment, so the root's layout parameters from the XML
   * are not resolved against any parent; use the three-argument form when a container is known.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment so that adding the root happens below in one place; the
    // parent is still passed so the inflater can build layout parameters that fit it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly. The view is added before bind runs, so a binding failure can leave the root
    // already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view makes bind throw here, after inflation, so callers get either a complete
    // binding or an exception, never a partly filled one.
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere; the IDs are searched under rootView, and the root
   * itself must be a FrameLayout for the final cast to succeed.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first view that is not found, leave the block and report its ID.
    int id;
    // The labeled block has two exits: the return at its end when every view is found, or a break
    // that falls through to the error path after the block with id still naming the failed lookup.
    missingId: {
      // id is set before each lookup, not after, so that at a break it holds exactly the ID whose
      // lookup returned null.
      id = R.id.adbHost;
      // findChildViewById is generic and its result is cast to the declared local type, so a view
      // that exists under this ID but is some other class fails with ClassCastException instead of
      // the missing-view message.
      EditText adbHost = ViewBindings.findChildViewById(rootView, id);
      if (adbHost == null) {
        break missingId;
      }

      id = R.id.adbPort;
      EditText adbPort = ViewBindings.findChildViewById(rootView, id);
      if (adbPort == null) {
        break missingId;
      }

      id = R.id.advancedForm;
      LinearLayout advancedForm = ViewBindings.findChildViewById(rootView, id);
      if (advancedForm == null) {
        break missingId;
      }

      // The checks run in the same order as the fields. If several views are absent, only the
      // first one checked is reported: with both allowInsecureTls and email missing, the message
      // names allowInsecureTls.
      id = R.id.allowInsecureTls;
      CheckBox allowInsecureTls = ViewBindings.findChildViewById(rootView, id);
      if (allowInsecureTls == null) {
        break missingId;
      }

      id = R.id.brandWordmark;
      ImageView brandWordmark = ViewBindings.findChildViewById(rootView, id);
      if (brandWordmark == null) {
        break missingId;
      }

      id = R.id.bridgeConnectionValue;
      TextView bridgeConnectionValue = ViewBindings.findChildViewById(rootView, id);
      if (bridgeConnectionValue == null) {
        break missingId;
      }

      id = R.id.btnRemoteConnected;
      Button btnRemoteConnected = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoteConnected == null) {
        break missingId;
      }

      id = R.id.btnRemoteDisconnected;
      Button btnRemoteDisconnected = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoteDisconnected == null) {
        break missingId;
      }

      // Looked up as a LinearLayout, so the layout must declare this ID on a LinearLayout or one
      // of its subclasses.
      id = R.id.btnSelfUpdate;
      LinearLayout btnSelfUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnSelfUpdate == null) {
        break missingId;
      }

      id = R.id.connectDevice;
      Button connectDevice = ViewBindings.findChildViewById(rootView, id);
      if (connectDevice == null) {
        break missingId;
      }

      id = R.id.connectionBadge;
      TextView connectionBadge = ViewBindings.findChildViewById(rootView, id);
      if (connectionBadge == null) {
        break missingId;
      }

      id = R.id.customerForm;
      LinearLayout customerForm = ViewBindings.findChildViewById(rootView, id);
      if (customerForm == null) {
        break missingId;
      }

      id = R.id.deviceId;
      EditText deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.deviceToken;
      EditText deviceToken = ViewBindings.findChildViewById(rootView, id);
      if (deviceToken == null) {
        break missingId;
      }

      id = R.id.disable;
      Button disable = ViewBindings.findChildViewById(rootView, id);
      if (disable == null) {
        break missingId;
      }

      id = R.id.disconnectCustomer;
      Button disconnectCustomer = ViewBindings.findChildViewById(rootView, id);
      if (disconnectCustomer == null) {
        break missingId;
      }

      id = R.id.disconnectHint;
      TextView disconnectHint = ViewBindings.findChildViewById(rootView, id);
      if (disconnectHint == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.enable;
      Button enable = ViewBindings.findChildViewById(rootView, id);
      if (enable == null) {
        break missingId;
      }

      id = R.id.firstName;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.heroShield;
      ImageView heroShield = ViewBindings.findChildViewById(rootView, id);
      if (heroShield == null) {
        break missingId;
      }

      id = R.id.heroSubtitle;
      TextView heroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (heroSubtitle == null) {
        break missingId;
      }

      id = R.id.lastName;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.openU01;
      Button openU01 = ViewBindings.findChildViewById(rootView, id);
      if (openU01 == null) {
        break missingId;
      }

      id = R.id.reauthBanner;
      LinearLayout reauthBanner = ViewBindings.findChildViewById(rootView, id);
      if (reauthBanner == null) {
        break missingId;
      }

      id = R.id.reauthBannerText;
      TextView reauthBannerText = ViewBindings.findChildViewById(rootView, id);
      if (reauthBannerText == null) {
        break missingId;
      }

      id = R.id.recoverCredentials;
      Button recoverCredentials = ViewBindings.findChildViewById(rootView, id);
      if (recoverCredentials == null) {
        break missingId;
      }

      id = R.id.registerBaseUrl;
      EditText registerBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (registerBaseUrl == null) {
        break missingId;
      }

      id = R.id.registeredDeviceId;
      TextView registeredDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (registeredDeviceId == null) {
        break missingId;
      }

      id = R.id.registeredPanel;
      LinearLayout registeredPanel = ViewBindings.findChildViewById(rootView, id);
      if (registeredPanel == null) {
        break missingId;
      }

      id = R.id.registeredState;
      TextView registeredState = ViewBindings.findChildViewById(rootView, id);
      if (registeredState == null) {
        break missingId;
      }

      id = R.id.registeredTechCode;
      TextView registeredTechCode = ViewBindings.findChildViewById(rootView, id);
      if (registeredTechCode == null) {
        break missingId;
      }

      id = R.id.relayUrl;
      EditText relayUrl = ViewBindings.findChildViewById(rootView, id);
      if (relayUrl == null) {
        break missingId;
      }

      id = R.id.remoteSupportValue;
      TextView remoteSupportValue = ViewBindings.findChildViewById(rootView, id);
      if (remoteSupportValue == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.technicianCode;
      EditText technicianCode = ViewBindings.findChildViewById(rootView, id);
      if (technicianCode == null) {
        break missingId;
      }

      id = R.id.versionTap;
      TextView versionTap = ViewBindings.findChildViewById(rootView, id);
      if (versionTap == null) {
        break missingId;
      }

      id = R.id.vpnStatusDot;
      ImageView vpnStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (vpnStatusDot == null) {
        break missingId;
      }

      id = R.id.vpnStatusLabel;
      TextView vpnStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (vpnStatusLabel == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means every view this binding holds was found.
      id = R.id.vpnStatusRow;
      LinearLayout vpnStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (vpnStatusRow == null) {
        break missingId;
      }

      // The cast is the only check on the root's type and runs last, so a root that is not a
      // FrameLayout fails with ClassCastException only after every lookup has passed.
      return new ActivityMainBinding((FrameLayout) rootView, adbHost, adbPort, advancedForm,
          allowInsecureTls, brandWordmark, bridgeConnectionValue, btnRemoteConnected,
          btnRemoteDisconnected, btnSelfUpdate, connectDevice, connectionBadge, customerForm,
          deviceId, deviceToken, disable, disconnectCustomer, disconnectHint, email, enable,
          firstName, heroShield, heroSubtitle, lastName, openU01, reauthBanner, reauthBannerText,
          recoverCredentials, registerBaseUrl, registeredDeviceId, registeredPanel, registeredState,
          registeredTechCode, relayUrl, remoteSupportValue, save, status, technicianCode,
          versionTap, vpnStatusDot, vpnStatusLabel, vpnStatusRow);
    }
    // Turns the numeric ID into its full resource name, for example
    // com.callalor.client:id/adbHost, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is used for a missing view even though no reference was dereferenced.
    // The prefix joined with the resource name, e.g. Missing required view with ID:
    // com.callalor.client:id/save, tells which ID to restore in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
