// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served):
// SDK start-up. There is no SDK to start, so this does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
