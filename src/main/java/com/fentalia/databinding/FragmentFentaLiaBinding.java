/*
 * Binds the views of the fragment_star_vpn layout to typed final fields, so callers can reach each
 * widget without their own findViewById calls. A caller gets an instance either from inflate,
 * which builds the layout and hands its root to bind, or straight from bind when the layout is
 * already inflated. bind looks up every required child by id in a fixed order. It then either
 * passes them all to the constructor or throws, naming the first id it could not find. An instance
 * only holds these references and keeps no other state.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

public final class FragmentFentaLiaBinding implements ViewBinding {
  /**
   * Top of the inflated layout. It is the same object as mainView, because bind passes the cast
   * root for both.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ClConnectCheck;

  @NonNull
  public final ImageView IvUsage;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Chronometer cmTimer;

  @NonNull
  public final ConstraintLayout cvAdView;

  @NonNull
  public final ConstraintLayout cvIpType;

  @NonNull
  public final ConstraintLayout cvServer;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageView imgAnimation1;

  @NonNull
  public final ImageView imgAnimation2;

  @NonNull
  public final ImageView ivCountry;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ImageView ivLockOpen;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivSwitch;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvConnectCheck;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final TextView tvIpAddress;

  @NonNull
  public final TextView tvRegionIsp;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final WebView wvMap;

  /**
   * Only stores the given views. bind is the path that checks each one is present, so calling this
   * directly skips those checks.
   */
  public FragmentFentaLiaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ClConnectCheck, @NonNull ImageView IvUsage,
      @NonNull AdView adView, @NonNull Chronometer cmTimer, @NonNull ConstraintLayout cvAdView,
      @NonNull ConstraintLayout cvIpType, @NonNull ConstraintLayout cvServer,
      @NonNull Guideline guideline2, @NonNull ImageView imgAnimation1,
      @NonNull ImageView imgAnimation2, @NonNull ImageView ivCountry, @NonNull ImageView ivLock,
      @NonNull ImageView ivLockOpen, @NonNull ImageView ivRight, @NonNull ImageView ivSwitch,
      @NonNull ConstraintLayout mainView, @NonNull ProgressBar progressBar,
      @NonNull TextView tvConnectCheck, @NonNull TextView tvCountryName,
      @NonNull TextView tvIpAddress, @NonNull TextView tvRegionIsp, @NonNull TextView tvStatus,
      @NonNull TextView tvType, @NonNull WebView wvMap) {
    this.rootView = rootView;
    this.ClConnectCheck = ClConnectCheck;
    this.IvUsage = IvUsage;
    this.adView = adView;
    this.cmTimer = cmTimer;
    this.cvAdView = cvAdView;
    this.cvIpType = cvIpType;
    this.cvServer = cvServer;
    this.guideline2 = guideline2;
    this.imgAnimation1 = imgAnimation1;
    this.imgAnimation2 = imgAnimation2;
    this.ivCountry = ivCountry;
    this.ivLock = ivLock;
    this.ivLockOpen = ivLockOpen;
    this.ivRight = ivRight;
    this.ivSwitch = ivSwitch;
    this.mainView = mainView;
    this.progressBar = progressBar;
    this.tvConnectCheck = tvConnectCheck;
    this.tvCountryName = tvCountryName;
    this.tvIpAddress = tvIpAddress;
    this.tvRegionIsp = tvRegionIsp;
    this.tvStatus = tvStatus;
    this.tvType = tvType;
    this.wvMap = wvMap;
  }

  /**
   * Satisfies ViewBinding by returning the root that bind cast from the inflated view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false so the parent can still supply layout params, then adds the
   * root by hand only when asked. parent may be null only while attachToParent is false, because
   * addView would otherwise be called on null. The result goes through bind, so a layout missing
   * any required id fails here as well.
   */
  @NonNull
  public static FragmentFentaLiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_star_vpn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child below rootView. rootView must be a ConstraintLayout, because it
   * is cast to that type for both mainView and the root field, and any other type throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentFentaLiaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup records its id first, so a break lands after the block with id still naming the
    // view that failed. For example, if tvStatus is the first view not found, id holds
    // R.id.tvStatus when the throw runs. Lookups run in field order and stop at the first failure,
    // so only one missing id is reported per call.
    missingId: {
      id = R.id.ClConnectCheck;
      ConstraintLayout ClConnectCheck = ViewBindings.findChildViewById(rootView, id);
      if (ClConnectCheck == null) {
        break missingId;
      }

      id = R.id.IvUsage;
      ImageView IvUsage = ViewBindings.findChildViewById(rootView, id);
      if (IvUsage == null) {
        break missingId;
      }

      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cmTimer;
      Chronometer cmTimer = ViewBindings.findChildViewById(rootView, id);
      if (cmTimer == null) {
        break missingId;
      }

      id = R.id.cvAdView;
      ConstraintLayout cvAdView = ViewBindings.findChildViewById(rootView, id);
      if (cvAdView == null) {
        break missingId;
      }

      id = R.id.cvIpType;
      ConstraintLayout cvIpType = ViewBindings.findChildViewById(rootView, id);
      if (cvIpType == null) {
        break missingId;
      }

      id = R.id.cvServer;
      ConstraintLayout cvServer = ViewBindings.findChildViewById(rootView, id);
      if (cvServer == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imgAnimation1;
      ImageView imgAnimation1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAnimation1 == null) {
        break missingId;
      }

      id = R.id.imgAnimation2;
      ImageView imgAnimation2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAnimation2 == null) {
        break missingId;
      }

      id = R.id.ivCountry;
      ImageView ivCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivCountry == null) {
        break missingId;
      }

      // The layout ids here are iv_lock and iv_lock_open, while the fields use the camel-case
      // names ivLock and ivLockOpen.
      id = R.id.iv_lock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.iv_lock_open;
      ImageView ivLockOpen = ViewBindings.findChildViewById(rootView, id);
      if (ivLockOpen == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ivSwitch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      // This is the root itself, not a child, so no id is set. If the cast fails, the error is a
      // ClassCastException rather than the missing-view exception below.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvConnectCheck;
      TextView tvConnectCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectCheck == null) {
        break missingId;
      }

      id = R.id.tvCountryName;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tvIpAddress;
      TextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAddress == null) {
        break missingId;
      }

      id = R.id.tvRegionIsp;
      TextView tvRegionIsp = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionIsp == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.wvMap;
      WebView wvMap = ViewBindings.findChildViewById(rootView, id);
      if (wvMap == null) {
        break missingId;
      }

      // Reached only when every lookup found a view, so every constructor argument is non-null
      // here.
      return new FragmentFentaLiaBinding((ConstraintLayout) rootView, ClConnectCheck, IvUsage,
          adView, cmTimer, cvAdView, cvIpType, cvServer, guideline2, imgAnimation1, imgAnimation2,
          ivCountry, ivLock, ivLockOpen, ivRight, ivSwitch, mainView, progressBar, tvConnectCheck,
          tvCountryName, tvIpAddress, tvRegionIsp, tvStatus, tvType, wvMap);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that does not match this binding ends here, and nothing is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
