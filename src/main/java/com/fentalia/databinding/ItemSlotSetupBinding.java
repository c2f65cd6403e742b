/*
 * Binds the three text views of the item_slot_setup layout, one of them btnSetup, to fields
 * alongside the ConstraintLayout root. inflate creates the layout without attaching it, adds it to
 * parent when asked and calls bind. bind finds btnSetup, tvSlot and tvType in that order. The
 * first absent one ends binding with a NullPointerException that names its ID.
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

public final class ItemSlotSetupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared as TextView, so the lookup in bind fails with ClassCastException if the layout
   * element is not a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnSetup;

  @NonNull
  public final TextView tvSlot;

  @NonNull
  public final TextView tvType;

  public ItemSlotSetupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnSetup,
      @NonNull TextView tvSlot, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.btnSetup = btnSetup;
    this.tvSlot = tvSlot;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlotSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_slot_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlotSetupBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.btnSetup;
      TextView btnSetup = ViewBindings.findChildViewById(rootView, id);
      if (btnSetup == null) {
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

      return new ItemSlotSetupBinding((ConstraintLayout) rootView, btnSetup, tvSlot, tvType);
    }
    // Builds the message from the ID left in id by the last lookup; for example, a missing tvType
    // gives a name ending in id/tvType.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
