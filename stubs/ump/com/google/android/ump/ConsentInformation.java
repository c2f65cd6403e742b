// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform, not
// served): the app's consent state. A consent service is not rebuilt: an info update always finds
// that no consent is required; from then on ads may be requested and no privacy options are needed.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per process; the SDK's cached consent can make canRequestAds true before any update.
     */
    private volatile boolean updated;

    ConsentInformation() {
    }

    /** Updates the state (consent not required) and calls onSuccess on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Activity, params and onFailure are ignored; the SDK contacts its server and may fail.
        mainHandler.post(() -> {
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /** UNKNOWN before the first update, NOT_REQUIRED after it. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** True once an update has found that no consent is required. */
    public boolean canRequestAds() {
        return updated;
    }
}
