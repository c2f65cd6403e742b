// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform, not
// served): the parameters of a consent info update, built with Builder().build().
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /**
     * Lacks the SDK Builder's setters.
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
