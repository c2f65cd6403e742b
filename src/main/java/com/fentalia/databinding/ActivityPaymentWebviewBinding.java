/*
 * Gives typed access to the views of the activity_payment_webview layout. inflate creates the tree
 * and calls bind, which looks up ivBack, progressAnimation, tvTitle and webView under the root in
 * that order. bind either returns a binding with every field set or throws NullPointerException
 * naming the first id it could not find.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ActivityPaymentWebviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The root itself, shared with rootView.
   */
  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressAnimation;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView webView;

  public ActivityPaymentWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull ImageView ivBack,
      @NonNull ProgressBar progressAnimation, @NonNull TextView tvTitle, @NonNull WebView webView) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.ivBack = ivBack;
    this.progressAnimation = progressAnimation;
    this.tvTitle = tvTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; with attachToParent true, the tree is added by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_payment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the first step of bind, before any id is assigned, so a root that is not a
      // ConstraintLayout throws ClassCastException here and never reaches the missing-id path.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.progressAnimation;
      ProgressBar progressAnimation = ViewBindings.findChildViewById(rootView, id);
      if (progressAnimation == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.webView;
      // webView is the last lookup, so if it alone is missing, every earlier view was found and
      // the message names webView.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityPaymentWebviewBinding((ConstraintLayout) rootView, cvRoot, ivBack,
          progressAnimation, tvTitle, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
