/*
 * Runs account tasks against a remote API and keeps the answers in PreferenceManager: sign-up,
 * device-token registration, login, account refresh, DNS update, IP location lookup and the plan
 * list. Suspend methods read a Retrofit Response<JsonElement> from APIManager, while the Volley
 * methods queue a StringRequest and answer later from its listener. Each network method reports
 * through a listener: a lone NETWORK_ERROR Failure when offline, otherwise InProgress followed by
 * Success or Failure, unless an authorization failure routes to moveLogout instead. Login and
 * refresh store session, port and DNS state, which checkPackageAllowOrNot turns into the connect
 * permission that the pass-through properties expose.
 */
package com.fentalia.data.repository

import android.content.Context
import android.content.Intent

import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResponse
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.LoginRes
import com.fentalia.data.entity.account.Plan
import com.fentalia.data.entity.account.PlanSlotDetail
import com.fentalia.data.entity.account.RemainingPort
import com.fentalia.data.entity.account.SignUp
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.payment.Pricing
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.data.enum_.HTTPCode
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.remote.APIManager
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.util.Log
import com.fentalia.util.Utilities
import com.fentalia.util.constant.Constant
import com.fentalia.util.helper.Helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

import kotlin.coroutines.CoroutineContext

/**
 * Built per context. The context supplies the string resources for every message and comparison,
 * the Volley queues, a fresh APIManager in two methods, and the LoginActivity start in moveLogout.
 * Server results are compared with localized string resources such as R.string.success, so those
 * resources must hold exactly the text the server sends.
 */
class AccountRepository(val context: Context) {

    /**
     * Single store shared by all methods of this instance. setGuestMode and resetGuestMode instead
     * build their own PreferenceManager from the context they are given.
     */
    private var preferenceManager = PreferenceManager(context)
    /**
     * Used by signup, saveDeviceTokenApi and loginRecaptcha. login and actReactFreeVpn each create
     * a local APIManager that shadows this field; actReactFreeVpn passes an extra false argument.
     */
    private var api = APIManager(context)
    /**
     * Parent of every launch started through scope: those in updateDNSApi, getIpApiVolley,
     * getPlanListApi and moveLogout. Cancelling it stops those blocks, but a Volley request that
     * is already in its queue is not tied to the job.
     */
    private val parentJob = Job()
    /**
     * Evaluates the coroutineContext getter once, while the instance is being built, so parentJob
     * must be declared above this line. The resulting scope shares parentJob with any later read
     * of coroutineContext.
     */
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Rebuilt on each read, but always from the same parentJob plus Dispatchers.Main, so launched
     * blocks run on the main thread.
     */
    val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    /**
     * Creates an account with the AddClient command. The outcome is delivered only through
     * listener: a NETWORK_ERROR Failure and nothing else when offline, otherwise InProgress
     * followed by one Success or Failure. A Success carries an empty String array and the
     * signup_success text. Nothing is stored in preferences.
     */
    suspend fun signup(signUp: SignUp, listener: (APIResult<*>) -> Unit) {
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
        // Keys are the server's field names. The password goes out as password2 here, while the
        // login methods send it as password.
        val paramsObj = HashMap<String, String>()
        paramsObj["command"] = "AddClient"
        paramsObj["firstname"] = signUp.firstName
        paramsObj["lastname"] = signUp.lastName
        paramsObj["email"] = signUp.email
        paramsObj["password2"] = signUp.password
        paramsObj["country"] = signUp.country
        // The password is masked before the parameters are logged
        Utilities.logParams("Signup", HashMap(paramsObj).apply { this["password2"] = "***" })
        // Any exception thrown by the call is swallowed and leaves response null, which ends in
        // the generic error_msg Failure at the bottom of the method.
        var response: Response<JsonElement>?
        try {
            response = api.signup(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }

        // isSuccessful accepts every 2xx status. The later comparison with HTTPCode.SUCCESS.code
        // narrows this, and any other 2xx status ends in a Failure carrying apiResponse.message.
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    // The whole body is also mapped onto APIResponse up front. Its message is used
                    // only when result is missing or JSON null, or when the status is not
                    // HTTPCode.SUCCESS.code.
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        // Result decision: a result equal to the success resource gives Success.
                        // Any other result gives a Failure with the server's message if one is
                        // present and non-null, otherwise the generic error_msg. Example:
                        // {"result":"taken","message":"Email exists"} yields Failure(NO_RESPONSE,
                        // "Email exists").
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(R.string.success)) {
                                listener.invoke(
                                    APIResult.Success(
                                        arrayOf<String>(),
                                        context.resources.getString(R.string.signup_success)
                                    )
                                )
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        jsonObject.get("message").asString
                                    )
                                )
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
                                    )
                                )
                            }
                        } else {
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    apiResponse.message
                                )
                            )
                        }
                    } else {
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message)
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
    }

    /**
     * Registers the stored device token for the stored email and auth token. The listener protocol
     * matches signup. The Success carries an empty array and the device_toke_save_success text.
     */
    suspend fun saveDeviceTokenApi(listener: (APIResult<*>) -> Unit) {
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
        val paramsObj = HashMap<String, String>()
        // All request values are read from preferences at call time, as last written by a login or
        // by the deviceToken setter.
        paramsObj["device_token"] = preferenceManager.deviceToken
        paramsObj["device_type"] = "Android"
        paramsObj["command"] = "save_device_token"
        paramsObj["deviceid"] = preferenceManager.deviceID
        paramsObj["email"] = preferenceManager.email
        paramsObj["auth_token"] = preferenceManager.authToken
        paramsObj["custom"] = "1"
        // The auth token is masked before the parameters are logged
        Utilities.logParams("POSTDEVICEID!!", HashMap(paramsObj).apply { this["auth_token"] = "***" })
        var response: Response<JsonElement>?
        try {
            response = api.saveDeviceToken(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }

        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                // Apart from the isDeviceTokenSent setter, this is the only place
                                // here that sets the flag to true. It happens before the listener
                                // runs, so a listener reading isDeviceTokenSent already sees true.
                                // Every Failure leaves the flag as it was.
                                preferenceManager.isDeviceTokenSent = true
                                listener.invoke(
                                    APIResult.Success(
                                        arrayOf<String>(),
                                        context.getString(R.string.device_toke_save_success)
                                    )
                                )
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        jsonObject.get("message").asString
                                    )
                                )
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
                                    )
                                )
                            }
                        } else {
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    apiResponse.message
                                )
                            )
                        }
                    } else {
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message)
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
    }

    /**
     * Signs in with email, password and the caller's rtoken, using the api field. On a success
     * result it copies the account fields from data into preferences, marks an IP type, sets the
     * VPN protocol and DNS, recomputes the connect permission and returns the LoginRes in the
     * Success. The handling after the request matches login, so a change to one usually belongs in
     * both.
     */
    suspend fun loginRecaptcha(email: String, password: String, rtoken: String, listener: (APIResult<*>) -> Unit) {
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
        val paramsObj = HashMap<String, String>()
        paramsObj["command"] = "vpn_signin_client"
        paramsObj["email"] = email
        paramsObj["password"] = password
        paramsObj["custom"] = "1"
        // deviceid and device_token come from preferences, so a token set through the deviceToken
        // setter is sent with the login.
        paramsObj["deviceid"] = preferenceManager.deviceID
        paramsObj["device_token"] = preferenceManager.deviceToken
        paramsObj["devicetype"] = "Android"
        paramsObj["rtoken"] = rtoken
        // The password is masked before the parameters are logged
        Utilities.logParams("login", HashMap(paramsObj).apply { this["password"] = "***" })
        var response: Response<JsonElement>?
        try {
            response = api.login(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }

        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                // When data is missing or JSON null, an empty LoginRes is returned
                                // and no preference is written. checkPackageAllowOrNot still runs,
                                // using whatever package and status were stored before.
                                var loginRes = LoginRes()
                                if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull) {
                                    loginRes = Gson().fromJson<LoginRes>(
                                        jsonObject.get("data").asJsonObject,
                                        object : TypeToken<LoginRes>() {}.type
                                    )
                                    // Overwrites the session. The auth token stored here is what
                                    // saveDeviceTokenApi and actReactFreeVpn later send, and
                                    // packageName and status feed checkPackageAllowOrNot below.
                                    preferenceManager.email = loginRes.email
                                    preferenceManager.firstName = loginRes.firstName
                                    preferenceManager.lastName = loginRes.lastName
                                    preferenceManager.emailVerified = loginRes.emailVerified
                                    preferenceManager.authToken = loginRes.authToken
                                    preferenceManager.packageName = loginRes.packageName
                                    preferenceManager.planStatus = loginRes.status
                                    preferenceManager.inAppAndroid = loginRes.inAppAndroid
                                    preferenceManager.nextDueDate = loginRes.nextDueDate
                                    preferenceManager.totalSlots = loginRes.totalSlots
                                    // Port selection. With a stored selectedPort, every entry
                                    // whose port equals it is marked. Without one, only the first
                                    // entry with a non-empty vpnusername is marked. Example: ports
                                    // 1, 2, 3 with usernames "", "u2", "u3" and no stored port
                                    // mark only port 2. Unlike refreshDataVolley, this branch does
                                    // not write the chosen port back to selectedPort.
                                    if (preferenceManager.selectedPort.length > 0) {
                                        loginRes.ipTypes?.let { ipTypeList ->
                                            for (ipType in ipTypeList) {
                                                if (ipType.port == preferenceManager.selectedPort.toInt()) {
                                                    ipType.isSelected = true
                                                }
                                            }
                                        }
                                    } else if (loginRes.ipTypes != null) {
                                        if (!loginRes.ipTypes.isNullOrEmpty()) {
                                            for (i in loginRes.ipTypes!!.indices) {
                                                if (loginRes.ipTypes!!.get(i).vpnusername.length > 0) {
                                                    loginRes.ipTypes!!.get(i).isSelected = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    when {
                                        // The "Free VPN" package always gets OPENVPN_TCP here,
                                        // replacing any stored protocol. Any other package keeps
                                        // its stored protocol and gets WIREGUARD only when none is
                                        // stored. refreshDataVolley differs by keeping a stored
                                        // protocol for the free package too.
                                        preferenceManager.packageName == "Free VPN" -> {
                                            preferenceManager.currentVpnProtocol = VPNProtocol.OPENVPN_TCP.value
                                        }
                                        preferenceManager.currentVpnProtocol.isEmpty() -> {
                                            preferenceManager.currentVpnProtocol = VPNProtocol.WIREGUARD.value
                                        }
                                    }
                                    // The full list is stored first. Then the first marked entry
                                    // in list order becomes the selected IP type, and its
                                    // dnsserver1, passed through Constant.getFinalDNSValue,
                                    // becomes the DNS value. If nothing was marked, the selected
                                    // IP type and DNS keep their previous values.
                                    val ipTypeList = loginRes.ipTypes
                                    if (ipTypeList != null) {
                                        preferenceManager.ipTypeInsert(ipTypeList)
                                        val ipTypesFinalList: MutableList<IpTypes> = ArrayList<IpTypes>()
                                        for (ipTypes in ipTypeList) {
                                            if (ipTypes.isSelected)
                                                ipTypesFinalList.add(ipTypes)
                                        }
                                        if (!ipTypesFinalList.isEmpty()) {
                                            preferenceManager.selectedIpTypeInsert(ipTypesFinalList.get(0))
                                            preferenceManager.currentDnsValue =
                                                    Constant.getFinalDNSValue(ipTypesFinalList.get(0).dnsserver1)
                                        }
                                    }
                                }
                                // Must follow the preference writes above, because it reads
                                // packageName and planStatus through this class's getters.
                                checkPackageAllowOrNot()
                                // The Success carries the LoginRes with the isSelected flags set
                                // above, or the empty one when data was absent.
                                listener.invoke(APIResult.Success(loginRes, context.resources.getString(R.string.login_success)))
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        jsonObject.get("message").asString
                                    )
                                )
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
                                    )
                                )
                            }
                        } else {
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    apiResponse.message
                                )
                            )
                        }
                    } else {
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message)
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
    }

    /**
     * Same request and response handling as loginRecaptcha, without the rtoken parameter and
     * logged under the POSTDEVICEID!! tag. It builds a new APIManager for the call instead of
     * using the field.
     */
    suspend fun login(email: String, password: String, listener: (APIResult<*>) -> Unit) {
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
        val paramsObj = HashMap<String, String>()
        paramsObj["command"] = "vpn_signin_client"
        paramsObj["email"] = email
        paramsObj["password"] = password
        paramsObj["custom"] = "1"
        paramsObj["deviceid"] = preferenceManager.deviceID
        paramsObj["device_token"] = preferenceManager.deviceToken
        paramsObj["devicetype"] = "Android"
        // The password is masked before the parameters are logged
        Utilities.logParams("POSTDEVICEID!!", HashMap(paramsObj).apply { this["password"] = "***" })
        var response: Response<JsonElement>?
        try {
            // This local value shadows the api field for the rest of the try block.
            val api = APIManager(context)
            response = api.login(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }

        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                // From here on the steps match loginRecaptcha: an empty LoginRes
                                // when data is absent, otherwise the session copy, port marking,
                                // protocol choice, IP type and DNS storage, then the permission
                                // check.
                                var loginRes = LoginRes()
                                if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull) {
                                    loginRes = Gson().fromJson<LoginRes>(
                                        jsonObject.get("data").asJsonObject,
                                        object : TypeToken<LoginRes>() {}.type
                                    )
                                    preferenceManager.email = loginRes.email
                                    preferenceManager.firstName = loginRes.firstName
                                    preferenceManager.lastName = loginRes.lastName
                                    preferenceManager.emailVerified = loginRes.emailVerified
                                    preferenceManager.authToken = loginRes.authToken
                                    preferenceManager.packageName = loginRes.packageName
                                    preferenceManager.planStatus = loginRes.status
                                    preferenceManager.inAppAndroid = loginRes.inAppAndroid
                                    preferenceManager.nextDueDate = loginRes.nextDueDate
                                    preferenceManager.totalSlots = loginRes.totalSlots
                                    if (preferenceManager.selectedPort.length > 0) {
                                        loginRes.ipTypes?.let { ipTypeList ->
                                            for (ipType in ipTypeList) {
                                                if (ipType.port == preferenceManager.selectedPort.toInt()) {
                                                    ipType.isSelected = true
                                                }
                                            }
                                        }
                                    } else if (loginRes.ipTypes != null) {
                                        if (!loginRes.ipTypes.isNullOrEmpty()) {
                                            for (i in loginRes.ipTypes!!.indices) {
                                                if (loginRes.ipTypes!!.get(i).vpnusername.length > 0) {
                                                    loginRes.ipTypes!!.get(i).isSelected = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    when {
                                        preferenceManager.packageName == "Free VPN" -> {
                                            preferenceManager.currentVpnProtocol =
                                                    VPNProtocol.OPENVPN_TCP.value
                                        }
                                        preferenceManager.currentVpnProtocol.isEmpty() -> {
                                            preferenceManager.currentVpnProtocol =
                                                    VPNProtocol.WIREGUARD.value
                                        }
                                    }
                                    val ipTypeList = loginRes.ipTypes
                                    if (ipTypeList != null) {
                                        preferenceManager.ipTypeInsert(ipTypeList)
                                        val ipTypesFinalList: MutableList<IpTypes> = ArrayList<IpTypes>()
                                        for (ipTypes in ipTypeList) {
                                            if (ipTypes.isSelected)
                                                ipTypesFinalList.add(ipTypes)
                                        }
                                        if (!ipTypesFinalList.isEmpty()) {
                                            preferenceManager.selectedIpTypeInsert(ipTypesFinalList.get(0))
                                            preferenceManager.currentDnsValue =
                                                    Constant.getFinalDNSValue(ipTypesFinalList.get(0).dnsserver1)
                                        }
                                    }
                                }
                                checkPackageAllowOrNot()
                                listener.invoke(APIResult.Success(loginRes, context.resources.getString(R.string.login_success)))
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        jsonObject.get("message").asString
                                    )
                                )
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
                                    )
                                )
                            }
                        } else {
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    apiResponse.message
                                )
                            )
                        }
                    } else {
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message)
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
    }

    /**
     * Reloads the account through a Volley request to URL_API and writes the answer into
     * preferences. Compared with login, it also stores upgradeUrl and the remaining IP updates,
     * writes back the chosen port, treats a dnsserver1 of "0" specially, and logs out on an
     * authorization failure. isFromSearch matters only in the default-DNS case, where it also
     * pushes the DNS to the server.
     */
    suspend fun refreshDataVolley(isFromSearch: Boolean = false, listener: (APIResult<*>) -> Unit) {
        if (Helper.isNetworkAvailable(context)) {
            listener.invoke(APIResult.InProgress)
            try {
                val stringRequest: StringRequest
                // A new RequestQueue is made for each call. Both listeners stop it as their first
                // step, so it serves only this one request.
                val requestQueue = Volley.newRequestQueue(context)
                // The request is only queued here and its result arrives later in the Volley
                // listener. This function therefore returns before any Success or Failure is
                // delivered, even though it is declared suspend. The queue is stopped once the
                // answer is in.
                stringRequest = RefreshDataVolleyStringReq(URL_API, this,
                    com.android.volley.Response.Listener { response ->
                        requestQueue.stop()
                        // toString on the received String leaves the text unchanged. The text is
                        // then parsed as one whole JSON object.
                        val responseText = response.toString()
                        // Anything thrown inside this listener is raised when Volley delivers the
                        // response, outside the surrounding try. A body that is not JSON is a
                        // Failure; a malformed data field is never turned into one.
                        val jsonObject = try {
                            JSONObject(responseText)
                        } catch (e: JSONException) {
                            listener.invoke(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                            return@Listener
                        }
                        StringBuilder().append(responseText)
                        // A body without result gives the generic Failure. A result equal to the
                        // success resource runs the update below, even when data is absent.
                        if (jsonObject.has("result")) {
                            if (jsonObject.getString("result") == context.resources.getString(R.string.success)) {
                                if (jsonObject.has("data")) {
                                    // Unlike login, firstName, lastName and authToken are not
                                    // touched here, so the token stored at login stays in use.
                                    val loginRes = Gson().fromJson<LoginRes>(
                                        jsonObject.getString("data"),
                                        object : TypeToken<LoginRes>() {
                                        }.type
                                    )
                                    preferenceManager.email = loginRes.email
                                    preferenceManager.emailVerified = loginRes.emailVerified
                                    preferenceManager.packageName = loginRes.packageName
                                    preferenceManager.planStatus = loginRes.status
                                    preferenceManager.inAppAndroid = loginRes.inAppAndroid
                                    preferenceManager.nextDueDate = loginRes.nextDueDate
                                    preferenceManager.totalSlots = loginRes.totalSlots
                                    preferenceManager.upgradeUrl = loginRes.upgradePackageLink

                                    // The protocol choice keeps any stored value. An empty
                                    // protocol becomes OPENVPN_TCP for the "Free VPN" package and
                                    // WIREGUARD for other packages, so a protocol the user chose
                                    // survives a refresh.
                                    when {
                                        preferenceManager.packageName == "Free VPN" -> {
                                            if (preferenceManager.currentVpnProtocol.isEmpty()) {
                                                preferenceManager.currentVpnProtocol =
                                                        VPNProtocol.OPENVPN_TCP.value
                                            }
                                        }
                                        preferenceManager.currentVpnProtocol.isEmpty() -> {
                                            preferenceManager.currentVpnProtocol =
                                                    VPNProtocol.WIREGUARD.value
                                        }
                                    }

                                    // remaining_ip_updates is an object keyed by slot number as a
                                    // string. Keys 1 to totalSlots are read in order; missing keys
                                    // are skipped and keys above totalSlots are ignored. Example:
                                    // totalSlots 3 with keys "1" and "3" stores two entries, with
                                    // port 1 and port 3. Without the field, the stored list is
                                    // left unchanged.
                                    val dataPair = jsonObject.getJSONObject("data")
                                    if (dataPair.has("remaining_ip_updates")) {
                                        val remainingPorts = dataPair.getJSONObject("remaining_ip_updates")
                                        val remainingPortList: ArrayList<RemainingPort> = java.util.ArrayList()
                                        for (i in 1 until loginRes.totalSlots + 1) {
                                            if (remainingPorts.has(i.toString())) {
                                                val remainingPort = Gson().fromJson(
                                                    remainingPorts.getString(i.toString()),
                                                    object : TypeToken<RemainingPort>() {}.type
                                                ) as RemainingPort
                                                // The slot key becomes the port, replacing any port
                                                // value parsed from the JSON.
                                                remainingPort.port = i
                                                remainingPortList.add(remainingPort)
                                            }
                                        }
                                        preferenceManager.remainingPortInsert(remainingPortList)
                                    }
                                    // isBlank also rejects a whitespace-only stored port, which
                                    // then falls into the first-username branch.
                                    if (preferenceManager.selectedPort.length > 0 && !preferenceManager.selectedPort.isBlank()) {
                                        loginRes.ipTypes?.let { ipTypeList ->
                                            for (ipType in ipTypeList) {
                                                if (ipType.port == preferenceManager.selectedPort.toInt()) {
                                                    ipType.isSelected = true
                                                }
                                            }
                                        }
                                    } else if (loginRes.ipTypes != null) {
                                        // With no stored port, the first entry that has a
                                        // vpnusername is marked and its port is saved to
                                        // selectedPort. The next login or refresh therefore takes
                                        // the stored-port branch.
                                        if (!loginRes.ipTypes.isNullOrEmpty()) {
                                            for (i in 0 until (loginRes.ipTypes?.size ?: 0)) {
                                                if (loginRes.ipTypes!!.get(i).vpnusername.length > 0) {
                                                    loginRes.ipTypes!!.get(i).isSelected = true
                                                    preferenceManager.selectedPort = loginRes.ipTypes!!.get(i).port.toString()
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    val ipTypeList = loginRes.ipTypes
                                    if (ipTypeList != null) {
                                        preferenceManager.ipTypeInsert(ipTypeList)
                                        val ipTypesFinalList: MutableList<IpTypes> = ArrayList<IpTypes>()
                                        for (ipTypes in ipTypeList) {
                                            if (ipTypes.isSelected)
                                                ipTypesFinalList.add(ipTypes)
                                        }
                                        if (!ipTypesFinalList.isEmpty()) {
                                            preferenceManager.selectedIpTypeInsert(ipTypesFinalList.get(0))

                                            // For the first marked entry, a dnsserver1 of "0"
                                            // defers to user features. Smart Streamer with a
                                            // non-empty smart value wins; otherwise parental
                                            // control with a non-empty secure value; otherwise the
                                            // default from Constant.getFinalDNSValue. If Smart
                                            // Streamer is on but its value is empty, the DNS stays
                                            // unchanged and parental control is not checked. Any
                                            // other dnsserver1 is used directly, ignoring both
                                            // toggles.
                                            if (ipTypesFinalList.get(0).dnsserver1 == "0") {
                                                if (preferenceManager.isSmartStreamerOn) {
                                                    if (preferenceManager.smartDnsValue.length > 0) {
                                                        preferenceManager.currentDnsValue = preferenceManager.smartDnsValue
                                                        preferenceManager.currentDnsServer = "Smart DNS"
                                                    }
                                                } else if (preferenceManager.isParentalControlOn) {
                                                    if (preferenceManager.secureDnsValue.length > 0) {
                                                        preferenceManager.currentDnsValue = preferenceManager.secureDnsValue
                                                        preferenceManager.currentDnsServer = "Secure DNS"
                                                    }
                                                } else {
                                                    preferenceManager.currentDnsValue =
                                                            Constant.getFinalDNSValue(ipTypesFinalList.get(0).dnsserver1)

                                                    if (isFromSearch) {
                                                        // Runs only on the default path and only when
                                                        // isFromSearch is true. updateDNSApi returns at once
                                                        // and reports to a RefreshDnsCallback, so its result
                                                        // never changes this refresh's Success.
                                                        updateDNSApi(
                                                            preferenceManager.currentDnsValue, "1",
                                                            RefreshDnsCallback(this)
                                                        )
                                                    }
                                                }
                                            } else {
                                                preferenceManager.currentDnsValue =
                                                        Constant.getFinalDNSValue(ipTypesFinalList.get(0).dnsserver1)
                                            }
                                        }
                                    }

                                }
                                // The same rules as checkPackageAllowOrNot, written inline. They
                                // read packageName and planStatus through the getters after the
                                // writes above, and they run even when data was absent.
                                if (packageName == context.resources.getString(R.string.free_vpn)
                                    && planStatus == context.resources.getString(
                                        R.string.suspended_status
                                    )
                                ) {
                                    preferenceManager.isConnectAllow = false
                                    preferenceManager.msgNotAllow = "Daily Bandwidth Limit Exceeded"
                                } else if (planStatus != context.resources.getString(R.string.active)) {
                                    preferenceManager.isConnectAllow = false
                                    preferenceManager.msgNotAllow = "No Active Subscriptions."
                                } else {
                                    preferenceManager.isConnectAllow = true
                                    preferenceManager.msgNotAllow = ""
                                }

                                // The Success carries an empty array and the success text. Callers
                                // read the updated values from preferences.
                                listener.invoke(APIResult.Success(arrayOf<String>(), context.resources.getString(R.string.success)))
                            } else if (jsonObject.has("message")) {
                                // An authorization_failed message calls moveLogout instead of the
                                // listener. In that case, after InProgress the caller gets no
                                // Success or Failure.
                                if (jsonObject.getString("message") == context.resources.getString(R.string.authorization_failed)) {
                                    moveLogout()
                                } else {
                                    listener.invoke(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,
                                            jsonObject.getString("message")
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
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    context.resources.getString(R.string.error_msg)
                                )
                            )
                        }
                    }, com.android.volley.Response.ErrorListener {
                        // Volley calls this on a network or HTTP error. The queue is stopped and
                        // the generic Failure is reported.
                        requestQueue.stop()
                        listener.invoke(
                            APIResult.Failure(
                                APIErrorCode.NO_RESPONSE,
                                context.resources.getString(R.string.error_msg)
                            )
                        )
                    })
                // Adding the request starts it, and the function returns right after.
                requestQueue?.add(stringRequest)
            } catch (e: Exception) {
                // Catches only failures while the queue or request is being built, not those
                // raised later inside the response listener.
                e.printStackTrace()
                listener.invoke(
                    APIResult.Failure(
                        APIErrorCode.NO_RESPONSE,
                        context.resources.getString(R.string.error_msg)
                    )
                )
            }
        } else {
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NETWORK_ERROR,
                    context.getString(R.string.network_error_msg)
                )
            )
        }
    }

    /**
     * Sends new DNS settings with a Volley request to URL_API_DNS. dnsserver1 and dnstunnel are
     * passed to UpdateDnsStringReq unchanged; refreshDataVolley passes "1" as dnstunnel. The
     * function is not suspend: InProgress is reported at once, the request is built inside a
     * coroutine on scope, and the final result arrives after the function returns.
     */
    fun updateDNSApi(
        dnsserver1: String,
        dnstunnel: String,
        listener: (APIResult<*>) -> Unit
    ) {
        if (Helper.isNetworkAvailable(context)) {
            listener.invoke(APIResult.InProgress)
            // The launch runs on the Main dispatcher from coroutineContext. The block only builds
            // and queues the request.
            scope.launch {
                try {
                    val stringRequest: StringRequest
                    val requestQueue: RequestQueue = Volley.newRequestQueue(context)
                    stringRequest = UpdateDnsStringReq(URL_API_DNS, dnsserver1, dnstunnel,
                        this@AccountRepository, com.android.volley.Response.Listener { response ->
                            requestQueue.stop()
                            val responseText = response.toString()
                            val jsonObject = JSONObject(responseText)

                            // Result decision as elsewhere: the success resource gives Success
                            // with the success text. Other results give the server message or the
                            // generic error_msg, and a missing result field gives error_msg. No
                            // preference is written here.
                            if (jsonObject.has("result")) {
                                if (jsonObject.getString("result") == context.resources.getString(
                                        R.string.success
                                    )
                                ) {
                                    listener.invoke(
                                        APIResult.Success(
                                            arrayOf<String>(),
                                            context.resources.getString(R.string.success)
                                        )
                                    )
                                } else if (jsonObject.has("message")) {
                                    listener.invoke(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,
                                            jsonObject.getString("message")
                                        )
                                    )
                                } else {
                                    listener.invoke(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,
                                            context.resources.getString(R.string.error_msg)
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
                        }, com.android.volley.Response.ErrorListener {
                            requestQueue.stop()
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    context.resources.getString(R.string.error_msg)
                                )
                            )
                        })
                    requestQueue.add(stringRequest)
                } catch (e: Exception) {
                    // Reports a Failure if building the queue or request throws. Errors after
                    // queuing reach the ErrorListener instead.
                    e.printStackTrace()
                    listener.invoke(
                        APIResult.Failure(
                            APIErrorCode.NO_RESPONSE,
                            context.resources.getString(R.string.error_msg)
                        )
                    )
                }
            }
        } else {
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NETWORK_ERROR,
                    context.getString(R.string.network_error_msg)
                )
            )
        }
    }

    /**
     * Looks up location data for ip with a Volley request to URL_API, launched on scope. The
     * parsed CurrentLatLong gets ip written into it, is stored as currentLatLong, and is returned
     * in the Success.
     */
    fun getIpApiVolley(ip: String, listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener.invoke(APIResult.InProgress)
            scope.launch {
                val stringRequest: StringRequest
                val requestQueue: RequestQueue = Volley.newRequestQueue(context)
                stringRequest = GetIpStringReq(URL_API,ip,
                    com.android.volley.Response.Listener { response ->
                        val responseText = response.toString()
                        // An empty body is a Failure. Any non-empty text is handed to Gson as a
                        // CurrentLatLong.
                        if (responseText.length > 0) {
                            val latLong = Gson().fromJson<CurrentLatLong>(responseText, object : TypeToken<CurrentLatLong?>() {}.type)
                            // The ip field is taken from the argument, replacing whatever the
                            // response held.
                            latLong.ip = ip
                            // offlineLatLong is updated only while none of OpenVPN, WireGuard or
                            // Awg reports a connection, so it keeps the location seen without a
                            // tunnel. currentLatLong is updated every time.
                            if (!preferenceManager.isOpenVPNConnected
                                && !preferenceManager.isWireGuardConnected
                                && !preferenceManager.isAwgConnected)
                                preferenceManager.offlineLatLong = latLong
                            preferenceManager.currentLatLong = latLong
                            listener.invoke(APIResult.Success(latLong,context.resources.getString(R.string.success)))
                        } else {
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    context.resources.getString(R.string.error_msg)
                                )
                            )
                        }
                    }, com.android.volley.Response.ErrorListener {
                        listener.invoke(
                            APIResult.Failure(
                                APIErrorCode.NO_RESPONSE,
                                context.resources.getString(R.string.error_msg)
                            )
                        )
                    })
                requestQueue.add(stringRequest)
            }
        } else {
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NETWORK_ERROR,
                    context.getString(R.string.network_error_msg)
                )
            )
        }
    }

    /**
     * Fetches the product list with a Volley request launched on scope and turns each product into
     * a Plan. The Success carries the list and an empty message; the list is empty when products
     * or product is missing. Nothing is stored in preferences.
     */
    fun getPlanListApi(listener: (APIResult<*>) -> Unit) {
        if (Helper.isNetworkAvailable(context)) {
            listener.invoke(APIResult.InProgress)
            scope.launch {
                val stringRequest: StringRequest
                val requestQueue: RequestQueue = Volley.newRequestQueue(context)
                stringRequest = GetPlanListStringReq(URL_API,
                    com.android.volley.Response.Listener { response ->
                        val responseText = response.toString()
                        val jsonObject = JSONObject(responseText)
                        if (jsonObject.has("result")) {
                            if (jsonObject.getString("result") == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                val planList = ArrayList<Plan>()
                                var plan: Plan
                                if (jsonObject.has("products")) {
                                    val products = jsonObject.getJSONObject("products")
                                    if (products.has("product")) {
                                        val productArray = products.getJSONArray("product")
                                        // Every product is read, in array order.
                                        for (k in 0 until productArray.length()) {
                                            // A new Plan is made for each product. Fields whose
                                            // keys are absent keep Plan's defaults.
                                            val product = productArray.getJSONObject(k)
                                            plan = Plan()
                                            if (product.has("name")) {
                                                val planTitle = product.getString("name")
                                                plan.planTitle = planTitle
                                            }
                                            if (product.has("pricing")) {
                                                val pricingObj = product.getJSONObject("pricing")
                                                // Only the USD entry of pricing is read, and Gson
                                                // maps it onto Pricing.
                                                if (pricingObj.has("USD")) {
                                                    val pricing = Gson().fromJson<Pricing>(
                                                        pricingObj.getString("USD"),
                                                        object : TypeToken<Pricing>() {}.type
                                                    )
                                                    plan.pricing = pricing
                                                }
                                            }
                                            if (product.has("configoptions")) {
                                                val configOptionObj =
                                                    product.getJSONObject("configoptions")
                                                val configOptionArray =
                                                    configOptionObj.getJSONArray("configoption")
                                                // Only the first configoption is used. Its
                                                // options.option array holds the slot choices.
                                                val configOption =
                                                    configOptionArray.getJSONObject(0)
                                                if (configOption.has("options")) {
                                                    val slotObj: JSONObject =
                                                        configOption.getJSONObject("options")
                                                    if (slotObj.has("option")) {
                                                        val slotArray = slotObj.getJSONArray("option")
                                                        var slotDetail: PlanSlotDetail
                                                        val planSlotList: ArrayList<PlanSlotDetail> =
                                                            java.util.ArrayList<PlanSlotDetail>()

                                                        for (m in 0 until slotArray.length()) {
                                                            val slot = slotArray.getJSONObject(m)
                                                            val slotName = slot.optString("name", "")

                                                            // An exact-match allowlist. A missing name becomes
                                                            // "" and is dropped. Example: "3 Slots" is kept,
                                                            // while "2 Slots" and "3 slots" are dropped.
                                                            val allowedSlots = listOf("1 Slot", "1 Slots", "3 Slot", "3 Slots", "5 Slot", "5 Slots", "10 Slot", "10 Slots")
                                                            if (slotName in allowedSlots) {
                                                                slotDetail = PlanSlotDetail()
                                                                if (slot.has("name")) {
                                                                    slotDetail.slotName = slot.getString("name")
                                                                }
                                                                if (slot.has("id")) {
                                                                    val slotId = slot.getInt("id")
                                                                    slotDetail.slotId = slotId
                                                                }
                                                                if (slot.has("pricing")) {
                                                                    val slotPricing =
                                                                            slot.getJSONObject("pricing")
                                                                    if (slotPricing.has("USD")) {
                                                                        val pricing = Gson().fromJson(
                                                                                slotPricing.getString("USD"),
                                                                                object : TypeToken<Pricing>() {}.type
                                                                        ) as Pricing
                                                                        slotDetail.pricing = pricing
                                                                    }
                                                                }

                                                                planSlotList.add(slotDetail)

                                                                // Assigned on each kept slot, always with the same
                                                                // list object, so the plan ends up with every kept
                                                                // slot. When configoption has no id, or no slot
                                                                // passes the filter, planSlotList and configId keep
                                                                // their defaults.
                                                                if (configOption.has("id")) {
                                                                    plan.planSlotList = planSlotList
                                                                    plan.configId = configOption.getInt("id")
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            // Entered when either key exists, and then both pid
                                            // and description are read.
                                            if (product.has("description") || product.has("pid")) {
                                                plan.pid = product.getInt("pid")
                                                val planDesc =
                                                    product.getString("description")
                                                plan.description = planDesc
                                            }
                                            // Every product is added, whatever fields it had.
                                            planList.add(plan)
                                        }
                                    }
                                }
                                listener.invoke(APIResult.Success(planList, ""))
                            } else if (jsonObject.has("message")) {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        jsonObject.getString("message")
                                    )
                                )
                            } else {
                                listener.invoke(
                                    APIResult.Failure(
                                        APIErrorCode.NO_RESPONSE,
                                        context.resources.getString(R.string.error_msg)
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
                    }, com.android.volley.Response.ErrorListener {
                        listener.invoke(
                            APIResult.Failure(
                                APIErrorCode.NO_RESPONSE,
                                context.resources.getString(R.string.error_msg)
                            )
                        )
                    })
                requestQueue.add(stringRequest)
            }
        } else {
            listener.invoke(
                APIResult.Failure(
                    APIErrorCode.NETWORK_ERROR,
                    context.getString(R.string.network_error_msg)
                )
            )
        }
    }

    /**
     * Sends the given command with the stored email and auth token. The listener protocol matches
     * signup, except that an authorization_failed message calls moveLogout and the listener gets
     * nothing after InProgress. A Success carries an empty array and the success text.
     */
    suspend fun actReactFreeVpn(command: String, listener: (APIResult<*>) -> Unit) {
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
        val paramsObj = HashMap<String, String>()
        paramsObj["command"] = command
        paramsObj["email"] = preferenceManager.email
        paramsObj["auth_token"] = preferenceManager.authToken
        paramsObj["custom"] = "1"
        // The auth token is masked before the parameters are logged
        Utilities.logParams("actReactFreeVPN", HashMap(paramsObj).apply { this["auth_token"] = "***" })
        var response: Response<JsonElement>?
        try {
            // A separate APIManager built with a second argument of false, not the api field.
            val api = APIManager(context, false)
            response = api.actReactFreeVpn(paramsObj)
        } catch (e: java.lang.Exception) {
            response = null
        }
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                val jsonObject = responseBody.asJsonObject
                if (jsonObject != null) {
                    val apiResponse =
                        Gson().fromJson<APIResponse>(
                            jsonObject,
                            object : TypeToken<APIResponse>() {}.type
                        )
                    if (response.code() == HTTPCode.SUCCESS.code) {
                        if (jsonObject.has("result") && !jsonObject.get("result").isJsonNull) {
                            if (jsonObject.get("result").asString == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                listener.invoke(
                                    APIResult.Success(
                                        arrayOf<String>(),
                                        context.resources.getString(R.string.success)
                                    )
                                )
                            } else if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) {
                                if (jsonObject.get("message").asString == context.resources.getString(
                                        R.string.authorization_failed
                                    )
                                ) {
                                    moveLogout()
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
                            listener.invoke(
                                APIResult.Failure(
                                    APIErrorCode.NO_RESPONSE,
                                    apiResponse.message
                                )
                            )
                        }
                    } else {
                        listener.invoke(
                            APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message)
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
    }

    /**
     * Returns what refreshDataVolley last passed to remainingPortInsert, read through
     * PreferenceManager.
     */
    fun remainingPortGet(): ArrayList<RemainingPort> {
        return preferenceManager.remainingPortGet()
    }

    /**
     * Read from PreferenceManager, where login, loginRecaptcha and refreshDataVolley store the
     * list through ipTypeInsert.
     */
    val ipTypes:  ArrayList<IpTypes>?
        get() = preferenceManager.ipTypes


    /** Guest Mode Prefs Manage ***/
    fun setGuestMode(context: Context) {
        // Uses its own PreferenceManager built from the argument context, not the field.
        val p = PreferenceManager(context)
        // Loads the free host list in the background and picks the first usable entry
        val thread = Thread {
            // A blocking download on the background thread. The result's text is kept in
            // vpnHostnamesFree before it is parsed.
            p.vpnHostnamesFree =
                    Helper.readFileFromUrl("https://vpnportal.example/dashboard/modules/addons/whmcsapimodule/vpn_hostnames_free_ip.txt").toString()

            // Entries are separated by ';' and fields within an entry by ','. The field order is
            // country, country name, region and endpoint, then public IP, latitude and longitude
            // when present. Each field has its quotes stripped and its ends trimmed.
            val countryList = p.vpnHostnamesFree.split(';')
            Log.i("###JSMAP###!!", "countryList: $countryList")
            if (!countryList.isEmpty()) {
                for (country in countryList) {
                    val cList = country.split(",")
                    // Entries with more than four fields also fill the public IP and coordinates.
                    // Example: an entry split into seven quoted fields stores country from field
                    // 0, endpoint from field 3 and latitude from field 5, each without quotes.
                    if (cList != null && !cList.isEmpty() && cList.size > 4) {
                        val openVPNHost =
                            OpenVPNHost(
                            )
                        openVPNHost.country = cList[0].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.countryName = cList[1].replace("\"", "").trim { it <= ' ' }
                        // region and regionName both come from field 2.
                        openVPNHost.region = cList[2].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.regionName = cList[2].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.endPoint =
                            cList[3].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        openVPNHost.publicIp =
                            cList[4].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        openVPNHost.latitude =
                            cList[5].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        openVPNHost.longitude =
                            cList[6].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        p.selectedFreeHostInsert(openVPNHost)
                        // accessPoint gets the same endpoint text, so the stored host and
                        // accessPoint agree.
                        p.accessPoint =
                            cList[3].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        // Only the first entry with at least four fields is stored; shorter
                        // entries are skipped.
                        break
                    } else if (cList != null && !cList.isEmpty() && cList.size == 4) {
                        val openVPNHost =
                            OpenVPNHost(
                            )
                        openVPNHost.country = cList[0].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.countryName = cList[1].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.region = cList[2].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.regionName = cList[2].replace("\"", "").trim { it <= ' ' }
                        openVPNHost.endPoint =
                            cList[3].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        p.selectedFreeHostInsert(openVPNHost)
                        p.accessPoint =
                            cList[3].replace("\"", "").replace("\"", "").trim { it <= ' ' }
                        break
                    }
                }
            }
        }
        // The thread runs alongside the rest of the method, which does not wait for it, so the
        // free host may still be unset when setGuestMode returns.
        thread.start()


        // These writes run on the calling thread right after the thread starts and do not depend
        // on the download.
        p.deviceID = Helper.getDeviceId(context)
        p.isGuestMode = (true)
        p.isOpenVpnProfileAdd = false
        // The protocol saved by resetGuestMode or logoutClear is restored. With none saved,
        // OPENVPN_UDP is used.
        if (p.guestVpnProtocol.isEmpty() || p.guestVpnProtocol.isBlank()) {
            p.currentVpnProtocol = VPNProtocol.OPENVPN_UDP.value
        } else {
            p.currentVpnProtocol = p.guestVpnProtocol
        }
        // The reboot and IPv6 settings are restored from their guest copies in the same way.
        p.isRebootOn = (p.guestRebootOn)
        p.isIpv6LeakProtOn = (p.guestIpV6)
        // dataDnsServer is read as space-separated name=value pairs, in which '#' stands for a
        // space in the name. The first pair named Cloudflare sets both the current DNS server and
        // the value; with no such pair, the DNS is left as it was. Example: "Google#DNS=a
        // Cloudflare=b" selects server Cloudflare with value b.
        val dataDnsList = p.dataDnsServer.split(" ")
        if (dataDnsList.isNotEmpty()) {
            for (dataDns in dataDnsList) {
                val dataDnsPairSplit = dataDns.split("=")
                if (dataDnsPairSplit.size > 1) {
                    val dnsName = dataDnsPairSplit[0].replace("#", " ")
                    if (dnsName == "Cloudflare") {
                        p.currentDnsServer = dnsName
                        p.currentDnsValue = dataDnsPairSplit[1]
                        break
                    }
                }
            }
        }
    }

    /**
     * Leaves guest mode. The guest settings are saved only if guest mode was on, so a repeated
     * call does not overwrite them with account values. Packages other than "Free VPN" get
     * WIREGUARD, the OpenVPN flags and profile id are cleared, and the DNS becomes the Cloudflare
     * pair, parsed as in setGuestMode.
     */
    fun resetGuestMode(context: Context) {
        val p = PreferenceManager(context)
        if (p.isGuestMode) {
            p.guestRebootOn = (p.isRebootOn)
            p.guestVpnProtocol = (p.currentVpnProtocol)
            p.guestIpV6 = (p.isIpv6LeakProtOn)
        }
        p.isGuestMode = (false)
        if (p.packageName != "Free VPN") {
            p.currentVpnProtocol = VPNProtocol.WIREGUARD.value
        }
        p.isOpenVPNConnected = (false)
        p.isOpenVpnProfileAdd = false
        p.openVPNUuid = ""
        val dataDnsList = p.dataDnsServer.split(" ")
        if (dataDnsList.isNotEmpty()) {
            for (dataDns in dataDnsList) {
                val dataDnsPairSplit = dataDns.split("=")
                if (dataDnsPairSplit.size > 1) {
                    val dnsName = dataDnsPairSplit[0].replace("#", " ")
                    if (dnsName == "Cloudflare") {
                        p.currentDnsServer = dnsName
                        p.currentDnsValue = dataDnsPairSplit[1]
                        break
                    }
                }
            }
        }
    }

    /**
     * Read from PreferenceManager on each access. logoutClear uses it to decide which protocol,
     * IPv6 and reboot values survive.
     */
    val isGuestMode: Boolean
        get() = preferenceManager.isGuestMode

    /**
     * Plain read and write through PreferenceManager; no method here changes it.
     */
    var isGuestModeSignUp: Boolean
        get() = preferenceManager.isGuestModeSignUp
        set(isGuest) {
            preferenceManager.isGuestModeSignUp = isGuest
        }

    /**
     * Computed by checkPackageAllowOrNot and by the refreshDataVolley listener. msgNotAllow holds
     * the text explaining a false value and is empty when this is true.
     */
    val isConnectAllow: Boolean
        get() = preferenceManager.isConnectAllow

    fun setAlaramSet(isAlramSet: Boolean) {
        preferenceManager.setAlaramSet(isAlramSet)
    }

    val msgNotAllow: String
        get() = preferenceManager.msgNotAllow

    var deviceToken: String
        get() = preferenceManager.deviceToken
        set(token) {
            preferenceManager.deviceToken = token
        }

    /**
     * Set to true by saveDeviceTokenApi on success.
     */
    var isDeviceTokenSent: Boolean
        get() = preferenceManager.isDeviceTokenSent
        set(isSent) {
            preferenceManager.isDeviceTokenSent = isSent
        }

    val email: String
        get() = preferenceManager.email

    val planStatus: String
        get() = preferenceManager.planStatus

    val inAppAndroid: Int
        get() = preferenceManager.inAppAndroid

    val nextDueDate: String
        get() = preferenceManager.nextDueDate

    val packageName: String
        get() = preferenceManager.packageName

    val emailVerified: String
        get() = preferenceManager.emailVerified

    /**
     * moveLogout does nothing when this is empty.
     */
    val authToken: String
        get() = preferenceManager.authToken

    /**
     * The upper bound of the remaining_ip_updates loop in refreshDataVolley.
     */
    val totalSlots: Int
        get() = preferenceManager.totalSlots

    // Clears the session while keeping device and guest settings
    fun logoutClear(): Boolean {
        // These reads must stay before preferenceManager.logout(), because the values written back
        // afterwards are the ones captured here.
        val vpnServerList = preferenceManager.dataDnsServer
        val closetVpnServerList = preferenceManager.dataClosetVpnServer
        val isShowNot = preferenceManager.isNotificationSettingShow
        val isCancelNot = preferenceManager.isNotificationSettingCancel
        val token = preferenceManager.deviceToken
        val deviceId = preferenceManager.deviceID
        val isPowerSavingOn = preferenceManager.isPowerSavingEnabled
        var isRebootOn = preferenceManager.isRebootOn
        var vpnProtocol = preferenceManager.currentVpnProtocol
        var isIpv6 = preferenceManager.isIpv6LeakProtOn
        // Outside guest mode, the saved guest values carry over. In guest mode, the current
        // protocol, IPv6 and reboot values are saved as the guest values.
        if(!isGuestMode){
            vpnProtocol = preferenceManager.guestVpnProtocol
            isIpv6 = preferenceManager.guestIpV6
            isRebootOn = preferenceManager.guestRebootOn
        }
        preferenceManager.logout()
        preferenceManager.deviceID = deviceId
        preferenceManager.deviceToken = token
        preferenceManager.isNotificationSettingShow = isShowNot
        preferenceManager.isNotificationSettingCancel = isCancelNot
        // isFromLogout is set to true on every pass through this method.
        preferenceManager.isFromLogout = true
        preferenceManager.dataDnsServer=vpnServerList
        preferenceManager.dataClosetVpnServer=closetVpnServerList
        preferenceManager.guestVpnProtocol = vpnProtocol
        preferenceManager.guestRebootOn = isRebootOn
        preferenceManager.guestIpV6 = isIpv6
        preferenceManager.isPowerSavingEnabled = isPowerSavingOn

        // Pairs are compared with the google_dns resource as written, without the '#' replacement
        // used in guest mode. There is no break, so the last matching pair wins.
        val dataDnsList = preferenceManager.dataDnsServer.split(" ")
        if (dataDnsList.isNotEmpty()) {
            for (s in dataDnsList.indices) {
                val dataDns = dataDnsList[s]
                val dataDnsPairSplit = dataDns.split("=")
                if (dataDnsPairSplit.size > 1) {
                    if (dataDnsPairSplit[0] == context.resources.getString(R.string.google_dns)) {
                        preferenceManager.currentDnsServer = dataDnsPairSplit[0]
                        preferenceManager.currentDnsValue = dataDnsPairSplit[1]
                    }
                }
            }
        }
        // Always true, so the check on the result in moveLogout always passes.
        return true
    }

    /**
     * Derives the connect permission from the stored package and status. The free package with
     * suspended status is not allowed, with "Daily Bandwidth Limit Exceeded". Any other status
     * that is not active is not allowed, with "No Active Subscriptions.". Otherwise connecting is
     * allowed with an empty message. Example: a paid package with suspended status falls into the
     * second branch. The free-and-suspended test must stay first to keep its own message.
     */
    fun checkPackageAllowOrNot() {
        if (packageName == context.resources.getString(R.string.free_vpn) && planStatus == context.resources.getString(
                R.string.suspended_status
            )
        ) {
            preferenceManager.isConnectAllow = false
            preferenceManager.msgNotAllow = "Daily Bandwidth Limit Exceeded"
        } else if (planStatus != context.resources.getString(R.string.active)) {
            preferenceManager.isConnectAllow = false
            preferenceManager.msgNotAllow = "No Active Subscriptions."
        } else {
            preferenceManager.isConnectAllow = true
            preferenceManager.msgNotAllow = ""
        }
    }

    // Deletes all tunnels and returns to the login screen
    fun moveLogout() {
        // With no stored token nothing happens, not even the move to the login screen.
        if (preferenceManager.authToken.length > 0) {
            val loggedout = logoutClear()
            if (loggedout) {
                // Runs on the Main dispatcher. The session preferences are already cleared before
                // any tunnel is deleted.
                scope.launch {
                    try {
                        val futures: MutableList<Deferred<Unit>> = mutableListOf()
                        val tunnels = Application.getTunnelManager().getTunnels()
                        for (tunnel in tunnels) {
                            // Each deletion gets its own SupervisorJob as parent, so these async
                            // blocks are not children of parentJob and one failure does not cancel
                            // the launch. awaitAll still rethrows the first failure, which the
                            // catch below reports with 0 and the throwable.
                            futures.add(async(SupervisorJob()) {
                                tunnel.deleteAsync()
                            })
                        }
                        val res = futures.awaitAll()
                        // res.size is the number of tunnels whose deletion completed, which here
                        // means all of them.
                        Helper.onTunnelDeletionFinished(context, res.size, null)
                    } catch (t: Throwable) {
                        Helper.onTunnelDeletionFinished(context, 0, t)
                    }

                    // Runs after deletion whether it succeeded or not. NEW_TASK lets the activity
                    // start from a non-activity context, and CLEAR_TASK with CLEAR_TOP drops the
                    // existing back stack. The fromLogout extra is set to the yes resource.
                    val intent = Intent(
                        context,
                        LoginActivity::class.java
                    ).putExtra("fromLogout", context.resources.getString(R.string.yes))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * URL_API serves refreshDataVolley, getIpApiVolley and getPlanListApi. URL_API_DNS is used
     * only by updateDNSApi.
     */
    companion object {
        private const val URL_API = "https://api2.vpnhome.example/?"
        private const val URL_API_DNS = "https://api2.vpnhome.example/"
    }
}
