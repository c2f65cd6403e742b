/*
 * Shows a single web page or bundled asset page, chosen by the "webViewLoad" intent extra, under a
 * matching title. onCreate inflates the layout and then runs init, which picks the title and URL,
 * before addListener sets up back handling and the WebViewClient. The content stays hidden until a
 * page finishes loading. System back, the back icon and the timed close after password-reset
 * validation all end in onBackPressedClick.
 */
package com.fentalia.ui.screen.account

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback

import com.fentalia.R
import com.fentalia.databinding.ActivityWebviewLoadBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.util.constant.AppURL

class WebViewLoadActivity : BaseActivityAnd15() {
    lateinit var binding : ActivityWebviewLoadBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewLoadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        init()
        addListener()
    }

    private fun init (){
        // If the extra is missing, null or matches none of the six keys below, nothing loads and
        // the layout's default title stays. Exceptions thrown while resolving or loading are only
        // printed.
        if (intent.hasExtra("webViewLoad") && intent.getStringExtra("webViewLoad")!=null) {
            try {
                if (intent.getStringExtra("webViewLoad").toString()=="forgotPassword") {
                    binding.tvTitle.text = resources.getString(R.string.forgott_password)
                    // Remote addresses pass through AppURL.resolve, while the two asset pages load
                    // as written.
                    binding.webView.loadUrl(AppURL.resolve("https://www.provider.example/dashboard/pwreset.php"))
                }
                else if (intent.getStringExtra("webViewLoad").toString()=="support") {
                    binding.tvTitle.text = resources.getString(R.string.support)
                    binding.webView.loadUrl(AppURL.resolve("https://www.provider.example/dashboard/supporttickets.php"))
                }
                else if (intent.getStringExtra("webViewLoad").toString()=="mockInstruction") {
                    binding.tvTitle.text = resources.getString(R.string.dialog_instruction)
                    binding.webView.loadUrl("file:///android_asset/mock.html")
                }

                else if (intent.getStringExtra("webViewLoad").toString()=="termsAndCondition") {
                    binding.tvTitle.text = resources.getString(R.string.terms_and_conditions)
                    binding.webView.loadUrl(AppURL.resolve("https://www.provider.example/terms-of-service/"))
                }

                else if (intent.getStringExtra("webViewLoad").toString()=="privacyPolicy") {
                    binding.tvTitle.text = resources.getString(R.string.privacy_policy)
                    binding.webView.loadUrl(AppURL.resolve("https://www.provider.example/privacy-policy/"))
                }

                else if (intent.getStringExtra("webViewLoad").toString()=="killSwitchInfo") {
                    binding.tvTitle.text = resources.getString(R.string.android_native_kill_switch)
                    binding.webView.loadUrl("file:///android_asset/kill_switch.html")
                }

            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private fun addListener(){
        // The callback is registered with this activity as its lifecycle owner, so system back
        // gets the same exit animation as the back icon.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedClick()
            }
        })

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Show page content when page finishes load
                if (url == AppURL.resolve("https://www.provider.example/dashboard/index.php?rp=/password/reset/email/validate")) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        onBackPressedClick()
                    }, resources.getInteger(R.integer.forgot_duration).toLong())
                }
                // These steps run after every finished load, so each new page also scrolls back to
                // the top.
                binding.webView.visibility = View.VISIBLE
                binding.progressAnimation.visibility = View.GONE
                binding.tvTitle.visibility = View.VISIBLE
                binding.ivBack.visibility = View.VISIBLE
                binding.webView.scrollTo(0, 0)
            }
        }
        binding.ivBack.setOnClickListener {
            onBackPressedClick()
        }
    }
    fun onBackPressedClick(){
        finish()
        // This is called right after finish so the closing activity uses these slide animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
