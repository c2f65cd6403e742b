/*
 * Binds the activity_demo layout, whose only required child is btnReview, to typed fields. inflate
 * builds the tree and calls bind, which returns a binding only if btnReview is found under the
 * root and throws a NullPointerException naming that id otherwise.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ActivityDemoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnReview;

  public ActivityDemoBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnReview) {
    this.rootView = rootView;
    this.btnReview = btnReview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the root is added to parent afterwards,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDemoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnReview;
      Button btnReview = ViewBindings.findChildViewById(rootView, id);
      if (btnReview == null) {
        break missingId;
      }

      // Casting assumes the layout's top element is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityDemoBinding((ConstraintLayout) rootView, btnReview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
