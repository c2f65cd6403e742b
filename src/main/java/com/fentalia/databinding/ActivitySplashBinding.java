/*
 * Wraps the splash layout's root so screen code can inflate it and reach it through the common
 * ViewBinding interface. bind does no ID lookups, so it can fail only on the ConstraintLayout cast
 * and never with the missing-view NullPointerException of the other bindings.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fentalia.R;

/**
 * Binding for activity_splash. The layout's logo and name carry no ids, so only the root is held,
 * under two names: rootView and cvRoot are the same object.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  public ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the root comes back unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the result is the layout root. It is attached afterwards only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The layout's children carry no ids, so only the root is bound; a root of another class
    // throws ClassCastException here.
    ConstraintLayout cvRoot = (ConstraintLayout) rootView;

    // Both arguments are the same object here, while a caller of the public constructor could pass
    // two different layouts, and getRoot would return only the first.
    return new ActivitySplashBinding((ConstraintLayout) rootView, cvRoot);
  }
}
