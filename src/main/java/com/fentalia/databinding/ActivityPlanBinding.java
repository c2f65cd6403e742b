/*
 * Wraps the views of the activity_plan layout in one object of final fields, so callers reach each
 * child without doing their own lookups. Callers either inflate the layout through inflate, which
 * hands the new tree to bind, or pass an already inflated root straight to bind. bind looks up
 * each required child by id in a fixed order and wraps the included empty-view layout in its own
 * nested binding. It then either returns the filled binding or throws, naming the first id it
 * could not find.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

/**
 * References are fixed at construction. getRoot returns the same ConstraintLayout that bind
 * received, and cvRoot refers to that same object.
 */
public final class ActivityPlanBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AdView adView;

    @NonNull
    public final Button btnContinue;

    @NonNull
    public final ConstraintLayout cvBottom;

    @NonNull
    public final ConstraintLayout cvRoot;

    @NonNull
    public final ImageView ivBack;

    /**
     * A nested binding built by bind from the view under R.id.layoutEmptyView, kept instead of the
     * raw View so the include's own children are reachable.
     */
    @NonNull
    public final LayoutEmptyViewBinding layoutEmptyView;

    @NonNull
    public final ProgressBar progressBarBtn;

    @NonNull
    public final ProgressBar progressBarCenter;

    @NonNull
    public final RecyclerView rvPlan;

    @NonNull
    public final TextView tvRestore;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTitleUpgrade;

    /**
     * Stores the references exactly as given and does no lookup or checking of its own; bind is
     * the path that ensures each one was found first.
     */
    public ActivityPlanBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
            @NonNull Button btnContinue, @NonNull ConstraintLayout cvBottom,
            @NonNull ConstraintLayout cvRoot, @NonNull ImageView ivBack,
            @NonNull LayoutEmptyViewBinding layoutEmptyView, @NonNull ProgressBar progressBarBtn,
            @NonNull ProgressBar progressBarCenter, @NonNull RecyclerView rvPlan,
            @NonNull TextView tvRestore, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle,
            @NonNull TextView tvTitleUpgrade) {
        this.rootView = rootView;
        this.adView = adView;
        this.btnContinue = btnContinue;
        this.cvBottom = cvBottom;
        this.cvRoot = cvRoot;
        this.ivBack = ivBack;
        this.layoutEmptyView = layoutEmptyView;
        this.progressBarBtn = progressBarBtn;
        this.progressBarCenter = progressBarCenter;
        this.rvPlan = rvPlan;
        this.tvRestore = tvRestore;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.tvTitleUpgrade = tvTitleUpgrade;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPlanBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the new root is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPlanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when attaching is requested, so the inflater returns
        // the layout root rather than the parent. The root is then added by hand, and bind
        // receives the layout root either way.
        View root = inflater.inflate(R.layout.activity_plan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPlanBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id, which is reported below.
        int id;
        // The labeled block works as a jump: each lookup first writes its id into id, so a break
        // leaves id holding the first absent view. For example, if adView and btnContinue are
        // found but cvBottom is not, id is R.id.cvBottom when control reaches the throw, and later
        // ids are never checked.
        missingId: {
            id = R.id.adView;
            // findChildViewById is generic, so the cast to AdView happens at this assignment. A
            // view of another class under this id throws ClassCastException here instead of being
            // reported as missing.
            AdView adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.btnContinue;
            Button btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.cvBottom;
            ConstraintLayout cvBottom = ViewBindings.findChildViewById(rootView, id);
            if (cvBottom == null) {
                break missingId;
            }

            // cvRoot is the root itself, not a child lookup. This cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            ConstraintLayout cvRoot = (ConstraintLayout) rootView;

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.layoutEmptyView;
            View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (layoutEmptyView == null) {
                break missingId;
            }
            // Only the include's root is looked up here; the nested binding resolves its own
            // children from that view.
            LayoutEmptyViewBinding binding_layoutEmptyView = LayoutEmptyViewBinding.bind(layoutEmptyView);

            id = R.id.progressBarBtn;
            ProgressBar progressBarBtn = ViewBindings.findChildViewById(rootView, id);
            if (progressBarBtn == null) {
                break missingId;
            }

            id = R.id.progressBarCenter;
            ProgressBar progressBarCenter = ViewBindings.findChildViewById(rootView, id);
            if (progressBarCenter == null) {
                break missingId;
            }

            id = R.id.rvPlan;
            RecyclerView rvPlan = ViewBindings.findChildViewById(rootView, id);
            if (rvPlan == null) {
                break missingId;
            }

            id = R.id.tvRestore;
            TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
            if (tvRestore == null) {
                break missingId;
            }

            id = R.id.tvSubTitle;
            TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvTitleUpgrade;
            TextView tvTitleUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleUpgrade == null) {
                break missingId;
            }

            return new ActivityPlanBinding((ConstraintLayout) rootView, adView, btnContinue,
                    cvBottom, cvRoot, ivBack, binding_layoutEmptyView, progressBarBtn,
                    progressBarCenter, rvPlan, tvRestore, tvSubTitle, tvTitle, tvTitleUpgrade);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // names the view rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
