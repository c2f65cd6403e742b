/*
 * Typed view binding for the activity_change_password layout. inflate inflates the layout and
 * passes its root to bind, which looks up the required children by id, takes cvRoot from the root
 * itself, and builds the binding whose public final fields expose the views. The root must be a
 * ConstraintLayout because bind casts it twice. A missing child aborts bind with a
 * NullPointerException naming its resource id.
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

public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnChangePassword;

  /**
   * Refers to the same object as rootView; bind fills both fields from the root.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextInputEditText edtCurrentPsw;

  @NonNull
  public final TextInputEditText edtNewConfirmPsw;

  @NonNull
  public final TextInputEditText edtNewPsw;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout tlConfirmNewPsw;

  @NonNull
  public final TextInputLayout tlCurrentPsw;

  @NonNull
  public final TextInputLayout tlNewPsw;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores references unchecked; only bind ensures each one is non-null.
   */
  public ActivityChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnChangePassword, @NonNull ConstraintLayout cvRoot,
      @NonNull TextInputEditText edtCurrentPsw, @NonNull TextInputEditText edtNewConfirmPsw,
      @NonNull TextInputEditText edtNewPsw, @NonNull ImageView ivBack,
      @NonNull ProgressBar progressBar, @NonNull TextInputLayout tlConfirmNewPsw,
      @NonNull TextInputLayout tlCurrentPsw, @NonNull TextInputLayout tlNewPsw,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.cvRoot = cvRoot;
    this.edtCurrentPsw = edtCurrentPsw;
    this.edtNewConfirmPsw = edtNewConfirmPsw;
    this.edtNewPsw = edtNewPsw;
    this.ivBack = ivBack;
    this.progressBar = progressBar;
    this.tlConfirmNewPsw = tlConfirmNewPsw;
    this.tlCurrentPsw = tlCurrentPsw;
    this.tlNewPsw = tlNewPsw;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so the call returns the layout root; attaching happens
    // below only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break jumps to the error path below with id set to the view that was not found.
    missingId: {
      id = R.id.btnChangePassword;
      Button btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      // cvRoot is the root itself, so it is cast from rootView instead of searched for among its
      // children, and it has no failure branch.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      // Checks continue in field order; if both edtCurrentPsw and tvTitle are missing, only
      // edtCurrentPsw is named.
      id = R.id.edtCurrentPsw;
      TextInputEditText edtCurrentPsw = ViewBindings.findChildViewById(rootView, id);
      if (edtCurrentPsw == null) {
        break missingId;
      }

      id = R.id.edtNewConfirmPsw;
      TextInputEditText edtNewConfirmPsw = ViewBindings.findChildViewById(rootView, id);
      if (edtNewConfirmPsw == null) {
        break missingId;
      }

      id = R.id.edtNewPsw;
      TextInputEditText edtNewPsw = ViewBindings.findChildViewById(rootView, id);
      if (edtNewPsw == null) {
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

      id = R.id.tlConfirmNewPsw;
      TextInputLayout tlConfirmNewPsw = ViewBindings.findChildViewById(rootView, id);
      if (tlConfirmNewPsw == null) {
        break missingId;
      }

      id = R.id.tlCurrentPsw;
      TextInputLayout tlCurrentPsw = ViewBindings.findChildViewById(rootView, id);
      if (tlCurrentPsw == null) {
        break missingId;
      }

      id = R.id.tlNewPsw;
      TextInputLayout tlNewPsw = ViewBindings.findChildViewById(rootView, id);
      if (tlNewPsw == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast again here, so the rootView and cvRoot fields end up holding the same
      // ConstraintLayout.
      return new ActivityChangePasswordBinding((ConstraintLayout) rootView, btnChangePassword,
          cvRoot, edtCurrentPsw, edtNewConfirmPsw, edtNewPsw, ivBack, progressBar,
          tlConfirmNewPsw, tlCurrentPsw, tlNewPsw, tvTitle);
    }
    // getResourceName gives the package:type/name form of the id used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
