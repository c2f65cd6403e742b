/*
 * Holds typed references to the views of the item_guest_pop_window layout. inflate builds the
 * layout and hands its root to bind. bind can also be called on a root inflated elsewhere, and it
 * looks up the image, the two text views and view by ID. cvRoot and rootView point at the same
 * ConstraintLayout. Callers get either every reference non-null or a NullPointerException naming
 * the first absent ID.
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

public final class ItemGuestPopWindowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final ImageView ivPro;

  @NonNull
  public final TextView tvPopItem;

  @NonNull
  public final TextView tvPopItem2;

  @NonNull
  public final View view;

  public ItemGuestPopWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull ImageView ivPro, @NonNull TextView tvPopItem,
      @NonNull TextView tvPopItem2, @NonNull View view) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.ivPro = ivPro;
    this.tvPopItem = tvPopItem;
    this.tvPopItem2 = tvPopItem2;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuestPopWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // while still returning the layout's own root, which bind needs; with attach true, inflate
    // would return parent instead. When attachToParent is true, parent must not be null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_guest_pop_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuestPopWindowBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      // cvRoot is the root cast, not a child lookup, so it cannot be missing; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.ivPro;
      ImageView ivPro = ViewBindings.findChildViewById(rootView, id);
      if (ivPro == null) {
        break missingId;
      }

      id = R.id.tvPopItem;
      TextView tvPopItem = ViewBindings.findChildViewById(rootView, id);
      if (tvPopItem == null) {
        break missingId;
      }

      id = R.id.tvPopItem2;
      TextView tvPopItem2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPopItem2 == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new ItemGuestPopWindowBinding((ConstraintLayout) rootView, cvRoot, ivPro, tvPopItem,
          tvPopItem2, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
