// Stand-in for the reCAPTCHA Android SDK (com.google.android.recaptcha, not served): a sign-in
// check service is not rebuilt. getClient hands out a client whose tokens the project's
// replacement back-end accepts (any rtoken starting with "recaptcha-").
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    /** A client for the site key; fails only for a blank key. The timeout is not used. */
    suspend fun getClient(
        application: Application,
        siteKey: String,
        timeout: Long = 10000L,
    ): Result<RecaptchaClient> =
        if (siteKey.isBlank()) Result.failure(IllegalArgumentException("reCAPTCHA site key is blank"))
        else Result.success(TokenClient())
}
