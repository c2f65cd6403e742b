/*
 * Wraps the views of the activity_ip_setting layout in one object so callers reach each view
 * through a typed final field instead of repeated lookups. Both inflate overloads end in bind.
 * bind looks up every required child by id, stops at the first one that is absent and reports it
 * by resource name; otherwise it passes all views to the constructor. The fields are set once and
 * never reassigned, so a binding stays tied to the view tree it was built from.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fentalia.R;

/**
 * getRoot gives the layout's root, and the other fields point at views inside that same tree. The
 * exceptions are cvRoot, which is the root itself, and layoutEmptyView, which holds a nested
 * binding rather than a view.
 */
public final class ActivityIpSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnSaveSetting;

  @NonNull
  public final Button btnUpdateIp;

  /**
   * Same object as rootView: bind takes it by casting the root, with no id lookup.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextInputEditText edtCountry;

  @NonNull
  public final TextInputEditText edtIsp;

  @NonNull
  public final TextInputEditText edtRegion;

  @NonNull
  public final TextInputEditText edtSlot;

  @NonNull
  public final TextInputEditText edtType;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDownCountry;

  @NonNull
  public final ImageView ivDownIsp;

  @NonNull
  public final ImageView ivDownRegion;

  @NonNull
  public final ImageView ivDownType;

  @NonNull
  public final ImageView ivSelectedCountry;

  /**
   * A binding for an included layout, built by LayoutEmptyViewBinding.bind from the child view
   * found under the id layoutEmptyView.
   */
  @NonNull
  public final LayoutEmptyViewBinding layoutEmptyView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarBtn;

  @NonNull
  public final ProgressBar progressBarUpdateIp;

  @NonNull
  public final TextInputLayout tlCountry;

  @NonNull
  public final TextInputLayout tlIsp;

  @NonNull
  public final TextInputLayout tlRegion;

  @NonNull
  public final TextInputLayout tlSlot;

  @NonNull
  public final TextInputLayout tlType;

  @NonNull
  public final TextView tvRemainingIp;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores the arguments; it does no lookup or null check of its own, so any caller other
   * than bind must supply the views itself.
   */
  public ActivityIpSettingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSaveSetting,
      @NonNull Button btnUpdateIp, @NonNull ConstraintLayout cvRoot,
      @NonNull TextInputEditText edtCountry, @NonNull TextInputEditText edtIsp,
      @NonNull TextInputEditText edtRegion, @NonNull TextInputEditText edtSlot,
      @NonNull TextInputEditText edtType, @NonNull ImageView ivBack, @NonNull ImageView ivDownCountry,
      @NonNull ImageView ivDownIsp, @NonNull ImageView ivDownRegion, @NonNull ImageView ivDownType,
      @NonNull ImageView ivSelectedCountry, @NonNull LayoutEmptyViewBinding layoutEmptyView,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarBtn,
      @NonNull ProgressBar progressBarUpdateIp, @NonNull TextInputLayout tlCountry,
      @NonNull TextInputLayout tlIsp, @NonNull TextInputLayout tlRegion,
      @NonNull TextInputLayout tlSlot, @NonNull TextInputLayout tlType,
      @NonNull TextView tvRemainingIp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSaveSetting = btnSaveSetting;
    this.btnUpdateIp = btnUpdateIp;
    this.cvRoot = cvRoot;
    this.edtCountry = edtCountry;
    this.edtIsp = edtIsp;
    this.edtRegion = edtRegion;
    this.edtSlot = edtSlot;
    this.edtType = edtType;
    this.ivBack = ivBack;
    this.ivDownCountry = ivDownCountry;
    this.ivDownIsp = ivDownIsp;
    this.ivDownRegion = ivDownRegion;
    this.ivDownType = ivDownType;
    this.ivSelectedCountry = ivSelectedCountry;
    this.layoutEmptyView = layoutEmptyView;
    this.progressBar = progressBar;
    this.progressBarBtn = progressBarBtn;
    this.progressBarUpdateIp = progressBarUpdateIp;
    this.tlCountry = tlCountry;
    this.tlIsp = tlIsp;
    this.tlRegion = tlRegion;
    this.tlSlot = tlSlot;
    this.tlType = tlType;
    this.tvRemainingIp = tvRemainingIp;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the root without a
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static ActivityIpSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIpSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, even when attachToParent is true. Passing parent lets the inflater
    // build layout parameters for the root, and attaching is done separately with addView, so a
    // true flag with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_ip_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a view is missing the exception is thrown once the
    // root is already inside parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout, or the cast to cvRoot throws ClassCastException.
   * Each required id is looked up in a fixed order among the views under rootView, and the first
   * null result ends the labelled block. A view found with the wrong class fails at its typed
   * assignment with ClassCastException, because findChildViewById casts to the target type.
   */
  @NonNull
  public static ActivityIpSettingBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when a break leaves the block, id still names the view that
    // was not found.
    int id;
    // Leaving this block by break means a lookup failed; the only normal exit is the return inside
    // it.
    missingId: {
      id = R.id.btnSaveSetting;
      Button btnSaveSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSetting == null) {
        break missingId;
      }

      id = R.id.btnUpdateIp;
      Button btnUpdateIp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateIp == null) {
        break missingId;
      }

      // The root serves as cvRoot directly and is not searched for, so it adds no missing-id case.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.edtCountry;
      TextInputEditText edtCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtCountry == null) {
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

      id = R.id.layoutEmptyView;
      // Looked up as a plain View because the field keeps a nested binding, not the view itself.
      View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyView == null) {
        break missingId;
      }
      // Reached only after the child was found, so a missing layoutEmptyView is reported under its
      // own id before the nested bind runs.
      LayoutEmptyViewBinding binding_layoutEmptyView = LayoutEmptyViewBinding.bind(layoutEmptyView);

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

      id = R.id.progressBarUpdateIp;
      ProgressBar progressBarUpdateIp = ViewBindings.findChildViewById(rootView, id);
      if (progressBarUpdateIp == null) {
        break missingId;
      }

      id = R.id.tlCountry;
      TextInputLayout tlCountry = ViewBindings.findChildViewById(rootView, id);
      if (tlCountry == null) {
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

      id = R.id.tvRemainingIp;
      TextView tvRemainingIp = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingIp == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast once more here, and cvRoot
      // already refers to the same object.
      return new ActivityIpSettingBinding((ConstraintLayout) rootView, btnSaveSetting, btnUpdateIp,
          cvRoot, edtCountry, edtIsp, edtRegion, edtSlot, edtType, ivBack, ivDownCountry, ivDownIsp,
          ivDownRegion, ivDownType, ivSelectedCountry, binding_layoutEmptyView, progressBar,
          progressBarBtn, progressBarUpdateIp, tlCountry, tlIsp, tlRegion, tlSlot, tlType,
          tvRemainingIp, tvTitle);
    }
    // Turns the numeric id into its resource name, e.g. "com.fentalia:id/edtSlot", so the message
    // shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so bind never hands back a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
