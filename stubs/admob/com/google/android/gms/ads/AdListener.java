// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served):
// the callbacks of an AdView; only the one the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called on the main thread once the view's ad has loaded. */
    public void onAdLoaded() {
    }
}
