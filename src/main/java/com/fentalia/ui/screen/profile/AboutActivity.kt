/*
 * Shows the installed app version and opens the terms or privacy page in WebViewLoadActivity. For
 * guest users it also requests a banner ad: the ad's card is shown at once, and the ad view only
 * after the ad has loaded. Back, whether from the system or from the arrow, closes the screen with
 * a reverse slide.
 */
package com.fentalia.ui.screen.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivityAboutBinding
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.base.BaseActivityAnd15

/**
 * About screen opened from the profile: the app version and the terms and privacy pages. Guests
 * also get a banner, shown once it has loaded.
 */
class AboutActivity : BaseActivityAnd15(), View.OnClickListener {
    lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        // init needs the binding from setContentView; the listeners are added after it.
        init()
        addListener()
    }

    private fun init() {
        // The version comes from the installed package; BuildConfig holds none.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        // The version is put into the app_version_display string resource as its format argument.
        binding.tvAppVersion.text = getString(R.string.app_version_display, versionName)

        // Only guest users get an ad; signed-in users have the whole card hidden.
        if (PreferenceManager(this).isGuestMode) {
            binding.cvAdView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            binding.adView.loadAd(adRequest)
            // The ad view stays hidden until onAdLoaded, so a failed load shows no empty ad space.
            binding.adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adView.visibility = View.VISIBLE
                }
            }
        } else {
            binding.cvAdView.visibility = View.GONE
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedClick()
            }
        })
        binding.ivBack.setOnClickListener(this)
        binding.cvTermsCondition.setOnClickListener(this)
        binding.cvPrivacyPolicy.setOnClickListener(this)
    }

    /**
     * The system back and the back arrow share this, so both animate the same way.
     */
    fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Views are compared by identity; a null or other view does nothing.
     */
    override fun onClick(view: View?) {
        if (view === binding.ivBack) {
            onBackPressedClick()
        } else if (view === binding.cvTermsCondition) {
            // The page key is passed unchanged as the "webViewLoad" extra.
            openPage("termsAndCondition")
        } else if (view === binding.cvPrivacyPolicy) {
            openPage("privacyPolicy")
        }
    }

    /**
     * WebViewLoadActivity picks the page and its title from the "webViewLoad" extra.
     */
    private fun openPage(page: String) {
        val intent = Intent(this, WebViewLoadActivity::class.java)
        intent.putExtra("webViewLoad", page)
        startActivity(intent)
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }
}
