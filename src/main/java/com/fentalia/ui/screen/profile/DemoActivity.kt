/*
 * Shows a screen with one button that starts the Play in-app review flow, at most once per day.
 * The click checks a timestamp held in the activity. rateAppStart stamps it, requests review info
 * and, once that task completes, launches the flow with it. If the request failed, it shows a
 * fallback dialog instead. The timestamp lives only in this instance, so it starts at zero again
 * whenever the activity is recreated.
 */
package com.fentalia.ui.screen.profile

import android.os.Bundle
import android.text.format.DateUtils
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fentalia.databinding.ActivityDemoBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15

class DemoActivity : BaseActivityAnd15() {

    lateinit var binding: ActivityDemoBinding
    val TAG = "DemoActivity"
    /**
     * Zero means no request yet, so the first click always passes: 0 plus one day in milliseconds
     * is far below the current time.
     */
    var reviewTimeStamp: Long = 0
    lateinit var reviewManager: ReviewManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDemoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        reviewManager = ReviewManagerFactory.create(this)

        binding.btnReview.setOnClickListener {
            // Allow a new review request at most once per day
            if (reviewTimeStamp + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
                rateAppStart()
            } else {
                Toast.makeText(this, "not the right time ", Toast.LENGTH_SHORT).show()

            }
        }
    }

    fun showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Rate App")
            .setMessage("rate_app_message")
            .setPositiveButton("rate") { _, _ ->
            }
            .setNegativeButton("Not Now") { _, _ ->
            }
            .setNeutralButton("remind me later") { _, _ ->

            }
            .setOnDismissListener { dialogInterface -> }
            .show()
    }

    fun rateAppStart() {
        // The time is stamped before the request, so the day counts from the click even if the
        // request fails or no flow shows.
        reviewTimeStamp = System.currentTimeMillis()
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            try {
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    if (reviewInfo != null) {
                        val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                        flow.addOnCompleteListener { _ ->
                        }
                    }
                } else {
                    showRateAppFallbackDialog()
                }
            } catch (e: Exception) {
            }
        }
    }
}
