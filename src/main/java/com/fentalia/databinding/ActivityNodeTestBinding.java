/*
 * Binds the activity_node_test layout, whose only required child is tvFileDetail, to a typed
 * object. inflate builds the tree, and bind looks up that child and throws with its resource name
 * if it is absent.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ActivityNodeTestBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvFileDetail;

  public ActivityNodeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvFileDetail) {
    this.rootView = rootView;
    this.tvFileDetail = tvFileDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNodeTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNodeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; attaching through addView happens only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_node_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNodeTestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvFileDetail;
      TextView tvFileDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDetail == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after tvFileDetail is found, so a root of the
      // wrong class shows up as a ClassCastException here rather than as a missing id.
      return new ActivityNodeTestBinding((ConstraintLayout) rootView, tvFileDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
