/*
 * Binds a check box, an image and a text view from the item_split_tunnel layout, with a
 * ConstraintLayout root. inflate creates the layout unattached, adds it to parent when asked and
 * calls bind. bind finds the three children by ID in order and throws a NullPointerException
 * naming the first one absent.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalia.R;

public final class ItemSplitTunnelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared as CheckBox, so the lookup of checkBoxSplit in bind fails with ClassCastException if
   * the layout element is some other view type.
   */
  @NonNull
  public final CheckBox checkBoxSplit;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final TextView tvAppText;

  public ItemSplitTunnelBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBoxSplit, @NonNull ImageView ivAppIcon, @NonNull TextView tvAppText) {
    this.rootView = rootView;
    this.checkBoxSplit = checkBoxSplit;
    this.ivAppIcon = ivAppIcon;
    this.tvAppText = tvAppText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSplitTunnelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent and
    // returns the root itself; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_split_tunnel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSplitTunnelBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.checkBoxSplit;
      CheckBox checkBoxSplit = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSplit == null) {
        break missingId;
      }

      id = R.id.ivAppIcon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.tvAppText;
      TextView tvAppText = ViewBindings.findChildViewById(rootView, id);
      if (tvAppText == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a root of the wrong type
      // surfaces as ClassCastException, not as a missing ID.
      return new ItemSplitTunnelBinding((ConstraintLayout) rootView, checkBoxSplit, ivAppIcon,
          tvAppText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
