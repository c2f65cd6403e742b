// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform, not
// served): holds the listener told when the consent form is done.
package com.google.android.ump;

/**
 * Lacks the SDK interface's show method.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown or was not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
