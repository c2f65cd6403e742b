// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform, not
// served): the error type of the consent callbacks. The stand-in never fails, so none is made.
package com.google.android.ump;

/**
 * Lacks the SDK's error code and message.
 */
public final class FormError {
    private FormError() {
    }
}
