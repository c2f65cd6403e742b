// Stand-in for the reCAPTCHA Android SDK (com.google.android.recaptcha, not served): the user
// action a token is asked for.
package com.google.android.recaptcha

/**
 * No custom(), which the SDK offers for other actions.
 */
class RecaptchaAction private constructor(val action: String) {
    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")

        @JvmField
        val SIGNUP = RecaptchaAction("signup")
    }
}
