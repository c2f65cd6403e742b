/*
 * Holds references to the item_pop_window layout: its ConstraintLayout root, exposed as both
 * rootView and cvRoot, one text view and one plain view. inflate creates the layout and hands it
 * to bind. bind looks up tvPopItem, then view, and throws a NullPointerException naming the first
 * ID it cannot find.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ItemPopWindowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cvRoot;

  @NonNull
  public final TextView tvPopItem;

  @NonNull
  public final View view;

  public ItemPopWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvRoot, @NonNull TextView tvPopItem, @NonNull View view) {
    this.rootView = rootView;
    this.cvRoot = cvRoot;
    this.tvPopItem = tvPopItem;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pop_window, parent, false);
    // parent is marked nullable, but when attachToParent is true a null parent makes addView
    // throw, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPopWindowBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      ConstraintLayout cvRoot = (ConstraintLayout) rootView;

      id = R.id.tvPopItem;
      TextView tvPopItem = ViewBindings.findChildViewById(rootView, id);
      if (tvPopItem == null) {
        break missingId;
      }

      // Reached only if tvPopItem was found; if view is absent, the exception names R.id.view, not
      // the earlier ID.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new ItemPopWindowBinding((ConstraintLayout) rootView, cvRoot, tvPopItem, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
