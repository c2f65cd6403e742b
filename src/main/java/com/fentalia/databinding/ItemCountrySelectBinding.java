/*
 * Binds the views of the item_country_select layout. The root doubles as cvRoot, and bind looks up
 * the flag image and country text below it. If either is missing, bind throws with that view's
 * resource name instead of returning a binding.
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

public final class ItemCountrySelectBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final TextView tvCountry;

  public ItemCountrySelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull ImageView ivFlag, @NonNull TextView tvCountry) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.ivFlag = ivFlag;
    this.tvCountry = tvCountry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountrySelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_country_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountrySelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The root itself, taken without a lookup, so no id is recorded. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.ivFlag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      // rootView and cvRoot end up as the same object, because both come from the same cast.
      return new ItemCountrySelectBinding((ConstraintLayout) rootView, cvRoot, ivFlag, tvCountry);
    }
    // Names the id of whichever of the two lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
