// Stand-in for the reCAPTCHA Android SDK (com.google.android.recaptcha, not served): the client
// that turns an action into a token; here the token is "recaptcha-<action>-<random UUID>".
package com.google.android.recaptcha

import java.util.UUID

interface RecaptchaClient {
    suspend fun execute(action: RecaptchaAction, timeout: Long = 10000L): Result<String>
}

internal class TokenClient : RecaptchaClient {
    /**
     * Ignores the timeout and always succeeds; the SDK's call can fail or time out.
     */
    override suspend fun execute(action: RecaptchaAction, timeout: Long): Result<String> =
        Result.success("recaptcha-" + action.action + "-" + UUID.randomUUID())
}
