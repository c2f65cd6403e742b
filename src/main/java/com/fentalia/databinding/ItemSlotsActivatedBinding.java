/*
 * Holds typed references to the item_slots_activated layout: two images, five text views and the
 * ConstraintLayout root, which is exposed as both rootView and cvRoot. inflate creates the layout
 * and passes its root to bind, and bind can also wrap a root inflated elsewhere. bind looks up the
 * seven children in field order and stops at the first missing one with a NullPointerException
 * naming its ID, so a returned binding has no null fields.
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

import com.fentalia.R;

public final class ItemSlotsActivatedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivSelectedCountry;

  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvRegionIsp;

  @NonNull
  public final TextView tvSlot;

  @NonNull
  public final TextView tvType;

  public ItemSlotsActivatedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull ImageView ivSelectedCountry,
      @NonNull ImageView ivSwitch, @NonNull TextView tvCountryName, @NonNull TextView tvEdit,
      @NonNull TextView tvRegionIsp, @NonNull TextView tvSlot, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.ivSelectedCountry = ivSelectedCountry;
    this.ivSwitch = ivSwitch;
    this.tvCountryName = tvCountryName;
    this.tvEdit = tvEdit;
    this.tvRegionIsp = tvRegionIsp;
    this.tvSlot = tvSlot;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlotsActivatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params taken from parent
    // and returns the root itself, not parent, so bind receives the right view. If attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_slots_activated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlotsActivatedBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    // Each check leaves by break on null. Suppose ivSelectedCountry, ivSwitch and tvCountryName
    // are found but tvEdit is not: id is R.id.tvEdit at the break, the remaining three lookups
    // never run, and the throw below reports tvEdit.
    missingId: {
      // cvRoot is the root itself, so it needs no search and is never reported missing; a root
      // that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.ivSelectedCountry;
      ImageView ivSelectedCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedCountry == null) {
        break missingId;
      }

      id = R.id.ivSwitch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.tvCountryName;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvRegionIsp;
      TextView tvRegionIsp = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionIsp == null) {
        break missingId;
      }

      id = R.id.tvSlot;
      TextView tvSlot = ViewBindings.findChildViewById(rootView, id);
      if (tvSlot == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      return new ItemSlotsActivatedBinding((ConstraintLayout) rootView, cvRoot, ivSelectedCountry,
          ivSwitch, tvCountryName, tvEdit, tvRegionIsp, tvSlot, tvType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
