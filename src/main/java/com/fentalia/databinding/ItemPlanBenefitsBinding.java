/*
 * Holds the done icon and the benefit text of the item_plan_benefits layout, found under a
 * ConstraintLayout root. inflate creates the layout without attaching it, optionally adds it to
 * parent, then calls bind. bind finds both children by ID in order and throws a
 * NullPointerException naming the first one absent.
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

public final class ItemPlanBenefitsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final TextView tvBenefits;

  public ItemPlanBenefitsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDone,
      @NonNull TextView tvBenefits) {
    this.rootView = rootView;
    this.ivDone = ivDone;
    this.tvBenefits = tvBenefits;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBenefitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_plan_benefits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBenefitsBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    // Any break skips the return below and falls through to the throw, so the first missing view
    // stops the search. For example, if ivDone is found but tvBenefits is not, id still holds
    // R.id.tvBenefits when the message is built.
    missingId: {
      id = R.id.ivDone;
      ImageView ivDone = ViewBindings.findChildViewById(rootView, id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.tvBenefits;
      TextView tvBenefits = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefits == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of another type fails with
      // ClassCastException rather than a missing-ID error.
      return new ItemPlanBenefitsBinding((ConstraintLayout) rootView, ivDone, tvBenefits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
