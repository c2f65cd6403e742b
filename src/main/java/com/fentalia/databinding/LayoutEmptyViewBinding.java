/*
 * Holds the error message and try-again text views of an already inflated view tree whose root is
 * a ConstraintLayout, also exposed as cvRoot. The class has no inflate method, so callers pass a
 * root they built elsewhere to bind. bind finds both text views in order and throws a
 * NullPointerException naming the first missing ID.
 */
package com.fentalia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class LayoutEmptyViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvTryAgain;

  public LayoutEmptyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvTryAgain) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.tvErrorMessage = tvErrorMessage;
    this.tvTryAgain = tvTryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyViewBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      // cvRoot is the root itself cast to ConstraintLayout, so it needs no lookup; a root of
      // another type throws ClassCastException before any ID check.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvTryAgain;
      TextView tvTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvTryAgain == null) {
        break missingId;
      }

      return new LayoutEmptyViewBinding((ConstraintLayout) rootView, cvRoot, tvErrorMessage,
          tvTryAgain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
