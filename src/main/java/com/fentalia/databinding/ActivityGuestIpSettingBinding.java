/*
 * Collects typed references for the activity_guest_ip_setting screen: plain and Guest-prefixed
 * sets of text inputs with their image views, two ConstraintLayout Group helpers, an ad container,
 * two progress bars, and a nested binding for the view with id layoutEmptyView. Either inflate
 * overload builds the view tree and passes its root to bind. bind looks the children up in a fixed
 * order, remembering the current id so the first failed lookup can be named in the exception. Only
 * when every lookup succeeds does it call the constructor, so a returned binding has no null
 * field.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fentalia.R;

public final class ActivityGuestIpSettingBinding implements ViewBinding {
  /**
   * The layout's top element; getRoot returns it, and cvRoot below holds the very same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * adView is found by searching the whole tree under the root, so the binding does not depend on
   * which container it sits in.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final Button btnGuestSaveSetting;

  @NonNull
  public final MaterialButton btnSaveSetting;

  @NonNull
  public final MaterialButton btnUpdateIp;

  @NonNull
  public final ConstraintLayout cvAdView;

  /**
   * Same object as rootView, set in bind by casting the root rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextInputEditText edtCountry;

  @NonNull
  public final TextInputEditText edtGuestCountry;

  @NonNull
  public final TextInputEditText edtGuestIsp;

  @NonNull
  public final TextInputEditText edtGuestRegion;

  @NonNull
  public final TextInputEditText edtIsp;

  @NonNull
  public final TextInputEditText edtRegion;

  @NonNull
  public final TextInputEditText edtSlot;

  @NonNull
  public final TextInputEditText edtType;

  /**
   * A ConstraintLayout Group draws nothing itself; setting its visibility applies to every view it
   * references, so one call can show or hide a block of inputs.
   */
  @NonNull
  public final Group guestFeaturesGroup;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDownCountry;

  @NonNull
  public final ImageView ivDownGuestCountry;

  @NonNull
  public final ImageView ivDownGuestIsp;

  @NonNull
  public final ImageView ivDownGuestRegion;

  @NonNull
  public final ImageView ivDownIsp;

  @NonNull
  public final ImageView ivDownRegion;

  @NonNull
  public final ImageView ivDownType;

  @NonNull
  public final ImageView ivSelectedCountry;

  @NonNull
  public final ImageView ivSelectedGuestCountry;

  /**
   * A nested binding rather than a View: the views under it are reached through this object's own
   * fields, built in bind from the view found by R.id.layoutEmptyView.
   */
  @NonNull
  public final LayoutEmptyViewBinding layoutEmptyView;

  /**
   * An independent Group beside guestFeaturesGroup; bind requires both to be present, even if a
   * screen state only uses one.
   */
  @NonNull
  public final Group premiumFeaturesGroup;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarBtn;

  @NonNull
  public final TextInputLayout tlCountry;

  @NonNull
  public final TextInputLayout tlGuestCountry;

  @NonNull
  public final TextInputLayout tlGuestIsp;

  @NonNull
  public final TextInputLayout tlGuestRegion;

  @NonNull
  public final TextInputLayout tlIsp;

  @NonNull
  public final TextInputLayout tlRegion;

  @NonNull
  public final TextInputLayout tlSlot;

  @NonNull
  public final TextInputLayout tlType;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns each argument to the field of the same name without null checks. Parameters are
   * positional and many share a type (ten ImageView, eight TextInputEditText, eight
   * TextInputLayout), so a reordered call still compiles but wires the wrong views; bind passes
   * them in the matching order.
   */
  public ActivityGuestIpSettingBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull Button btnGuestSaveSetting, @NonNull MaterialButton btnSaveSetting,
      @NonNull MaterialButton btnUpdateIp, @NonNull ConstraintLayout cvAdView,
      @NonNull ConstraintLayout cvRoot, @NonNull TextInputEditText edtCountry,
      @NonNull TextInputEditText edtGuestCountry, @NonNull TextInputEditText edtGuestIsp,
      @NonNull TextInputEditText edtGuestRegion, @NonNull TextInputEditText edtIsp,
      @NonNull TextInputEditText edtRegion, @NonNull TextInputEditText edtSlot,
      @NonNull TextInputEditText edtType, @NonNull Group guestFeaturesGroup,
      @NonNull ImageView ivBack, @NonNull ImageView ivDownCountry,
      @NonNull ImageView ivDownGuestCountry, @NonNull ImageView ivDownGuestIsp,
      @NonNull ImageView ivDownGuestRegion, @NonNull ImageView ivDownIsp,
      @NonNull ImageView ivDownRegion, @NonNull ImageView ivDownType,
      @NonNull ImageView ivSelectedCountry, @NonNull ImageView ivSelectedGuestCountry,
      @NonNull LayoutEmptyViewBinding layoutEmptyView, @NonNull Group premiumFeaturesGroup,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarBtn,
      @NonNull TextInputLayout tlCountry, @NonNull TextInputLayout tlGuestCountry,
      @NonNull TextInputLayout tlGuestIsp, @NonNull TextInputLayout tlGuestRegion,
      @NonNull TextInputLayout tlIsp, @NonNull TextInputLayout tlRegion,
      @NonNull TextInputLayout tlSlot, @NonNull TextInputLayout tlType, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnGuestSaveSetting = btnGuestSaveSetting;
    this.btnSaveSetting = btnSaveSetting;
    this.btnUpdateIp = btnUpdateIp;
    this.cvAdView = cvAdView;
    this.cvRoot = cvRoot;
    this.edtCountry = edtCountry;
    this.edtGuestCountry = edtGuestCountry;
    this.edtGuestIsp = edtGuestIsp;
    this.edtGuestRegion = edtGuestRegion;
    this.edtIsp = edtIsp;
    this.edtRegion = edtRegion;
    this.edtSlot = edtSlot;
    this.edtType = edtType;
    this.guestFeaturesGroup = guestFeaturesGroup;
    this.ivBack = ivBack;
    this.ivDownCountry = ivDownCountry;
    this.ivDownGuestCountry = ivDownGuestCountry;
    this.ivDownGuestIsp = ivDownGuestIsp;
    this.ivDownGuestRegion = ivDownGuestRegion;
    this.ivDownIsp = ivDownIsp;
    this.ivDownRegion = ivDownRegion;
    this.ivDownType = ivDownType;
    this.ivSelectedCountry = ivSelectedCountry;
    this.ivSelectedGuestCountry = ivSelectedGuestCountry;
    this.layoutEmptyView = layoutEmptyView;
    this.premiumFeaturesGroup = premiumFeaturesGroup;
    this.progressBar = progressBar;
    this.progressBarBtn = progressBarBtn;
    this.tlCountry = tlCountry;
    this.tlGuestCountry = tlGuestCountry;
    this.tlGuestIsp = tlGuestIsp;
    this.tlGuestRegion = tlGuestRegion;
    this.tlIsp = tlIsp;
    this.tlRegion = tlRegion;
    this.tlSlot = tlSlot;
    this.tlType = tlType;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuestIpSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and a false flag: the root is inflated with no container to derive its layout
    // params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuestIpSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false; when attachToParent is true the root is added afterwards
    // by addView, so parent must then be non-null. In every case bind runs on the inflated root,
    // so a missing id throws only after the whole tree has been inflated.
    View root = inflater.inflate(R.layout.activity_guest_ip_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuestIpSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break out of this labelled block leaves id naming
    // the view that was not found. Lookups run in the listed order and stop at the first failure.
    // Example: if adView through edtGuestCountry are found but edtGuestIsp is missing, id is
    // R.id.edtGuestIsp and no later view is searched.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btnGuestSaveSetting;
      // findChildViewById's result is cast to the variable's declared type on assignment, so a
      // view with this id but an unrelated class throws ClassCastException instead of reaching the
      // missing-id message; a MaterialButton would still pass as a Button.
      Button btnGuestSaveSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnGuestSaveSetting == null) {
        break missingId;
      }

      id = R.id.btnSaveSetting;
      MaterialButton btnSaveSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSetting == null) {
        break missingId;
      }

      id = R.id.btnUpdateIp;
      MaterialButton btnUpdateIp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateIp == null) {
        break missingId;
      }

      id = R.id.cvAdView;
      ConstraintLayout cvAdView = ViewBindings.findChildViewById(rootView, id);
      if (cvAdView == null) {
        break missingId;
      }

      // The root itself fills cvRoot because findChildViewById searches only descendants and would
      // never match the root's own id; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.edtCountry;
      TextInputEditText edtCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtCountry == null) {
        break missingId;
      }

      id = R.id.edtGuestCountry;
      TextInputEditText edtGuestCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtGuestCountry == null) {
        break missingId;
      }

      id = R.id.edtGuestIsp;
      TextInputEditText edtGuestIsp = ViewBindings.findChildViewById(rootView, id);
      if (edtGuestIsp == null) {
        break missingId;
      }

      id = R.id.edtGuestRegion;
      TextInputEditText edtGuestRegion = ViewBindings.findChildViewById(rootView, id);
      if (edtGuestRegion == null) {
        break missingId;
      }

      id = R.id.edtIsp;
      TextInputEditText edtIsp = ViewBindings.findChildViewById(rootView, id);
      if (edtIsp == null) {
        break missingId;
      }

      id = R.id.edtRegion;
      TextInputEditText edtRegion = ViewBindings.findChildViewById(rootView, id);
      if (edtRegion == null) {
        break missingId;
      }

      id = R.id.edtSlot;
      TextInputEditText edtSlot = ViewBindings.findChildViewById(rootView, id);
      if (edtSlot == null) {
        break missingId;
      }

      id = R.id.edtType;
      TextInputEditText edtType = ViewBindings.findChildViewById(rootView, id);
      if (edtType == null) {
        break missingId;
      }

      // A Group is a view in the tree with its own id, so it is found the same way as visible
      // widgets, and a layout without it fails here.
      id = R.id.guestFeaturesGroup;
      Group guestFeaturesGroup = ViewBindings.findChildViewById(rootView, id);
      if (guestFeaturesGroup == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDownCountry;
      ImageView ivDownCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivDownCountry == null) {
        break missingId;
      }

      id = R.id.ivDownGuestCountry;
      ImageView ivDownGuestCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivDownGuestCountry == null) {
        break missingId;
      }

      id = R.id.ivDownGuestIsp;
      ImageView ivDownGuestIsp = ViewBindings.findChildViewById(rootView, id);
      if (ivDownGuestIsp == null) {
        break missingId;
      }

      id = R.id.ivDownGuestRegion;
      ImageView ivDownGuestRegion = ViewBindings.findChildViewById(rootView, id);
      if (ivDownGuestRegion == null) {
        break missingId;
      }

      id = R.id.ivDownIsp;
      ImageView ivDownIsp = ViewBindings.findChildViewById(rootView, id);
      if (ivDownIsp == null) {
        break missingId;
      }

      id = R.id.ivDownRegion;
      ImageView ivDownRegion = ViewBindings.findChildViewById(rootView, id);
      if (ivDownRegion == null) {
        break missingId;
      }

      id = R.id.ivDownType;
      ImageView ivDownType = ViewBindings.findChildViewById(rootView, id);
      if (ivDownType == null) {
        break missingId;
      }

      id = R.id.ivSelectedCountry;
      ImageView ivSelectedCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedCountry == null) {
        break missingId;
      }

      id = R.id.ivSelectedGuestCountry;
      ImageView ivSelectedGuestCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedGuestCountry == null) {
        break missingId;
      }

      // Found as a plain View and then passed to LayoutEmptyViewBinding.bind; the resulting nested
      // binding, not the View, is what the constructor receives.
      id = R.id.layoutEmptyView;
      View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyView == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates straight out of this method before the
      // remaining lookups run; it does not pass through break, so it never gets this method's
      // missing-id message.
      LayoutEmptyViewBinding binding_layoutEmptyView = LayoutEmptyViewBinding.bind(layoutEmptyView);

      // Looked up only after the nested bind call has returned, so a missing premiumFeaturesGroup
      // is reported only when every earlier step succeeded.
      id = R.id.premiumFeaturesGroup;
      Group premiumFeaturesGroup = ViewBindings.findChildViewById(rootView, id);
      if (premiumFeaturesGroup == null) {
        break missingId;
      }

      // progressBar and progressBarBtn have separate ids, and each is required; a missing one is
      // reported under its own name.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBtn;
      ProgressBar progressBarBtn = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBtn == null) {
        break missingId;
      }

      // The TextInputLayout views are searched independently of the TextInputEditText views found
      // earlier; nothing here checks that an edit text sits inside the layout with the matching
      // suffix.
      id = R.id.tlCountry;
      TextInputLayout tlCountry = ViewBindings.findChildViewById(rootView, id);
      if (tlCountry == null) {
        break missingId;
      }

      id = R.id.tlGuestCountry;
      TextInputLayout tlGuestCountry = ViewBindings.findChildViewById(rootView, id);
      if (tlGuestCountry == null) {
        break missingId;
      }

      id = R.id.tlGuestIsp;
      TextInputLayout tlGuestIsp = ViewBindings.findChildViewById(rootView, id);
      if (tlGuestIsp == null) {
        break missingId;
      }

      id = R.id.tlGuestRegion;
      TextInputLayout tlGuestRegion = ViewBindings.findChildViewById(rootView, id);
      if (tlGuestRegion == null) {
        break missingId;
      }

      id = R.id.tlIsp;
      TextInputLayout tlIsp = ViewBindings.findChildViewById(rootView, id);
      if (tlIsp == null) {
        break missingId;
      }

      id = R.id.tlRegion;
      TextInputLayout tlRegion = ViewBindings.findChildViewById(rootView, id);
      if (tlRegion == null) {
        break missingId;
      }

      id = R.id.tlSlot;
      TextInputLayout tlSlot = ViewBindings.findChildViewById(rootView, id);
      if (tlSlot == null) {
        break missingId;
      }

      id = R.id.tlType;
      TextInputLayout tlType = ViewBindings.findChildViewById(rootView, id);
      if (tlType == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means every earlier find returned non-null.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly; cvRoot and the cast rootView
      // are the same object, and binding_layoutEmptyView fills the layoutEmptyView slot.
      return new ActivityGuestIpSettingBinding((ConstraintLayout) rootView, adView,
          btnGuestSaveSetting, btnSaveSetting, btnUpdateIp, cvAdView, cvRoot, edtCountry,
          edtGuestCountry, edtGuestIsp, edtGuestRegion, edtIsp, edtRegion, edtSlot, edtType,
          guestFeaturesGroup, ivBack, ivDownCountry, ivDownGuestCountry, ivDownGuestIsp,
          ivDownGuestRegion, ivDownIsp, ivDownRegion, ivDownType, ivSelectedCountry,
          ivSelectedGuestCountry, binding_layoutEmptyView, premiumFeaturesGroup, progressBar,
          progressBarBtn, tlCountry, tlGuestCountry, tlGuestIsp, tlGuestRegion, tlIsp, tlRegion,
          tlSlot, tlType, tvTitle);
    }
    // Reached only through break. getResourceName turns the stored id into a package:type/entry
    // string such as <package>:id/tlSlot, which is wrapped in a NullPointerException so the caller
    // sees which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
