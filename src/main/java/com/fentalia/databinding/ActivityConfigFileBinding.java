/*
 * Typed view binding for the activity_config_file layout. inflate inflates it and passes the root
 * to bind, which finds the five required children by id and builds the binding; callers then use
 * the public final fields. bind casts the root to ConstraintLayout, and a missing child ends it
 * with a NullPointerException naming that id.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

public final class ActivityConfigFileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvConfig;

  @NonNull
  public final TextView tvTitle;

  /**
   * Keeps the given references unchecked; bind ensures they were all found.
   */
  public ActivityConfigFileBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull ImageView ivBack, @NonNull ProgressBar progressBar, @NonNull TextView tvConfig,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.ivBack = ivBack;
    this.progressBar = progressBar;
    this.tvConfig = tvConfig;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the view is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so the layout root comes back, then attaches it
    // manually; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_config_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigFileBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Any break skips the return and reaches the error path with id naming the first lookup that
    // failed, in the order adView, ivBack, progressBar, tvConfig, tvTitle.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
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

      id = R.id.tvConfig;
      TextView tvConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvConfig == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new ActivityConfigFileBinding((ConstraintLayout) rootView, adView, ivBack, progressBar,
          tvConfig, tvTitle);
    }
    // getResourceName turns the numeric id into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
