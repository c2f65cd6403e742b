/*
 * Binds the views of the fragment_profile layout to typed final fields, so the code that drives
 * the profile screen works with typed widgets instead of repeated id lookups. inflate builds the
 * layout and passes its root to bind. bind can also be called directly on a view tree that is
 * already inflated. bind resolves each required child by id in field order. If every child is
 * present it builds the binding through the constructor; otherwise it throws with the resource
 * name of the first child it could not find. The binding keeps only these view references, with no
 * other state.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The inflated root. It is the same object as cvRootProfile, because bind casts rootView once
   * for each of them.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Button btnUpgradePlan;

  @NonNull
  public final ConstraintLayout cvAbout;

  @NonNull
  public final ConstraintLayout cvAccountOption;

  @NonNull
  public final ConstraintLayout cvChangePassword;

  @NonNull
  public final ConstraintLayout cvDeleteAccount;

  @NonNull
  public final ConstraintLayout cvLogout;

  @NonNull
  public final ConstraintLayout cvPlanDetail;

  /**
   * Unlike cvRootProfile, this is a separate child found by its own id, so it is a different view
   * from the root.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout cvRootProfile;

  @NonNull
  public final ConstraintLayout cvSetting;

  @NonNull
  public final ConstraintLayout cvSupport;

  @NonNull
  public final ImageView ivAbout;

  @NonNull
  public final ImageView ivChangePassword;

  @NonNull
  public final ImageView ivDeleteAccount;

  @NonNull
  public final ImageView ivLogout;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivSupport;

  @NonNull
  public final NestedScrollView nvAccount;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvChangePassword;

  @NonNull
  public final TextView tvCurrentPlan;

  @NonNull
  public final TextView tvDeleteAccount;

  @NonNull
  public final TextView tvGmail;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPlanStatus;

  @NonNull
  public final TextView tvRenewalDate;

  @NonNull
  public final TextView tvRoundedProfile;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvSupport;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvYourPlan;

  /**
   * Typed only as View, so the lookup for R.id.view accepts a widget of any kind under that id.
   */
  @NonNull
  public final View view;

  /**
   * Only assigns the views it is given. The presence checks live in bind, so direct callers must
   * supply every view themselves.
   */
  public FragmentProfileBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull Button btnUpgradePlan, @NonNull ConstraintLayout cvAbout,
      @NonNull ConstraintLayout cvAccountOption, @NonNull ConstraintLayout cvChangePassword,
      @NonNull ConstraintLayout cvDeleteAccount, @NonNull ConstraintLayout cvLogout,
      @NonNull ConstraintLayout cvPlanDetail, @NonNull ConstraintLayout cvRoot,
      @NonNull ConstraintLayout cvRootProfile, @NonNull ConstraintLayout cvSetting,
      @NonNull ConstraintLayout cvSupport, @NonNull ImageView ivAbout,
      @NonNull ImageView ivChangePassword, @NonNull ImageView ivDeleteAccount,
      @NonNull ImageView ivLogout, @NonNull ImageView ivSetting, @NonNull ImageView ivSupport,
      @NonNull NestedScrollView nvAccount, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAbout, @NonNull TextView tvChangePassword, @NonNull TextView tvCurrentPlan,
      @NonNull TextView tvDeleteAccount, @NonNull TextView tvGmail, @NonNull TextView tvLogout,
      @NonNull TextView tvName, @NonNull TextView tvPlanStatus, @NonNull TextView tvRenewalDate,
      @NonNull TextView tvRoundedProfile, @NonNull TextView tvSetting, @NonNull TextView tvSupport,
      @NonNull TextView tvTitle, @NonNull TextView tvYourPlan, @NonNull View view) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnUpgradePlan = btnUpgradePlan;
    this.cvAbout = cvAbout;
    this.cvAccountOption = cvAccountOption;
    this.cvChangePassword = cvChangePassword;
    this.cvDeleteAccount = cvDeleteAccount;
    this.cvLogout = cvLogout;
    this.cvPlanDetail = cvPlanDetail;
    this.cvRoot = cvRoot;
    this.cvRootProfile = cvRootProfile;
    this.cvSetting = cvSetting;
    this.cvSupport = cvSupport;
    this.ivAbout = ivAbout;
    this.ivChangePassword = ivChangePassword;
    this.ivDeleteAccount = ivDeleteAccount;
    this.ivLogout = ivLogout;
    this.ivSetting = ivSetting;
    this.ivSupport = ivSupport;
    this.nvAccount = nvAccount;
    this.progressBar = progressBar;
    this.tvAbout = tvAbout;
    this.tvChangePassword = tvChangePassword;
    this.tvCurrentPlan = tvCurrentPlan;
    this.tvDeleteAccount = tvDeleteAccount;
    this.tvGmail = tvGmail;
    this.tvLogout = tvLogout;
    this.tvName = tvName;
    this.tvPlanStatus = tvPlanStatus;
    this.tvRenewalDate = tvRenewalDate;
    this.tvRoundedProfile = tvRoundedProfile;
    this.tvSetting = tvSetting;
    this.tvSupport = tvSupport;
    this.tvTitle = tvTitle;
    this.tvYourPlan = tvYourPlan;
    this.view = view;
  }

  /**
   * Returns the root cast in bind, as the ViewBinding contract requires.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to the inflater but never attaches there, so the parent shapes the layout params
   * without the tree being added twice. Only when attachToParent is true is the root added with
   * addView, which needs a non-null parent. A missing required id in the inflated layout surfaces
   * through bind as an exception from this call.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required children below rootView and builds the binding. rootView has to be a
   * ConstraintLayout, because both cvRootProfile and the root field come from casting it, and any
   * other type throws ClassCastException.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is assigned before each lookup, so when a lookup returns null the break leaves id naming
    // that view. For instance, if nvAccount is the first one absent, every lookup after it is
    // skipped and the throw reports R.id.nvAccount. Only the first failure in field order is
    // reported, even when several views are missing.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btnUpgradePlan;
      Button btnUpgradePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradePlan == null) {
        break missingId;
      }

      id = R.id.cvAbout;
      ConstraintLayout cvAbout = ViewBindings.findChildViewById(rootView, id);
      if (cvAbout == null) {
        break missingId;
      }

      id = R.id.cvAccountOption;
      ConstraintLayout cvAccountOption = ViewBindings.findChildViewById(rootView, id);
      if (cvAccountOption == null) {
        break missingId;
      }

      id = R.id.cvChangePassword;
      ConstraintLayout cvChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (cvChangePassword == null) {
        break missingId;
      }

      id = R.id.cvDeleteAccount;
      ConstraintLayout cvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (cvDeleteAccount == null) {
        break missingId;
      }

      id = R.id.cvLogout;
      ConstraintLayout cvLogout = ViewBindings.findChildViewById(rootView, id);
      if (cvLogout == null) {
        break missingId;
      }

      id = R.id.cvPlanDetail;
      ConstraintLayout cvPlanDetail = ViewBindings.findChildViewById(rootView, id);
      if (cvPlanDetail == null) {
        break missingId;
      }

      id = R.id.cvRoot;
      ConstraintLayout cvRoot = ViewBindings.findChildViewById(rootView, id);
      if (cvRoot == null) {
        break missingId;
      }

      // No lookup and no id assignment happen here: the root itself becomes cvRootProfile. A wrong
      // root type fails with ClassCastException, not the missing-view error below.
      ConstraintLayout cvRootProfile = (ConstraintLayout) rootView;

      id = R.id.cvSetting;
      ConstraintLayout cvSetting = ViewBindings.findChildViewById(rootView, id);
      if (cvSetting == null) {
        break missingId;
      }

      id = R.id.cvSupport;
      ConstraintLayout cvSupport = ViewBindings.findChildViewById(rootView, id);
      if (cvSupport == null) {
        break missingId;
      }

      id = R.id.ivAbout;
      ImageView ivAbout = ViewBindings.findChildViewById(rootView, id);
      if (ivAbout == null) {
        break missingId;
      }

      id = R.id.ivChangePassword;
      ImageView ivChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (ivChangePassword == null) {
        break missingId;
      }

      id = R.id.ivDeleteAccount;
      ImageView ivDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteAccount == null) {
        break missingId;
      }

      id = R.id.ivLogout;
      ImageView ivLogout = ViewBindings.findChildViewById(rootView, id);
      if (ivLogout == null) {
        break missingId;
      }

      id = R.id.ivSetting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.ivSupport;
      ImageView ivSupport = ViewBindings.findChildViewById(rootView, id);
      if (ivSupport == null) {
        break missingId;
      }

      // The scroll container is looked up like any other child, so the search for the views below
      // it still starts from rootView.
      id = R.id.nvAccount;
      NestedScrollView nvAccount = ViewBindings.findChildViewById(rootView, id);
      if (nvAccount == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvChangePassword;
      TextView tvChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePassword == null) {
        break missingId;
      }

      id = R.id.tvCurrentPlan;
      TextView tvCurrentPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlan == null) {
        break missingId;
      }

      id = R.id.tvDeleteAccount;
      TextView tvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccount == null) {
        break missingId;
      }

      id = R.id.tvGmail;
      TextView tvGmail = ViewBindings.findChildViewById(rootView, id);
      if (tvGmail == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPlanStatus;
      TextView tvPlanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanStatus == null) {
        break missingId;
      }

      id = R.id.tvRenewalDate;
      TextView tvRenewalDate = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewalDate == null) {
        break missingId;
      }

      id = R.id.tvRoundedProfile;
      TextView tvRoundedProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvRoundedProfile == null) {
        break missingId;
      }

      id = R.id.tvSetting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      id = R.id.tvSupport;
      TextView tvSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvSupport == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvYourPlan;
      TextView tvYourPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvYourPlan == null) {
        break missingId;
      }

      // Last lookup. If it succeeds, id is no longer needed, because control returns before the
      // throw.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds, so no constructor argument is null.
      return new FragmentProfileBinding((ConstraintLayout) rootView, adView, btnUpgradePlan,
          cvAbout, cvAccountOption, cvChangePassword, cvDeleteAccount, cvLogout, cvPlanDetail,
          cvRoot, cvRootProfile, cvSetting, cvSupport, ivAbout, ivChangePassword, ivDeleteAccount,
          ivLogout, ivSetting, ivSupport, nvAccount, progressBar, tvAbout, tvChangePassword,
          tvCurrentPlan, tvDeleteAccount, tvGmail, tvLogout, tvName, tvPlanStatus, tvRenewalDate,
          tvRoundedProfile, tvSetting, tvSupport, tvTitle, tvYourPlan, view);
    }
    // Converts the id left by the failed lookup into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any required view always ends in this exception; bind has no partial
    // result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
