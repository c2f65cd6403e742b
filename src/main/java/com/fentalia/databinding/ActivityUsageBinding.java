/*
 * Gives screen code typed access to the views of activity_usage: an AdView, a LineChart, a back
 * ImageView and ten TextViews. inflate builds the layout and hands its root to bind. bind looks up
 * thirteen children by ID in field order and either returns a complete binding or throws
 * NullPointerException naming the first missing ID. Unlike most bindings here it has no cvRoot
 * field, so the root is reached only through rootView or getRoot.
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

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdView;
import com.fentalia.R;

/**
 * Binding for activity_usage. chart and adView are held as the LineChart and AdView classes, so
 * the layout must use exactly those classes (or subclasses).
 */
public final class ActivityUsageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Only the reference is held. This class calls no AdView method, so loading and lifecycle calls
   * are left to whoever uses the binding.
   */
  @NonNull
  public final AdView adView;

  /**
   * Also held bare: this class adds no data set or styling to the chart.
   */
  @NonNull
  public final LineChart chart;

  @NonNull
  public final ImageView ivBack;

  /**
   * Looked up by its ID like the others, so a layout that renames textView8 makes bind throw.
   */
  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvAccessPoint;

  @NonNull
  public final TextView tvByteIn;

  @NonNull
  public final TextView tvByteOut;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvProtocol;

  @NonNull
  public final TextView tvRenewal;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsage;

  /**
   * Assigns in parameter order with no checks; bind passes the views in the order it looked them
   * up.
   */
  public ActivityUsageBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull LineChart chart, @NonNull ImageView ivBack, @NonNull TextView textView8,
      @NonNull TextView textView9, @NonNull TextView tvAccessPoint, @NonNull TextView tvByteIn,
      @NonNull TextView tvByteOut, @NonNull TextView tvIp, @NonNull TextView tvProtocol,
      @NonNull TextView tvRenewal, @NonNull TextView tvTitle, @NonNull TextView tvUsage) {
    this.rootView = rootView;
    this.adView = adView;
    this.chart = chart;
    this.ivBack = ivBack;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.tvAccessPoint = tvAccessPoint;
    this.tvByteIn = tvByteIn;
    this.tvByteOut = tvByteOut;
    this.tvIp = tvIp;
    this.tvProtocol = tvProtocol;
    this.tvRenewal = tvRenewal;
    this.tvTitle = tvTitle;
    this.tvUsage = tvUsage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws with the root already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityUsageBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, so a missing one can be reported.
    int id;
    // Every break leaves the block with id set just before it, so the throw below always reports a
    // defined ID.
    missingId: {
      // adView is looked up first: if both adView and chart are missing, only adView is named.
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.chart;
      // A view of a class other than LineChart under this ID passes the null check but fails the
      // cast on assignment with ClassCastException.
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tvAccessPoint;
      TextView tvAccessPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessPoint == null) {
        break missingId;
      }

      id = R.id.tvByteIn;
      TextView tvByteIn = ViewBindings.findChildViewById(rootView, id);
      if (tvByteIn == null) {
        break missingId;
      }

      id = R.id.tvByteOut;
      TextView tvByteOut = ViewBindings.findChildViewById(rootView, id);
      if (tvByteOut == null) {
        break missingId;
      }

      id = R.id.tvIp;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tvProtocol;
      TextView tvProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvProtocol == null) {
        break missingId;
      }

      id = R.id.tvRenewal;
      TextView tvRenewal = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewal == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The last of the thirteen lookups; passing it means the binding can be built.
      id = R.id.tvUsage;
      TextView tvUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvUsage == null) {
        break missingId;
      }

      // The root is cast only after every child is found.
      return new ActivityUsageBinding((ConstraintLayout) rootView, adView, chart, ivBack, textView8,
          textView9, tvAccessPoint, tvByteIn, tvByteOut, tvIp, tvProtocol, tvRenewal, tvTitle,
          tvUsage);
    }
    // id holds the ID whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus a name such as package:id/tvIp; an ID not in the
    // resources would make getResourceName throw Resources.NotFoundException first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
