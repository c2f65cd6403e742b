// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served):
// the banner view. An ad service is not rebuilt: the view shows nothing, and loadAd reports a
// loaded ad to the listener set at that time, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls the listener's onAdLoaded on the main looper; a listener set after this call still gets it. */
    public void loadAd(AdRequest request) {
        // The SDK's loadAd throws IllegalStateException when the ad size or ad unit ID is not set;
        // this stub makes no such check.
        mainHandler.post(() -> {
            AdListener listener = adListener;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
