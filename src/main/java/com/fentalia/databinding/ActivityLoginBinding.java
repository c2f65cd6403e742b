/*
 * Holds typed references to the views of the activity_login layout, taken from an inflated tree.
 * inflate creates that tree from the layout and, when asked, adds it to a parent before calling
 * bind; bind can also be called directly on a tree inflated elsewhere. bind either fills every
 * field or throws, naming the first required view it could not find, so a binding returned by bind
 * has no null fields.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fentalia.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as TextView, so bind accepts any TextView subclass under this id, and callers get only
   * TextView methods without a cast.
   */
  @NonNull
  public final TextView btnGuestMode;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnSignUp;

  /**
   * Same object as rootView, taken by casting the root in bind.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputLayout tlEmail;

  @NonNull
  public final TextInputLayout tlPassword;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns the arguments as given; all checking happens in bind.
   */
  public ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnGuestMode,
      @NonNull Button btnLogin, @NonNull Button btnSignUp, @NonNull ConstraintLayout cvRoot,
      @NonNull TextInputEditText edtEmail, @NonNull TextInputEditText edtPassword,
      @NonNull ImageView ivBack, @NonNull ProgressBar progressBar, @NonNull ScrollView scrollView,
      @NonNull TextInputLayout tlEmail, @NonNull TextInputLayout tlPassword,
      @NonNull TextView tvForgotPassword, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnGuestMode = btnGuestMode;
    this.btnLogin = btnLogin;
    this.btnSignUp = btnSignUp;
    this.cvRoot = cvRoot;
    this.edtEmail = edtEmail;
    this.edtPassword = edtPassword;
    this.ivBack = ivBack;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.tlEmail = tlEmail;
    this.tlPassword = tlPassword;
    this.tvForgotPassword = tvForgotPassword;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches with addView only when attachToParent is true, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and a null result breaks out of the block with id still holding
   * that view's id. For example, if tlPassword is absent, every lookup up to tlEmail succeeds, the
   * tlPassword lookup sets id to R.id.tlPassword and breaks, and the message reads Missing
   * required view with ID: com.fentalia:id/tlPassword.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnGuestMode;
      TextView btnGuestMode = ViewBindings.findChildViewById(rootView, id);
      if (btnGuestMode == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnSignUp;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      // This cast comes after the first three lookups, so a missing btnGuestMode, btnLogin or
      // btnSignUp is reported before a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.edtEmail;
      TextInputEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tlEmail;
      TextInputLayout tlEmail = ViewBindings.findChildViewById(rootView, id);
      if (tlEmail == null) {
        break missingId;
      }

      id = R.id.tlPassword;
      TextInputLayout tlPassword = ViewBindings.findChildViewById(rootView, id);
      if (tlPassword == null) {
        break missingId;
      }

      id = R.id.tvForgotPassword;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, btnGuestMode, btnLogin, btnSignUp,
          cvRoot, edtEmail, edtPassword, ivBack, progressBar, scrollView, tlEmail, tlPassword,
          tvForgotPassword, tvSubTitle, tvTitle);
    }
    // Turns the failing id into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the broken layout with NullPointerException; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
