/*
 * Shows the ad card, requests a banner with the given AdRequest, and makes the ad view visible
 * when its listener reports a load.
 */
package com.fentalia.ui.screen.dashboard

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

internal fun HomeFragment.loadBannerAds(bannerAdReq: AdRequest) {
    binding?.cvAdView?.visibility = View.VISIBLE
    binding?.adView?.loadAd(bannerAdReq)
    binding?.adView?.adListener = object : AdListener() {
        override fun onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            binding?.adView?.visibility = View.VISIBLE
        }
    }
}
