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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

/**
 * Binding for fragment_manage_slot. cvRootManageSlot is the root itself; cvRoot is the content
 * container below the title, used as a snackbar anchor.
 */
public final class FragmentManageSlotBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpgradePlan;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ConstraintLayout cvRootManageSlot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvSlot;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvThinkAddMoreSlots;

  @NonNull
  public final TextView tvTitle;

  public FragmentManageSlotBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUpgradePlan, @NonNull ConstraintLayout cvRoot,
      @NonNull ConstraintLayout cvRootManageSlot, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvSlot, @NonNull TextView tvSubTitle,
      @NonNull TextView tvThinkAddMoreSlots, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnUpgradePlan = btnUpgradePlan;
    this.cvRoot = cvRoot;
    this.cvRootManageSlot = cvRootManageSlot;
    this.progressBar = progressBar;
    this.rvSlot = rvSlot;
    this.tvSubTitle = tvSubTitle;
    this.tvThinkAddMoreSlots = tvThinkAddMoreSlots;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_manage_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageSlotBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.btnUpgradePlan;
      Button btnUpgradePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradePlan == null) {
        break missingId;
      }

      id = R.id.cvRoot;
      ConstraintLayout cvRoot = ViewBindings.findChildViewById(rootView, id);
      if (cvRoot == null) {
        break missingId;
      }

      // cvRootManageSlot is the root view itself rather than a child lookup; id is left unchanged
      // here.
      ConstraintLayout cvRootManageSlot = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvSlot;
      RecyclerView rvSlot = ViewBindings.findChildViewById(rootView, id);
      if (rvSlot == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvThinkAddMoreSlots;
      TextView tvThinkAddMoreSlots = ViewBindings.findChildViewById(rootView, id);
      if (tvThinkAddMoreSlots == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found.
      return new FragmentManageSlotBinding((ConstraintLayout) rootView, btnUpgradePlan, cvRoot,
          cvRootManageSlot, progressBar, rvSlot, tvSubTitle, tvThinkAddMoreSlots, tvTitle);
    }
    // id holds the ID whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
