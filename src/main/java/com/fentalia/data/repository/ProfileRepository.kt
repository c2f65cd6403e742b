/*
 * Each Retrofit operation builds its fields with session, adds its own and passes them to post.
 * post checks the network, reports InProgress, logs a masked copy, makes the call and maps the
 * JSON envelope to one APIResult. Logout and account deletion give logoutClear as the success
 * step; the others give an empty one. The verification resend uses its own Volley queue and maps
 * the answer much the same way. The only state is the PreferenceManager, the APIManager and an
 * AccountRepository used for clearing and for the forced logout.
 */
package com.fentalia.data.repository

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.fentalia.R
import com.fentalia.data.entity.APIResponse
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.data.enum_.HTTPCode
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.remote.APIManager
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

import org.json.JSONObject

import retrofit2.Response

/**
 * Profile operations against the server (logout, account deletion, password change, plan and
 * in-app cancellation, in-app order, verification e-mail). Each one reports through the listener
 * as AccountRepository does: a network-less call gets one NETWORK_ERROR Failure and no InProgress;
 * otherwise InProgress comes first, followed by one Success or Failure, except on "Authorization
 * failed", which logs the user out instead (AccountRepository.moveLogout).
 */
class ProfileRepository(val context: Context) {

    private var preferenceManager = PreferenceManager(context)
    /**
     * Built with the default, so OkHttp may retry these calls after a connection failure.
     */
    private var api = APIManager(context)
    /**
     * Does the session clear and the forced logout on "Authorization failed".
     */
    private val accountRepository = AccountRepository(context)

    /**
     * These getters read the preferences on each access rather than caching.
     */
    val email: String
        get() = preferenceManager.email

    val firstName: String
        get() = preferenceManager.firstName

    val lastName: String
        get() = preferenceManager.lastName

    val packageName: String
        get() = preferenceManager.packageName

    /**
     * Clears the session while keeping device and guest settings, as a logout does.
     */
    fun logoutClear(): Boolean {
        return accountRepository.logoutClear()
    }

    /**
     * Signs this device out on the server. Success also clears the stored session.
     */
    suspend fun logout(listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_logout_client")
        // Adds the stored device id and device token to the signed-in fields.
        paramsObj["deviceid"] = preferenceManager.deviceID
        paramsObj["device_token"] = preferenceManager.deviceToken
        // logoutClear runs only on success, so a failed logout keeps the local session.
        post("logout", paramsObj, { api.logout(it) }, listener) { logoutClear() }
    }

    /**
     * Deletes the account of the given e-mail. Success also clears the stored session.
     */
    suspend fun deleteAccount(email: String, listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_delete_client")
        // Overwrites the stored email that session put in, so the account named by the argument is
        // the one sent.
        paramsObj["email"] = email
        post("deleteAccount", paramsObj, { api.deleteAccount(it) }, listener) { logoutClear() }
    }

    suspend fun resetPassword(currentPsw: String, newPsw: String, listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_change_password")
        paramsObj["current_password"] = currentPsw
        paramsObj["new_password"] = newPsw
        // The passwords go out as given; post masks them only in the log.
        post("resetPassword", paramsObj, { api.resetPassword(it) }, listener) {}
    }

    /**
     * type is the cancellation type as shown (R.string.cancel_plan_immediate or
     * R.string.cancel_plan_end_off_billing).
     */
    suspend fun cancelPlanApi(type: String, listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_cancel_plan")
        // The type string is sent exactly as passed.
        paramsObj["type"] = type
        post("cancelPlan", paramsObj, { api.cancelPlan(it) }, listener) {}
    }

    suspend fun createOrderWithAndroidInAppApi(purchaseToken: String, listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_inapp_order")
        paramsObj["purchase_token"] = purchaseToken
        post("inAppOrder", paramsObj, { api.createOrderWithAndroidInApp(it) }, listener) {}
    }

    suspend fun cancelAndroidPlanIAPApi(listener: (APIResult<*>) -> Unit) {
        val paramsObj = session(context, "vpn_inapp_cancel")
        // Only the signed-in fields are sent.
        post("inAppCancel", paramsObj, { api.cancelAndroidPlanIAP(it) }, listener) {}
    }

    /**
     * Asks the server to send the verification e-mail again (Volley, as the refresh does).
     */
    fun resendEmailVerifiacationVolleyApi(listener: (APIResult<*>) -> Unit) {
        // Uses the same network check as post.
        if (Helper.isNetworkAvailable(context)) {
            listener.invoke(APIResult.InProgress)
            try {
                val stringRequest: StringRequest
                // A new queue is made for every call.
                val requestQueue: RequestQueue = Volley.newRequestQueue(context)
                // Sent to URL_API through ApiStringRequest instead of through api, with only the
                // signed-in fields.
                stringRequest = ApiStringRequest(URL_API, session(context, "vpn_resend_verification"),
                    com.android.volley.Response.Listener { response ->
                        val jsonObject = JSONObject(response.toString())
                        // Unlike post, success passes the server's message (empty when absent, by
                        // optString) instead of the success text. "Authorization failed" logs out
                        // and reports nothing more.
                        if (jsonObject.has("result")) {
                            if (jsonObject.getString("result") == context.resources.getString(R.string.success)) {
                                listener.invoke(APIResult.Success(arrayOf<String>(), jsonObject.optString("message")))
                            } else if (jsonObject.has("message")) {
                                if (jsonObject.getString("message") == context.resources.getString(R.string.authorization_failed)) {
                                    accountRepository.moveLogout()
                                } else {
                                    listener.invoke(
                                        APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObject.getString("message"))
                                    )
                                }
                            } else {
                                listener.invoke(
                                    APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg))
                                )
                            }
                        } else {
                            listener.invoke(
                                APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg))
                            )
                        }
                    }, com.android.volley.Response.ErrorListener {
                        // Volley calls this for any transport error or non-2xx status, and all of
                        // them give the generic text.
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg))
                        )
                    })
                requestQueue.add(stringRequest)
            } catch (e: Exception) {
                // Covers building and queuing the request only; the listeners above run later,
                // outside this try.
                e.printStackTrace()
                listener.invoke(
                    APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg))
                )
            }
        } else {
            listener.invoke(
                APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg))
            )
        }
    }

    /**
     * One Retrofit call with the envelope of AccountRepository: success needs HTTP 200 and
     * "result" equal to R.string.success; onSuccess runs before the listener hears of it.
     */
    private suspend fun post(
        call: String,
        paramsObj: HashMap<String, String>,
        request: suspend (HashMap<String, String>) -> Response<JsonElement>,
        listener: (APIResult<*>) -> Unit,
        onSuccess: () -> Unit
    ) {
        // Checked before anything else, so when offline nothing is logged or sent.
        if (!Helper.isNetworkAvailable(context)) {
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NETWORK_ERROR,
                    context.getString(R.string.network_error_msg)
                )
            )
            return
        }
        listener.invoke(APIResult.InProgress)
        // The auth token and passwords are masked before the parameters are logged
        Utilities.logParams(call, HashMap(paramsObj).apply {
            // Only the logged copy is masked; paramsObj keeps the real values for the request.
            for (key in listOf("auth_token", "current_password", "new_password")) if (containsKey(key)) this[key] = "***"
        })
        var response: Response<JsonElement>?
        try {
            // A thrown call, such as no connection, a timeout or a body that is not JSON, becomes
            // null and ends in the generic error.
            response = request(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }
        // isSuccessful accepts any 2xx; of those, only 200 can lead to success below.
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    // Parsed first, only for its message, which the two fallbacks below report.
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    // A 2xx other than 200, e.g. 201, skips the result check and reports the
                    // envelope's message.
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        // Traces: a result equal to R.string.success runs onSuccess, then reports
                        // Success. Another result with a message reports that message, or logs out
                        // when it is R.string.authorization_failed. Another result with no message
                        // reports the generic text.
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(R.string.success)) {
                                // onSuccess runs first, so the session is already cleared when a
                                // logout listener hears of success.
                                onSuccess()
                                listener.invoke(
                                    APIResult.Success(
                                        arrayOf<String>(),
                                        context.resources.getString(R.string.success)
                                    )
                                )
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                if (jsonObject.get("message").asString == context.resources.getString(R.string.authorization_failed)) {
                                    accountRepository.moveLogout()
                                } else {
                                    listener.invoke(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,
                                            jsonObject.get("message").asString
                                        )
                                    )
                                }
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
                                    )
                                )
                            }
                        } else {
                            // A 200 without a usable result reports the parsed envelope's message.
                            listener.invoke(APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message))
                        }
                    } else {
                        listener.invoke(APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message))
                    }
                } else {
                    listener.invoke(
                        APIResult.Failure(
                            APIErrorCode.NO_RESPONSE,
                            context.getString(R.string.error_msg)
                        )
                    )
                }
            } else {
                listener.invoke(
                    APIResult.Failure(
                        APIErrorCode.NO_RESPONSE,
                        context.getString(R.string.error_msg)
                    )
                )
            }
        } else {
            // Reached when the call threw or the status was not 2xx.
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NO_RESPONSE,
                    context.getString(R.string.error_msg)
                )
            )
        }
    }

    companion object {
        /**
         * Used only by the Volley resend; the Retrofit calls take their base from APIManager.
         */
        private const val URL_API = "https://api2.vpnhome.example/?"
    }
}
