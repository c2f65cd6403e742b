/*
 * Typed view binding for the activity_about layout. inflate inflates the layout and passes the
 * root to bind, which looks up fifteen required children by id and hands them to the constructor.
 * Callers then reach the views through the public final fields and the root through getRoot. bind
 * casts the root to ConstraintLayout, so the layout's root must be one. A missing child ends bind
 * with a NullPointerException naming its resource, so a binding is never returned with absent
 * views.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Layout root, the same view that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ConstraintLayout cvAdView;

  @NonNull
  public final ConstraintLayout cvPrivacyPolicy;

  @NonNull
  public final ConstraintLayout cvTermsCondition;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPrivacyPolicy;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivRightPrivacyPolicy;

  @NonNull
  public final ImageView ivTermsCondition;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvTermsCondition;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewLinePrivacyPolicy;

  @NonNull
  public final View viewLineTermsCondition;

  /**
   * Stores each reference as given without checking it; bind is the path that guarantees every
   * argument was found.
   */
  public ActivityAboutBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull ConstraintLayout cvAdView, @NonNull ConstraintLayout cvPrivacyPolicy,
      @NonNull ConstraintLayout cvTermsCondition, @NonNull ImageView ivBack,
      @NonNull ImageView ivPrivacyPolicy, @NonNull ImageView ivRight,
      @NonNull ImageView ivRightPrivacyPolicy, @NonNull ImageView ivTermsCondition,
      @NonNull TextView tvAppVersion, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvTermsCondition, @NonNull TextView tvTitle,
      @NonNull View viewLinePrivacyPolicy, @NonNull View viewLineTermsCondition) {
    this.rootView = rootView;
    this.adView = adView;
    this.cvAdView = cvAdView;
    this.cvPrivacyPolicy = cvPrivacyPolicy;
    this.cvTermsCondition = cvTermsCondition;
    this.ivBack = ivBack;
    this.ivPrivacyPolicy = ivPrivacyPolicy;
    this.ivRight = ivRight;
    this.ivRightPrivacyPolicy = ivRightPrivacyPolicy;
    this.ivTermsCondition = ivTermsCondition;
    this.tvAppVersion = tvAppVersion;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvTermsCondition = tvTermsCondition;
    this.tvTitle = tvTitle;
    this.viewLinePrivacyPolicy = viewLinePrivacyPolicy;
    this.viewLineTermsCondition = viewLineTermsCondition;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root typed as ConstraintLayout rather than View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from XML are not generated, and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the returned view is the layout
    // root rather than the parent; parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs the child lookups and throws if the layout lacks any required id.
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Any break leaves this block past the return and falls to the error path, with id still
    // holding the failed lookup.
    missingId: {
      // Lookup order decides which id is reported: if adView and tvTitle are both absent, the
      // message names adView.
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cvAdView;
      ConstraintLayout cvAdView = ViewBindings.findChildViewById(rootView, id);
      if (cvAdView == null) {
        break missingId;
      }

      id = R.id.cvPrivacyPolicy;
      ConstraintLayout cvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (cvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.cvTermsCondition;
      ConstraintLayout cvTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (cvTermsCondition == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivPrivacyPolicy;
      ImageView ivPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ivRightPrivacyPolicy;
      ImageView ivRightPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivRightPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ivTermsCondition;
      ImageView ivTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (ivTermsCondition == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvTermsCondition;
      TextView tvTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsCondition == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewLinePrivacyPolicy;
      View viewLinePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (viewLinePrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.viewLineTermsCondition;
      View viewLineTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (viewLineTermsCondition == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null views.
      return new ActivityAboutBinding((ConstraintLayout) rootView, adView, cvAdView,
          cvPrivacyPolicy, cvTermsCondition, ivBack, ivPrivacyPolicy, ivRight,
          ivRightPrivacyPolicy, ivTermsCondition, tvAppVersion, tvPrivacyPolicy, tvTermsCondition,
          tvTitle, viewLinePrivacyPolicy, viewLineTermsCondition);
    }
    // getResourceName turns the numeric id into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never hold a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
