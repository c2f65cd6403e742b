/*
 * Holds typed references to the views of the activity_country layout so callers can reach them
 * without their own lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind searches the root's descendants for each required id in a fixed order and calls the
 * constructor only after all six are found; otherwise it throws a NullPointerException naming the
 * first id not found.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

public final class ActivityCountryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final EditText edtCountry;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvCountry;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTitle;

  /**
   * Copies each argument into the field of the same name without null checks; tvEmpty and tvTitle
   * share a type, so swapping them compiles but binds the wrong views.
   */
  public ActivityCountryBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull EditText edtCountry, @NonNull ImageView ivBack, @NonNull RecyclerView rvCountry,
      @NonNull TextView tvEmpty, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.edtCountry = edtCountry;
    this.ivBack = ivBack;
    this.rvCountry = rvCountry;
    this.tvEmpty = tvEmpty;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container to build the root's layout params from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent still supplies layout params, and the root is
    // added afterwards by addView only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCountryBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break out of this block leaves it holding the first
    // missing view's id. Example: with adView and edtCountry present but ivBack absent, the search
    // stops there and the message ends with <package>:id/ivBack.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.edtCountry;
      EditText edtCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtCountry == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rvCountry;
      RecyclerView rvCountry = ViewBindings.findChildViewById(rootView, id);
      if (rvCountry == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, the type
      // rootView and getRoot declare.
      return new ActivityCountryBinding((ConstraintLayout) rootView, adView, edtCountry, ivBack,
          rvCountry, tvEmpty, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
