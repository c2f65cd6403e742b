/*
 * Gives screen code final, non-null references into activity_welcome after one pass over the
 * layout. inflate builds the layout and hands its root to bind. bind looks up six children by ID
 * in field order and takes cvRoot from the root itself. It either builds the binding or throws
 * NullPointerException naming the first missing ID.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.fentalia.R;
import com.fentalia.ui.widget.DotIndicator;

/**
 * Typed references to the views of activity_welcome: the intro pager with its dot indicator, the
 * login, sign-up and guest actions and the progress bar. cvRoot is the same object as rootView.
 */
public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Held as a TextView rather than a Button, so any TextView subclass under this ID passes, Button
   * included.
   */
  @NonNull
  public final TextView btnGuestMode;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnSignup;

  @NonNull
  public final ConstraintLayout cvRoot;

  /**
   * bind checks only that this ID exists; the cast fails with ClassCastException if the view is
   * not a DotIndicator.
   */
  @NonNull
  public final DotIndicator dotIndicator;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Held as a ViewPager; this class sets no adapter on it and does not link it to dotIndicator.
   */
  @NonNull
  public final ViewPager vpIntroSlider;

  /**
   * cvRoot is the fifth parameter, so bind passes the root twice, first and fifth.
   */
  public ActivityWelcomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnGuestMode,
      @NonNull Button btnLogin, @NonNull Button btnSignup, @NonNull ConstraintLayout cvRoot,
      @NonNull DotIndicator dotIndicator, @NonNull ProgressBar progressBar,
      @NonNull ViewPager vpIntroSlider) {
    this.rootView = rootView;
    this.btnGuestMode = btnGuestMode;
    this.btnLogin = btnLogin;
    this.btnSignup = btnSignup;
    this.cvRoot = cvRoot;
    this.dotIndicator = dotIndicator;
    this.progressBar = progressBar;
    this.vpIntroSlider = vpIntroSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the result is the layout root. It is attached afterwards only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the root stays attached to parent as the
    // exception propagates.
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the ID of the failed lookup is still readable after a
    // break.
    int id;
    // Each break leaves this block for the throw below, with id still holding the view just looked
    // for.
    missingId: {
      // Looked up first: if btnGuestMode and vpIntroSlider were both absent, only btnGuestMode
      // would be reported.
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

      id = R.id.btnSignup;
      Button btnSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnSignup == null) {
        break missingId;
      }

      // Not looked up: bound to the root view itself, so it cannot be missing.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.dotIndicator;
      DotIndicator dotIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotIndicator == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The last lookup; getting past it means all six children exist.
      id = R.id.vpIntroSlider;
      ViewPager vpIntroSlider = ViewBindings.findChildViewById(rootView, id);
      if (vpIntroSlider == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((ConstraintLayout) rootView, btnGuestMode, btnLogin,
          btnSignup, cvRoot, dotIndicator, progressBar, vpIntroSlider);
    }
    // Reached only through a break, so id is always assigned. It names the first missing view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by a name of the form package:id/btnLogin.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
