/*
 * Keeps typed references to a screen built around a WebView, with a back ImageView, a title and a
 * ProgressBar. inflate builds the layout and passes its root to bind. bind casts the root to
 * ConstraintLayout and then looks up four children by ID. It returns a full binding or throws
 * NullPointerException naming the first absent one.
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

/**
 * Binding for activity_webview_load: the help and account web pages with their header and progress
 * views. cvRoot is the same object as rootView.
 */
public final class ActivityWebviewLoadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressAnimation;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only the reference is held; this class sets no WebViewClient, settings or URL, so page loading
   * is left to the caller.
   */
  @NonNull
  public final WebView webView;

  /**
   * Stores the six references as passed; bind gives rootView and cvRoot the same object.
   */
  public ActivityWebviewLoadBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityWebviewLoadBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the result is the layout root. It is attached afterwards only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_webview_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so on a missing view the root stays in parent when the exception
    // escapes.
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewLoadBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block for the throw below, with id still holding the view just looked
    // for.
    missingId: {
      // Not looked up: bound to the root view itself, so it cannot be missing.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      // Lookups run in field order. With ivBack and webView both absent, the message names only
      // ivBack.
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
      // A view under this ID that is not a WebView passes the null check and fails the cast on
      // assignment with ClassCastException.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityWebviewLoadBinding((ConstraintLayout) rootView, cvRoot, ivBack,
          progressAnimation, tvTitle, webView);
    }
    // Reached only through a break, so id is always assigned. It names the first missing view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    // The reported name has the form package:id/webView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
