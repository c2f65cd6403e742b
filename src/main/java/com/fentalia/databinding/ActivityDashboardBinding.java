/*
 * Gives typed access to the activity_dashboard layout: a bottom navigation view, a frame container
 * and the root itself. inflate builds the tree and defers to bind, which needs both children found
 * by id before it constructs the binding and otherwise throws naming the first missing id.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fentalia.R;

public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bvBottomNav;

  /**
   * The same ConstraintLayout object as rootView; bind fills both from the root it is given.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final FrameLayout flContainer;

  public ActivityDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bvBottomNav, @NonNull ConstraintLayout cvRoot,
      @NonNull FrameLayout flContainer) {
    this.rootView = rootView;
    this.bvBottomNav = bvBottomNav;
    this.cvRoot = cvRoot;
    this.flContainer = flContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the root is added by addView only when attachToParent is true, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bvBottomNav;
      BottomNavigationView bvBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bvBottomNav == null) {
        break missingId;
      }

      // Taken by casting the root rather than by lookup, because findChildViewById skips the view
      // it is given and searches only its descendants.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.flContainer;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      return new ActivityDashboardBinding((ConstraintLayout) rootView, bvBottomNav, cvRoot,
          flContainer);
    }
    // Reached only through break; getResourceName turns the stored id into a name such as
    // <package>:id/flContainer for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
