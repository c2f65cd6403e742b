/*
 * Collects the views of activity_splitting_tunnel into final fields: a search field, an app list,
 * a three-way radio choice, header views and a progress bar. inflate creates the layout and passes
 * its root to bind. bind casts the root, then looks up ten children by ID in a fixed order. It
 * either builds the binding or throws NullPointerException naming the first missing ID, so callers
 * get every field non-null or no binding at all.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

/**
 * Binding for activity_splitting_tunnel. cvRoot and rootView are the same object. rgGroup holds
 * the three choices rbAllAppUse, rbSelectedAppUse and rbSelectedAppNotUse.
 */
public final class ActivitySplittingTunnelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final EditText edtAppSearch;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton rbAllAppUse;

  @NonNull
  public final RadioButton rbSelectedAppNotUse;

  @NonNull
  public final RadioButton rbSelectedAppUse;

  /**
   * The group and its three buttons are separate lookups: bind checks only that each ID exists
   * under the root, not that the buttons are children of rgGroup.
   */
  @NonNull
  public final RadioGroup rgGroup;

  /**
   * Held as a bare RecyclerView; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rvAppList;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the references unchanged. Parameter order matches field order, which bind must follow
   * when it calls this.
   */
  public ActivitySplittingTunnelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull EditText edtAppSearch, @NonNull ImageView ivBack,
      @NonNull ImageView ivSearch, @NonNull ProgressBar progressBar,
      @NonNull RadioButton rbAllAppUse, @NonNull RadioButton rbSelectedAppNotUse,
      @NonNull RadioButton rbSelectedAppUse, @NonNull RadioGroup rgGroup,
      @NonNull RecyclerView rvAppList, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.edtAppSearch = edtAppSearch;
    this.ivBack = ivBack;
    this.ivSearch = ivSearch;
    this.progressBar = progressBar;
    this.rbAllAppUse = rbAllAppUse;
    this.rbSelectedAppNotUse = rbSelectedAppNotUse;
    this.rbSelectedAppUse = rbSelectedAppUse;
    this.rgGroup = rgGroup;
    this.rvAppList = rvAppList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplittingTunnelBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no container supplies layout params and the
    // root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplittingTunnelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splitting_tunnel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws with the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySplittingTunnelBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    // The label lets each failed lookup jump past the return to the shared error path. Java needs
    // id definitely assigned there, which holds because every break follows an assignment.
    missingId: {
      // cvRoot is the root view itself rather than a child lookup; id is left unchanged here.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      // Looked up first: if edtAppSearch and tvTitle are both missing, the message names only
      // edtAppSearch.
      id = R.id.edtAppSearch;
      EditText edtAppSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtAppSearch == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Typed as RadioButton, so a view of an unrelated class under this ID fails with
      // ClassCastException rather than returning null.
      id = R.id.rbAllAppUse;
      RadioButton rbAllAppUse = ViewBindings.findChildViewById(rootView, id);
      if (rbAllAppUse == null) {
        break missingId;
      }

      id = R.id.rbSelectedAppNotUse;
      RadioButton rbSelectedAppNotUse = ViewBindings.findChildViewById(rootView, id);
      if (rbSelectedAppNotUse == null) {
        break missingId;
      }

      id = R.id.rbSelectedAppUse;
      RadioButton rbSelectedAppUse = ViewBindings.findChildViewById(rootView, id);
      if (rbSelectedAppUse == null) {
        break missingId;
      }

      id = R.id.rgGroup;
      RadioGroup rgGroup = ViewBindings.findChildViewById(rootView, id);
      if (rgGroup == null) {
        break missingId;
      }

      id = R.id.rvAppList;
      RecyclerView rvAppList = ViewBindings.findChildViewById(rootView, id);
      if (rvAppList == null) {
        break missingId;
      }

      // The last lookup; getting past it means all ten children were found.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found.
      return new ActivitySplittingTunnelBinding((ConstraintLayout) rootView, cvRoot, edtAppSearch,
          ivBack, ivSearch, progressBar, rbAllAppUse, rbSelectedAppNotUse, rbSelectedAppUse,
          rgGroup, rvAppList, tvTitle);
    }
    // id holds the ID whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name, for example Missing required view
    // with ID: followed by package:id/rvAppList.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
