/*
 * Holds typed references to the sign-up layout's views so screen code reaches them by field
 * instead of by ID lookups. inflate builds the layout and hands its root to bind. bind looks up
 * eighteen children by ID in field order, takes cvRoot from the root itself, and stops at the
 * first child that is absent. It either returns a fully populated binding or throws
 * NullPointerException naming that ID, so a half-filled instance never exists.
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
 * Typed references to the views of activity_sign_up, filled once by bind. Every field is final and
 * non-null after construction; cvRoot is the same object as rootView.
 */
public final class ActivitySignUpBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnSignup;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextInputEditText edtConfirmPassword;

  @NonNull
  public final TextInputEditText edtCountry;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtFName;

  @NonNull
  public final TextInputEditText edtLName;

  @NonNull
  public final TextInputEditText edtPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDownCountry;

  @NonNull
  public final ImageView ivSelectedCountry;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The tl fields are looked up separately from the edt fields, so each needs its own ID in the
   * layout even if one view sits inside the other.
   */
  @NonNull
  public final TextInputLayout tlConfirmPassword;

  @NonNull
  public final TextInputLayout tlCountry;

  @NonNull
  public final TextInputLayout tlEmail;

  @NonNull
  public final TextInputLayout tlFName;

  @NonNull
  public final TextInputLayout tlLName;

  @NonNull
  public final TextInputLayout tlPassword;

  @NonNull
  public final TextView tvAlreadyLogin;

  /**
   * Stores the references as given, without checks; bind is the path that finds every one of them
   * under a single root and passes them in this order.
   */
  public ActivitySignUpBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSignup,
      @NonNull ConstraintLayout cvRoot, @NonNull TextInputEditText edtConfirmPassword,
      @NonNull TextInputEditText edtCountry, @NonNull TextInputEditText edtEmail,
      @NonNull TextInputEditText edtFName, @NonNull TextInputEditText edtLName,
      @NonNull TextInputEditText edtPassword, @NonNull ImageView ivBack,
      @NonNull ImageView ivDownCountry, @NonNull ImageView ivSelectedCountry,
      @NonNull ProgressBar progressBar, @NonNull TextInputLayout tlConfirmPassword,
      @NonNull TextInputLayout tlCountry, @NonNull TextInputLayout tlEmail,
      @NonNull TextInputLayout tlFName, @NonNull TextInputLayout tlLName,
      @NonNull TextInputLayout tlPassword, @NonNull TextView tvAlreadyLogin) {
    this.rootView = rootView;
    this.btnSignup = btnSignup;
    this.cvRoot = cvRoot;
    this.edtConfirmPassword = edtConfirmPassword;
    this.edtCountry = edtCountry;
    this.edtEmail = edtEmail;
    this.edtFName = edtFName;
    this.edtLName = edtLName;
    this.edtPassword = edtPassword;
    this.ivBack = ivBack;
    this.ivDownCountry = ivDownCountry;
    this.ivSelectedCountry = ivSelectedCountry;
    this.progressBar = progressBar;
    this.tlConfirmPassword = tlConfirmPassword;
    this.tlCountry = tlCountry;
    this.tlEmail = tlEmail;
    this.tlFName = tlFName;
    this.tlLName = tlLName;
    this.tlPassword = tlPassword;
    this.tvAlreadyLogin = tvAlreadyLogin;
  }

  /**
   * Returns the same object as cvRoot, typed as ConstraintLayout; the narrower return type is
   * allowed where ViewBinding declares View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent supplies layout params and the root
    // is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the result is the layout root. It is attached afterwards only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the root is already in parent when the
    // exception escapes.
    return bind(root);
  }

  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value survives a break and reaches the error
    // report.
    int id;
    // Each break leaves this block for the throw below, with id still holding the view just looked
    // for.
    missingId: {
      // Lookups run in field order. With btnSignup and edtEmail both absent, id is still
      // R.id.btnSignup when the block is left, so only that one is reported.
      id = R.id.btnSignup;
      // findChildViewById searches the views under rootView and returns null when nothing has this
      // ID. Its generic result is cast to Button on assignment, so a view of another class under
      // this ID fails with ClassCastException, not with the missing-view error.
      Button btnSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnSignup == null) {
        break missingId;
      }

      // Not looked up: bound to the root view itself, so it cannot be missing.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      // cvRoot sits between btnSignup and edtConfirmPassword only to keep field order; it takes no
      // lookup and leaves id unchanged.
      id = R.id.edtConfirmPassword;
      TextInputEditText edtConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtCountry;
      TextInputEditText edtCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtCountry == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      TextInputEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtFName;
      TextInputEditText edtFName = ViewBindings.findChildViewById(rootView, id);
      if (edtFName == null) {
        break missingId;
      }

      id = R.id.edtLName;
      TextInputEditText edtLName = ViewBindings.findChildViewById(rootView, id);
      if (edtLName == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      TextInputEditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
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

      id = R.id.ivSelectedCountry;
      ImageView ivSelectedCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedCountry == null) {
        break missingId;
      }

      // Every view here is required: a layout variant that drops progressBar makes bind throw
      // rather than leave the field null.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tlConfirmPassword;
      TextInputLayout tlConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (tlConfirmPassword == null) {
        break missingId;
      }

      id = R.id.tlCountry;
      TextInputLayout tlCountry = ViewBindings.findChildViewById(rootView, id);
      if (tlCountry == null) {
        break missingId;
      }

      id = R.id.tlEmail;
      TextInputLayout tlEmail = ViewBindings.findChildViewById(rootView, id);
      if (tlEmail == null) {
        break missingId;
      }

      id = R.id.tlFName;
      TextInputLayout tlFName = ViewBindings.findChildViewById(rootView, id);
      if (tlFName == null) {
        break missingId;
      }

      id = R.id.tlLName;
      TextInputLayout tlLName = ViewBindings.findChildViewById(rootView, id);
      if (tlLName == null) {
        break missingId;
      }

      id = R.id.tlPassword;
      TextInputLayout tlPassword = ViewBindings.findChildViewById(rootView, id);
      if (tlPassword == null) {
        break missingId;
      }

      // tvAlreadyLogin is the last lookup, so a failure here means every earlier view was found.
      id = R.id.tvAlreadyLogin;
      TextView tvAlreadyLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvAlreadyLogin == null) {
        break missingId;
      }

      // Both the rootView and cvRoot slots get the same object. A root that is not a
      // ConstraintLayout has already failed at the cvRoot cast.
      return new ActivitySignUpBinding((ConstraintLayout) rootView, btnSignup, cvRoot,
          edtConfirmPassword, edtCountry, edtEmail, edtFName, edtLName, edtPassword, ivBack,
          ivDownCountry, ivSelectedCountry, progressBar, tlConfirmPassword, tlCountry, tlEmail,
          tlFName, tlLName, tlPassword, tvAlreadyLogin);
    }
    // Reached only through a break, so id is always assigned. It names the first missing view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives a name of the form package:id/edtEmail; an ID missing from the
    // resources would throw Resources.NotFoundException here instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
