/*
 * Holds typed references to the item_plan layout: its ConstraintLayout root, exposed as both
 * rootView and cvRoot, plus twelve children found by ID, namely a selection image, two
 * RecyclerViews, six text views and three plain views. inflate creates the layout and passes its
 * root to bind, and bind can also wrap a root inflated elsewhere. bind checks the children one by
 * one in field order and throws a NullPointerException for the first it cannot find, so a returned
 * binding never holds a null field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivPlanSelection;

  /**
   * Only the RecyclerView itself is bound; no adapter is attached here, so code using this binding
   * supplies any adapter.
   */
  @NonNull
  public final RecyclerView rvPlanBenefits;

  @NonNull
  public final RecyclerView rvPlanFeature;

  @NonNull
  public final TextView tvCurrentPlan;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvNextDueDate;

  @NonNull
  public final TextView tvNormalTitle;

  @NonNull
  public final TextView tvPricePerUnit;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBottom;

  @NonNull
  public final View viewLine1;

  @NonNull
  public final View viewLine2;

  public ItemPlanBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cvRoot,
      @NonNull ImageView ivPlanSelection, @NonNull RecyclerView rvPlanBenefits,
      @NonNull RecyclerView rvPlanFeature, @NonNull TextView tvCurrentPlan,
      @NonNull TextView tvFeature, @NonNull TextView tvNextDueDate, @NonNull TextView tvNormalTitle,
      @NonNull TextView tvPricePerUnit, @NonNull TextView tvTitle, @NonNull View viewBottom,
      @NonNull View viewLine1, @NonNull View viewLine2) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.ivPlanSelection = ivPlanSelection;
    this.rvPlanBenefits = rvPlanBenefits;
    this.rvPlanFeature = rvPlanFeature;
    this.tvCurrentPlan = tvCurrentPlan;
    this.tvFeature = tvFeature;
    this.tvNextDueDate = tvNextDueDate;
    this.tvNormalTitle = tvNormalTitle;
    this.tvPricePerUnit = tvPricePerUnit;
    this.tvTitle = tvTitle;
    this.viewBottom = viewBottom;
    this.viewLine1 = viewLine1;
    this.viewLine2 = viewLine2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root, which bind needs, while
    // parent still supplies the layout params. Attaching is then done by addView, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    // A break on any null skips the return and lands on the throw below. With twelve lookups in a
    // row, the one that fails decides the report: if the first nine are found but viewBottom is
    // not, id holds R.id.viewBottom, and viewLine1 and viewLine2 are never searched.
    missingId: {
      // cvRoot is the root cast, not a searched child, so it can never be reported missing; a root
      // that is not a ConstraintLayout throws ClassCastException here before any lookup.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.ivPlanSelection;
      ImageView ivPlanSelection = ViewBindings.findChildViewById(rootView, id);
      if (ivPlanSelection == null) {
        break missingId;
      }

      id = R.id.rvPlanBenefits;
      RecyclerView rvPlanBenefits = ViewBindings.findChildViewById(rootView, id);
      if (rvPlanBenefits == null) {
        break missingId;
      }

      id = R.id.rvPlanFeature;
      RecyclerView rvPlanFeature = ViewBindings.findChildViewById(rootView, id);
      if (rvPlanFeature == null) {
        break missingId;
      }

      id = R.id.tvCurrentPlan;
      TextView tvCurrentPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlan == null) {
        break missingId;
      }

      id = R.id.tvFeature;
      TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tvNextDueDate;
      TextView tvNextDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvNextDueDate == null) {
        break missingId;
      }

      id = R.id.tvNormalTitle;
      TextView tvNormalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNormalTitle == null) {
        break missingId;
      }

      id = R.id.tvPricePerUnit;
      TextView tvPricePerUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPricePerUnit == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewLine1;
      View viewLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine1 == null) {
        break missingId;
      }

      id = R.id.viewLine2;
      View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      return new ItemPlanBinding((ConstraintLayout) rootView, cvRoot, ivPlanSelection,
          rvPlanBenefits, rvPlanFeature, tvCurrentPlan, tvFeature, tvNextDueDate, tvNormalTitle,
          tvPricePerUnit, tvTitle, viewBottom, viewLine1, viewLine2);
    }
    // getResourceName turns the int in id into a string of the form package:id/entry, so the
    // message ends with the missing view's entry name, such as id/viewBottom. An id unknown to the
    // resources would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
