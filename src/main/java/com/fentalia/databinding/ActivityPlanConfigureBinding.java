/*
 * Wraps the views of the activity_plan_configure layout in one object of final fields, so screen
 * code reaches each child directly. inflate creates the view tree and passes its root to bind;
 * code that already has an inflated root can call bind itself. bind finds each required child by
 * id in a fixed sequence, treats the root as cvRoot, and wraps the included empty-view layout in a
 * nested binding. It returns a binding only when every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first id it failed to find.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fentalia.R;

/**
 * Every field is set once in the constructor and never reassigned. rootView, cvRoot and getRoot()
 * all refer to the one ConstraintLayout passed to bind.
 */
public final class ActivityPlanConfigureBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button btnContinue;

    @NonNull
    public final ConstraintLayout cvOrderSummery;

    @NonNull
    public final ConstraintLayout cvRoot;

    /**
     * Typed as TextInputEditText, so the view under R.id.edtSlots must be that class or a subclass
     * for bind to succeed.
     */
    @NonNull
    public final TextInputEditText edtSlots;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivDownSlots;

    /**
     * A nested binding rather than a raw View. It is built in bind from the view found under
     * R.id.layoutEmptyView.
     */
    @NonNull
    public final LayoutEmptyViewBinding layoutEmptyView;

    @NonNull
    public final NestedScrollView nestedScroll;

    @NonNull
    public final ProgressBar progressBarCenter;

    @NonNull
    public final TextInputLayout tlSlots;

    @NonNull
    public final TextView tvContactAssistant;

    @NonNull
    public final TextView tvDisclaimerContent;

    @NonNull
    public final TextView tvDue;

    @NonNull
    public final TextView tvMonthlyQuartly;

    @NonNull
    public final TextView tvMonthlyQuartlyPrice;

    @NonNull
    public final TextView tvOrderSummery;

    @NonNull
    public final TextView tvSelectedVpn;

    @NonNull
    public final TextView tvSelectedVpnName;

    @NonNull
    public final TextView tvSelectedVpnOrderSummery;

    @NonNull
    public final TextView tvSelectedVpnPrice;

    @NonNull
    public final TextView tvSetupFee;

    @NonNull
    public final TextView tvSetupFeePrice;

    @NonNull
    public final TextView tvSlot;

    @NonNull
    public final TextView tvSlotPrice;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTotalPrice;

    /**
     * viewLine1 and viewLine2 are plain View, so bind accepts any view class under those ids; only
     * their presence is checked.
     */
    @NonNull
    public final View viewLine1;

    @NonNull
    public final View viewLine2;

    /**
     * Assigns the given references with no lookups or checks of its own. bind is the route that
     * ensures each argument came from a successful lookup.
     */
    public ActivityPlanConfigureBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnContinue, @NonNull ConstraintLayout cvOrderSummery,
            @NonNull ConstraintLayout cvRoot, @NonNull TextInputEditText edtSlots,
            @NonNull ImageView ivBack, @NonNull ImageView ivDownSlots,
            @NonNull LayoutEmptyViewBinding layoutEmptyView, @NonNull NestedScrollView nestedScroll,
            @NonNull ProgressBar progressBarCenter, @NonNull TextInputLayout tlSlots,
            @NonNull TextView tvContactAssistant, @NonNull TextView tvDisclaimerContent,
            @NonNull TextView tvDue, @NonNull TextView tvMonthlyQuartly,
            @NonNull TextView tvMonthlyQuartlyPrice, @NonNull TextView tvOrderSummery,
            @NonNull TextView tvSelectedVpn, @NonNull TextView tvSelectedVpnName,
            @NonNull TextView tvSelectedVpnOrderSummery, @NonNull TextView tvSelectedVpnPrice,
            @NonNull TextView tvSetupFee, @NonNull TextView tvSetupFeePrice,
            @NonNull TextView tvSlot, @NonNull TextView tvSlotPrice, @NonNull TextView tvSubTitle,
            @NonNull TextView tvTitle, @NonNull TextView tvTotalPrice, @NonNull View viewLine1,
            @NonNull View viewLine2) {
        this.rootView = rootView;
        this.btnContinue = btnContinue;
        this.cvOrderSummery = cvOrderSummery;
        this.cvRoot = cvRoot;
        this.edtSlots = edtSlots;
        this.ivBack = ivBack;
        this.ivDownSlots = ivDownSlots;
        this.layoutEmptyView = layoutEmptyView;
        this.nestedScroll = nestedScroll;
        this.progressBarCenter = progressBarCenter;
        this.tlSlots = tlSlots;
        this.tvContactAssistant = tvContactAssistant;
        this.tvDisclaimerContent = tvDisclaimerContent;
        this.tvDue = tvDue;
        this.tvMonthlyQuartly = tvMonthlyQuartly;
        this.tvMonthlyQuartlyPrice = tvMonthlyQuartlyPrice;
        this.tvOrderSummery = tvOrderSummery;
        this.tvSelectedVpn = tvSelectedVpn;
        this.tvSelectedVpnName = tvSelectedVpnName;
        this.tvSelectedVpnOrderSummery = tvSelectedVpnOrderSummery;
        this.tvSelectedVpnPrice = tvSelectedVpnPrice;
        this.tvSetupFee = tvSetupFee;
        this.tvSetupFeePrice = tvSetupFeePrice;
        this.tvSlot = tvSlot;
        this.tvSlotPrice = tvSlotPrice;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.tvTotalPrice = tvTotalPrice;
        this.viewLine1 = viewLine1;
        this.viewLine2 = viewLine2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPlanConfigureBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the new root is not attached to any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPlanConfigureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with false even when attaching is requested, so the inflater returns the layout
        // root instead of the parent. The root is then added to parent by hand, and bind always
        // receives the layout root.
        View root = inflater.inflate(R.layout.activity_plan_configure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPlanConfigureBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id, which is reported below.
        int id;
        // Each lookup stores its id in id before searching, so a break exits with id naming the
        // view just found absent. For example, if every lookup up to tvDisclaimerContent succeeds
        // but tvDue is missing, id equals R.id.tvDue at the throw below.
        missingId: {
            id = R.id.btnContinue;
            // findChildViewById is generic, so the cast to Button happens at this assignment. A
            // view of a different class under this id causes a ClassCastException here, not the
            // missing-view error.
            Button btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.cvOrderSummery;
            ConstraintLayout cvOrderSummery = ViewBindings.findChildViewById(rootView, id);
            if (cvOrderSummery == null) {
                break missingId;
            }

            // Not looked up: the root itself serves as cvRoot. The cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            ConstraintLayout cvRoot = (ConstraintLayout) rootView;

            id = R.id.edtSlots;
            TextInputEditText edtSlots = ViewBindings.findChildViewById(rootView, id);
            if (edtSlots == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivDownSlots;
            ImageView ivDownSlots = ViewBindings.findChildViewById(rootView, id);
            if (ivDownSlots == null) {
                break missingId;
            }

            id = R.id.layoutEmptyView;
            // This lookup only needs the include's root view; the include's own children are
            // resolved by LayoutEmptyViewBinding.bind on the next step.
            View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (layoutEmptyView == null) {
                break missingId;
            }
            LayoutEmptyViewBinding binding_layoutEmptyView = LayoutEmptyViewBinding.bind(layoutEmptyView);

            id = R.id.nestedScroll;
            NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (nestedScroll == null) {
                break missingId;
            }

            id = R.id.progressBarCenter;
            ProgressBar progressBarCenter = ViewBindings.findChildViewById(rootView, id);
            if (progressBarCenter == null) {
                break missingId;
            }

            // The order of these checks decides which id is reported when several views are
            // absent. Only the first missing one in this sequence is named, and the lookups after
            // it are skipped.
            id = R.id.tlSlots;
            TextInputLayout tlSlots = ViewBindings.findChildViewById(rootView, id);
            if (tlSlots == null) {
                break missingId;
            }

            id = R.id.tvContactAssistant;
            TextView tvContactAssistant = ViewBindings.findChildViewById(rootView, id);
            if (tvContactAssistant == null) {
                break missingId;
            }

            id = R.id.tvDisclaimerContent;
            TextView tvDisclaimerContent = ViewBindings.findChildViewById(rootView, id);
            if (tvDisclaimerContent == null) {
                break missingId;
            }

            id = R.id.tvDue;
            TextView tvDue = ViewBindings.findChildViewById(rootView, id);
            if (tvDue == null) {
                break missingId;
            }

            id = R.id.tvMonthlyQuartly;
            TextView tvMonthlyQuartly = ViewBindings.findChildViewById(rootView, id);
            if (tvMonthlyQuartly == null) {
                break missingId;
            }

            id = R.id.tvMonthlyQuartlyPrice;
            TextView tvMonthlyQuartlyPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvMonthlyQuartlyPrice == null) {
                break missingId;
            }

            id = R.id.tvOrderSummery;
            TextView tvOrderSummery = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderSummery == null) {
                break missingId;
            }

            id = R.id.tvSelectedVpn;
            TextView tvSelectedVpn = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedVpn == null) {
                break missingId;
            }

            id = R.id.tvSelectedVpnName;
            TextView tvSelectedVpnName = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedVpnName == null) {
                break missingId;
            }

            id = R.id.tvSelectedVpnOrderSummery;
            TextView tvSelectedVpnOrderSummery = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedVpnOrderSummery == null) {
                break missingId;
            }

            id = R.id.tvSelectedVpnPrice;
            TextView tvSelectedVpnPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedVpnPrice == null) {
                break missingId;
            }

            id = R.id.tvSetupFee;
            TextView tvSetupFee = ViewBindings.findChildViewById(rootView, id);
            if (tvSetupFee == null) {
                break missingId;
            }

            id = R.id.tvSetupFeePrice;
            TextView tvSetupFeePrice = ViewBindings.findChildViewById(rootView, id);
            if (tvSetupFeePrice == null) {
                break missingId;
            }

            id = R.id.tvSlot;
            TextView tvSlot = ViewBindings.findChildViewById(rootView, id);
            if (tvSlot == null) {
                break missingId;
            }

            id = R.id.tvSlotPrice;
            TextView tvSlotPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvSlotPrice == null) {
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

            id = R.id.tvTotalPrice;
            TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalPrice == null) {
                break missingId;
            }

            id = R.id.viewLine1;
            // Typed as plain View, so only a null result can break out here; no cast can fail on
            // this lookup.
            View viewLine1 = ViewBindings.findChildViewById(rootView, id);
            if (viewLine1 == null) {
                break missingId;
            }

            // This is the last lookup, so reaching the return below means every required view was
            // found.
            id = R.id.viewLine2;
            View viewLine2 = ViewBindings.findChildViewById(rootView, id);
            if (viewLine2 == null) {
                break missingId;
            }

            // rootView is cast again for the rootView field. It is the same object already held as
            // cvRoot, so both fields point at one view.
            return new ActivityPlanConfigureBinding((ConstraintLayout) rootView, btnContinue,
                    cvOrderSummery, cvRoot, edtSlots, ivBack, ivDownSlots, binding_layoutEmptyView,
                    nestedScroll, progressBarCenter, tlSlots, tvContactAssistant, tvDisclaimerContent,
                    tvDue, tvMonthlyQuartly, tvMonthlyQuartlyPrice, tvOrderSummery, tvSelectedVpn,
                    tvSelectedVpnName, tvSelectedVpnOrderSummery, tvSelectedVpnPrice, tvSetupFee,
                    tvSetupFeePrice, tvSlot, tvSlotPrice, tvSubTitle, tvTitle, tvTotalPrice,
                    viewLine1, viewLine2);
        }
        // getResourceName converts the numeric id into its package:type/entry name, so the error
        // message identifies the view by name rather than by integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
