/*
 * Connects the dashboard to the VPN service's account endpoints and to the values kept in
 * PreferenceManager. Most network methods follow one path: check connectivity, report
 * APIResult.InProgress, queue a custom Volley string request on a fresh queue, then parse the JSON
 * reply and report Success or a Failure carrying the server's "message" or the generic error text.
 * getIpConfigurationVolleyApi picks IP types from the stored package name and, for each type, must
 * call addCountryNameVolley before addCountryKeyRegionIspVolley. Authorization failures on saves
 * and IP updates go through moveLogout, which runs logoutClear, deletes tunnels and opens the
 * login screen. The remaining members read or write PreferenceManager directly.
 */
package com.fentalia.data.repository

import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResponse
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.vpn.Country
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.DnsServer1
import com.fentalia.data.entity.vpn.Isp
import com.fentalia.data.entity.vpn.Region
import com.fentalia.data.entity.vpn.ServerRtt
import com.fentalia.data.entity.vpn.TimeInterval
import com.fentalia.data.entity.vpn.TypeNameCountryArray
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.data.enum_.HTTPCode
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.remote.APIManager
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.util.Log
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one PreferenceManager and one APIManager built from the given context, plus a coroutine
 * scope tied to the main thread. Listeners receive InProgress synchronously on the calling thread.
 * The final Success or Failure arrives later from Volley's response delivery, which by default
 * runs on the main thread. A listener usually hears InProgress first and a result second; when the
 * network check fails it hears only the NETWORK_ERROR Failure.
 */
class DashboardRepository(val context: Context) {
    /**
     * Backs every property and setter in the lower half of the class. The network callbacks also
     * write into it, for example dataDnsServer, lastVpnUsageValue and lastGetVpnUsageTime, so
     * reads made after a request completes see the server's latest values.
     */
    private var preferenceManager: PreferenceManager = PreferenceManager(context)
    /**
     * Of the methods here, only closetVpnGetApi calls this client; the others build Volley
     * requests directly.
     */
    private var api: APIManager = APIManager.invoke(context)
    /**
     * Parent of every coroutine launched through scope. Nothing in this class cancels it, so those
     * coroutines are bound to the repository's lifetime rather than to any screen's.
     */
    private val parentJob = Job()
    /**
     * A getter, so each read builds a fresh context from the same parentJob and Dispatchers.Main.
     * Work launched through scope therefore runs on the main thread. The launched blocks only
     * build and queue requests, and the network I/O itself happens on Volley's own threads.
     */
    val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.Main
    /**
     * Created once at construction from coroutineContext, so all launches share parentJob.
     */
    private val scope = CoroutineScope(coroutineContext)

    companion object

    /**
     * Sends the two DNS values through UpdateDnsStringRequest, which also receives this
     * repository. The reply counts as success only when "result" equals the localized
     * R.string.success text, so that resource must match the server's word exactly; a success
     * yields an empty array as payload. Any other "result" gives the server's "message" if
     * present, else the generic error, and a missing "result" also gives the generic error.
     */
    fun updateDNSApi(dnsserver1:String,dnstunnel:String,listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)
            scope.launch {
                // The try covers only building and queuing the request. The response lambdas run
                // later, when Volley delivers the reply, so an exception thrown inside them, such
                // as a JSONException for a body that is not JSON, does not reach this catch.
                try {
                    // Each call creates its own request queue, so no queue or cache is shared
                    // between calls; it is stopped once its answer is in.
                    val mRequestQueue = Volley.newRequestQueue(context)
                    val updateDnsStringRequest = UpdateDnsStringRequest("https://api2.vpnservice.example/",dnsserver1,dnstunnel,this@DashboardRepository,
                        { response ->
                            mRequestQueue.stop()
                            val strResp = response.toString()
                            val jsonObj: JSONObject = JSONObject(strResp)
                            if (jsonObj.has("result")) {
                                if (jsonObj.getString("result") == context.resources.getString(
                                        R.string.success)) {
                                   listener(APIResult.Success(arrayOf<String>(), context.resources.getString(
                                       R.string.success)))
                                } else if (jsonObj.has("message")) {
                                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObj.getString("message")))
                                }else{
                                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                        R.string.error_msg)))
                                }
                            }else {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                            }
                        },
                        { error ->
                            mRequestQueue.stop()
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        })
                    mRequestQueue.add(updateDnsStringRequest)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                }
            }
        } else {
            // Without a network no InProgress is sent; the listener gets this single NETWORK_ERROR
            // Failure and no request is built.
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    // Fetches the device's public IP address
    fun getIPAddress(listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)
            scope.launch {
                // The endpoint replies with plain text, not JSON, so the body is used as is apart
                // from removing newlines; for example "a.b.c.d\n" becomes "a.b.c.d". The address
                // is passed as the second argument of Success, the slot other methods fill with
                // the success text, while the first argument is an empty array.
                val stringRequest = StringRequest(
                    Request.Method.GET,"http://checkip.amazonaws.com",
                    { response ->
                        var ipAddress = response.toString()
                        ipAddress = ipAddress.replace("\n", "")
                        listener(APIResult.Success(arrayOf<String>(), ipAddress.toString()))
                    },
                    {
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                val queue = Volley.newRequestQueue(context)
                queue.add(stringRequest)
            }
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Fetches the smart DNS data and passes the raw "data" string unchanged as the Success
     * payload. If "result" is the success text but "data" is missing, null or blank, no listener
     * call follows InProgress. Failures follow the usual order: the server's "message" when
     * present, otherwise the generic error.
     */
    fun getSmartDnsServer(listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)
            scope.launch {
                val mRequestQueue = Volley.newRequestQueue(context)
                Log.i("Home_", "url=" + "https://api2.vpnservice.example/?")
                val smartDnsStringRequest = SmartDnsStringRequest(
                    "https://api2.vpnservice.example/?",
                    { response ->
                        val strResp = response.toString()
                        val jsonObj: JSONObject = JSONObject(strResp)
                        Log.i("Home_", "listString strResp: " + strResp)

                        if (jsonObj.has("result")) {
                            if (jsonObj.getString("result") == context.resources.getString(
                                    R.string.success
                                )
                            ) {
                                if (jsonObj.has("data")) {
                                    val listString = jsonObj.getString("data")
                                    Log.i("Home_", "listString=" + listString)
                                    if (listString != null && !listString.isBlank()) {
                                        for (item in listString.split(",")) {
                                        }
                                        listener(APIResult.Success(listString,context.resources.getString(
                                            R.string.success)))
                                    }
                                }
                            } else if (jsonObj.has("message")) {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObj.getString("message")))
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                    R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    },
                    { error ->
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                mRequestQueue.add(smartDnsStringRequest)
            }
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }
    /**
     * Fetches the DNS servers the settings popup lists ("Name=ip1,ip2 Other#Name=ip", '#' for a
     * space) and stores them as dataDnsServer before the listener gets them.
     */
    fun getDnsList(listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)
            scope.launch {
                val mRequestQueue = Volley.newRequestQueue(context)
                val dnsListStringRequest = DnsListStringRequest(
                    "https://api2.vpnservice.example/?",
                    { response ->
                        try {
                            val jsonObj = JSONObject(response.toString())
                            // All three conditions must hold for success. A reply whose "result"
                            // is the success text but which lacks "data" falls through to the
                            // "message" branch or the generic error instead.
                            if (jsonObj.has("result") && jsonObj.getString("result") == context.resources.getString(R.string.success) && jsonObj.has("data")) {
                                preferenceManager.dataDnsServer = jsonObj.getString("data")
                                // The payload is read back from preferenceManager rather than
                                // taken from the JSON, so the listener receives exactly the value
                                // just stored.
                                listener(APIResult.Success(preferenceManager.dataDnsServer, context.resources.getString(R.string.success)))
                            } else if (jsonObj.has("message")) {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObj.getString("message")))
                            } else {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                            }
                        } catch (e: JSONException) {
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    },
                    { error ->
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                mRequestQueue.add(dnsListStringRequest)
            }
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Declared suspend, yet it neither launches nor awaits anything: the request is built and
     * queued on the caller's coroutine and the method returns at once, with the result delivered
     * later through the listener. On success the "data" string is turned into a list by
     * Helper.setSecureDns and that list is the payload. A success without "data" reports the
     * generic error.
     */
    suspend fun getSecureDnsServerApi(listener: (APIResult<*>) -> Unit){

        if (Helper.isNetworkAvailable(context)) {

            listener(APIResult.InProgress)

            val mRequestQueue = Volley.newRequestQueue(context)

            val secureDnsStringRequest = SecureDnsStringRequest("https://api.dnsservice.example/?",

                { response ->
                    val strResp = response.toString()
                    try {
                        val jsonObj: JSONObject = JSONObject(strResp)
                        if (jsonObj.has("result")) {
                            if (jsonObj.getString("result") == context.resources.getString(R.string.success)) {
                                if (jsonObj.has("data")) {
                                    val listSecureDnsServer = Helper.setSecureDns(jsonObj.getString("data"))
                                    listener(APIResult.Success(listSecureDnsServer,context.resources.getString(
                                        R.string.success)))
                                }else{
                                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                        R.string.error_msg)))
                                }
                            }  else if (jsonObj.has("message")) {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObj.getString("message")))
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                    R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                },
                { error ->
                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                })
            mRequestQueue.add(secureDnsStringRequest)
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Returns, in ascending order, the positions of ISPs whose key contains "random"; for keys [a,
     * random1, b, random2] it returns [1, 3]. The index shifting in addCountryKeyRegionIspVolley
     * relies on this ascending order. The ifEmpty branch yields another empty list, so an input
     * with no such keys simply returns an empty list.
     */
    fun ispRandomIndex(ispList: ArrayList<Isp>): List<Int>{
        return ispList.withIndex()
            .filter { it.value.ispKey.contains("random") }
            .map { it.index }.ifEmpty {
                listOf()
            }
    }
    /**
     * Same rule as ispRandomIndex, applied to regionKey: the ascending positions of regions whose
     * key contains "random", or an empty list.
     */
    fun regionRandomIndex(regionList: ArrayList<Region>): List<Int>{
        return regionList.withIndex()
            .filter { it.value.regionKey.contains("random") }
            .map { it.index }.ifEmpty {
                listOf()
            }
    }
    /**
     * Fetches VPN usage through VpnUsageStringRequest. On success it stamps lastGetVpnUsageTime
     * with the current time even when "data" is absent. It stores "data" in lastVpnUsageValue only
     * when present and passes the usage string, or an empty string, as payload. Unlike the save
     * and IP update methods, an authorization failure here does not call moveLogout.
     */
    fun vpnUsageGetApiVolley(listener: (APIResult<*>) -> Unit) {

        if (Helper.isNetworkAvailable(context)) {

            listener(APIResult.InProgress)

            scope.launch{
                val mRequestQueue = Volley.newRequestQueue(context)
                val vpnUsageStringRequest = VpnUsageStringRequest("https://api2.vpnservice.example/?",this@DashboardRepository,
                    { response ->
                        val strResp = response.toString()
                        val jsonObj: JSONObject = JSONObject(strResp)
                        if (jsonObj.has("result")) {
                            if (jsonObj.getString("result") == context.resources.getString(R.string.success)) {
                                preferenceManager.lastGetVpnUsageTime = System.currentTimeMillis()
                                var usage: String = "";
                                if (jsonObj.has("data")) {
                                    usage = jsonObj.getString("data")
                                    preferenceManager.lastVpnUsageValue = usage
                                }else{
                                    usage = ""
                                }
                                listener(APIResult.Success(usage,context.resources.getString(
                                    R.string.success)))
                            } else if (jsonObj.has("message")) {
                                val message = jsonObj.getString("message")
                                if (message == context.resources.getString(R.string.authorization_failed)) {
                                    // authorization failures are not reported to the listener
                                } else {
                                    listener(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,
                                            jsonObj.getString(
                                                "message"
                                            )
                                        )
                                    )
                                }
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                    R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    },
                    { error ->
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                mRequestQueue.add(vpnUsageStringRequest)
            }
        } else {
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Runs only while an auth token is stored. logoutClear first wipes the preferences and
     * restores part of them. Then a coroutine on scope deletes every tunnel and opens
     * LoginActivity in a fresh task. The login screen is started whether the deletions succeed or
     * not.
     */
    fun moveLogout() {
        if (preferenceManager.authToken.isNotEmpty()) {
            if (logoutClear()) {
                scope.launch {
                    // Delete all tunnels before returning to the login screen
                    try {
                        // Each deletion gets its own SupervisorJob as parent, so a failing
                        // deletion does not cancel the others or parentJob. awaitAll still
                        // rethrows the first failure, which sends control to the catch below with
                        // a count of 0 and the error.
                        val futures = Application.getTunnelManager().getTunnels().map { tunnel ->
                            async(SupervisorJob()) { tunnel.deleteAsync() }
                        }
                        Helper.onTunnelDeletionFinished(context, futures.awaitAll().size, null)
                    } catch (e: Throwable) {
                        Helper.onTunnelDeletionFinished(context, 0, e)
                    }
                    // NEW_TASK is needed because context may not be an Activity. CLEAR_TASK drops
                    // the existing back stack, so the signed-in screens cannot be reached with
                    // Back. The "fromLogout" extra carries the localized R.string.yes text.
                    val intent = Intent(context, LoginActivity::class.java);
                    intent.putExtra("fromLogout", context.getResources().getString(R.string.yes));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Asks the server for VPN hostnames with command get_vpn_hostnames and custom 1, calling
     * APIManager directly as a suspend call. On success it stores "data" in dataClosetVpnServer,
     * when present and not JSON null, and reports an empty array; getDataClosetVpnServer reads the
     * stored value back. Other replies report the server's message, the message Gson parsed into
     * APIResponse, or the generic error.
     */
    suspend fun closetVpnGetApi(listener: (APIResult<*>) -> Unit){
        if (!Helper.isNetworkAvailable(context)) {
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
            return
        }
        listener(APIResult.InProgress)
        val hashmap = HashMap<String, String>()
        hashmap.put("command", "get_vpn_hostnames")
        hashmap.put("custom", "1")

        Utilities.logParams("Choose Dns Server",hashmap)
        var request: retrofit2.Response<*>? = null
        // Any exception from the call, such as a network failure, leaves request null and is
        // reported below as the generic error.
        try {
            request = api.chooseDnsClosetServer(hashmap)
        } catch (e: Exception) {
        }
        if (request != null && request.isSuccessful()) {
            val data:JsonElement? = request.body() as JsonElement?
            if (data != null) {
                val typeJsonData:JsonObject? = data.getAsJsonObject()
                if (typeJsonData != null) {
                    // The body is also mapped onto APIResponse, so its message can serve as the
                    // failure text when the HTTP code differs from HTTPCode.SUCCESS or when
                    // "result" is missing or null.
                    val apiResponse : APIResponse = Gson().fromJson(typeJsonData, object : TypeToken<APIResponse>() {}.type)
                    if (request.code() == HTTPCode.SUCCESS.code) {
                        // The isJsonNull guards are needed because asString throws on a JSON null.
                        // A null or missing "result" takes the APIResponse message branch.
                        if (typeJsonData.has("result") && !typeJsonData.get("result").isJsonNull()) {
                            if (typeJsonData.get("result").asString == context.resources.getString(R.string.success)) {
                                if (typeJsonData.has("data") && !typeJsonData.get("data").isJsonNull()) {
                                    preferenceManager.dataClosetVpnServer = typeJsonData.get("data").asString
                                }
                                listener(APIResult.Success<Array<String>>(arrayOf(), context.resources.getString(R.string.success)))
                            } else if (typeJsonData.has("message") && !typeJsonData.get("message").isJsonNull()) {
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, typeJsonData.get("message").asString))
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message))
                        }
                    }else{
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, apiResponse.message))
                    }
                    return
                }else{
                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.getString(R.string.error_msg)))
                    return
                }
            } else {
                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.getString(R.string.error_msg)))
                return
            }
        } else {
            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.getString(R.string.error_msg)))
            return

        }
    }

    /**
     * Fills in keys, ids, regions, time intervals, DNS servers and ISPs for the countries already
     * in getIpConfigList[pos].countryList. addCountryNameVolley must run first, because countries
     * are matched by name as keys of the "countries" object. Each call appends regions; it never
     * replaces them.
     */
    fun addCountryKeyRegionIspVolley(countryObj: JSONObject?, typeResult: TypeResult?, pos: Int) {


        if (countryObj != null && countryObj.has("countries") && countryObj.get("countries") != null) {
            val dnsCountryObj: JSONObject = countryObj.getJSONObject("countries")
            // typeResult, its config list and countryList must be non-null and pos must be in
            // range. Otherwise the !! or the index throws.
            for (j in 0 until typeResult!!.getIpConfigList!![pos].countryList!!.size) {
                // Countries in countryList that have no entry of the same name under "countries"
                // are skipped and keep their default key, id and regions.
                if (dnsCountryObj.has(typeResult!!.getIpConfigList!![pos].countryList!![j].countryName)) {
                    val countryDetailObj: JSONObject = dnsCountryObj.getJSONObject(typeResult!!.getIpConfigList!![pos].countryList!![j].countryName)
                    if (countryDetailObj.has("key")) {
                        typeResult!!.getIpConfigList!![pos].countryList!![j].countryKey = countryDetailObj.getString("key")
                    }
                    if (countryDetailObj.has("id")) {
                        typeResult!!.getIpConfigList!![pos].countryList!![j].countryId = countryDetailObj.getInt("id")
                    }
                    if (countryDetailObj.has("region")) {
                        //region
                        val regions: java.util.ArrayList<Region> = java.util.ArrayList()
                        val regionObj: JSONObject = countryDetailObj.getJSONObject("region")
                        // Regions are listed by position, "0", "1", …, each holding a region name,
                        // and each name is also a key of the same object holding that region's
                        // details. For {"0":"East","1":"West","East":{…},"West":{…}} the length is
                        // 4, so k runs 0 to 4 and reads East and West. The break below then ends
                        // the loop at the first missing index, "2".
                        for (k in 0..regionObj.length()) {
                            if (regionObj.has("" + k)) {
                                val region = Region()
                                region.regionName = regionObj.getString("" + k)
                                // A listed region without a detail object is still added below,
                                // carrying only its name.
                                if (regionObj.has(region.regionName)) {
                                    val regionDetailObj: JSONObject = regionObj.getJSONObject(region.regionName)
                                    if (regionDetailObj.has("key")) {
                                        region.regionKey = regionDetailObj.getString("key")
                                    }
                                    if (regionDetailObj.has("id")) {
                                        region.regionId = regionDetailObj.getInt("id")
                                    }
                                    if (regionDetailObj.has("timeinterval")) {
                                        //TimeInterval
                                        val timeIntervalArr: JSONArray = regionDetailObj.getJSONArray("timeinterval")
                                        // Only the first element of the "timeinterval" array is
                                        // read. Its keys are the interval names, and each value
                                        // that Utilities.isJSONValid accepts and that has both
                                        // "key" and "id" becomes one TimeInterval.
                                        val timeObj: JSONObject = timeIntervalArr.getJSONObject(0)
                                        val timeNames: List<String>? = getKeyNamesFromJsonObjectVolley(timeObj)
                                        if (timeNames != null) {
                                            val timeList: java.util.ArrayList<TimeInterval> = java.util.ArrayList()
                                            for (i in timeNames.indices) {
                                                if (timeObj.has(timeNames[i].trim { it <= ' ' })) {
                                                    if (Utilities.isJSONValid(timeObj.getString(timeNames[i]))) {
                                                        val timeIntervalObj: JSONObject = timeObj.getJSONObject(timeNames[i])
                                                        if (timeIntervalObj.has("key") && timeIntervalObj.has(
                                                                "id"
                                                            )
                                                        ) {
                                                            val timeInterval = TimeInterval()
                                                            timeInterval.key = timeIntervalObj.getString("key")
                                                            timeInterval.id = timeIntervalObj.getString("id")
                                                            timeInterval.minuteName = timeNames[i]
                                                            // The minute comes from "key" with every "m"
                                                            // removed: "15m" gives 15. A key that is not a
                                                            // number after that keeps the TimeInterval's default
                                                            // minute.
                                                            if (Utilities.isNumber(timeIntervalObj.getString("key")
                                                                    .replace("m", ""))
                                                            ) {
                                                                timeInterval.minute =
                                                                    timeIntervalObj.getString("key")
                                                                        .replace("m", "").toInt()
                                                            }
                                                            timeList.add(timeInterval)
                                                        }
                                                    }
                                                }
                                            }
                                            // Intervals end up ordered by minute: keys 30m, 5m and
                                            // 15m give 5, 15, 30.
                                            if (timeList.size > 1) {
                                                timeList.sortBy { it.minute }
                                            }
                                            // The sorted intervals are appended only if
                                            // region.timeList is non-null; otherwise they are not
                                            // kept.
                                            region.timeList?.let { timeList.let { sortedTimes ->
                                                it.addAll(
                                                    sortedTimes
                                                )
                                            } }
                                        }
                                    }
                                    if (regionDetailObj.has("dnsserver1")) {
                                        //dns server
                                        val dnsServerObj: JSONObject =
                                            regionDetailObj.getJSONObject("dnsserver1")
                                        val objectKey: Iterator<String> = dnsServerObj.keys()
                                        while (objectKey.hasNext()) {
                                            val key: String = objectKey.next()
                                            // Each value must be a JSON string, because the cast
                                            // throws ClassCastException for numbers or objects.
                                            // The key and value pairs are added in the JSON
                                            // object's iteration order.
                                            val value: String = dnsServerObj.get(key) as String
                                            region.dnsServers.add(DnsServer1(key,value))
                                        }
                                    }
                                    if (regionDetailObj.has("isp")) {
                                        //isp
                                        val isps: java.util.ArrayList<Isp> = java.util.ArrayList()
                                        val ispObj: JSONObject = regionDetailObj.getJSONObject("isp")
                                        // ISPs use the same numbered layout as regions: "0", "1",
                                        // … name the ISPs, each name keys its detail object, and
                                        // the first missing index ends the loop. An ISP listed
                                        // without details is still added with only its name.
                                        for (i in 0..ispObj.length()) {
                                            if (ispObj.has("" + i)) {
                                                val isp = Isp()
                                                isp.ispName = ispObj.getString("" + i)
                                                if (ispObj.has(isp.ispName)) {
                                                    val ispDetailObj: JSONObject = ispObj.getJSONObject(isp.ispName)
                                                    if (ispDetailObj.has("key")) {
                                                        isp.ispKey = ispDetailObj.getString("key")
                                                    }
                                                    if (ispDetailObj.has("id")) {
                                                        isp.ispId = ispDetailObj.getInt("id")
                                                    }
                                                    if (ispDetailObj.has("ipv6")) {
                                                        isp.ipv6 = ispDetailObj.getInt("ipv6")
                                                    }
                                                    if (ispDetailObj.has("dnsserver1")) {
                                                        //dns server
                                                        val dnsServerObj: JSONObject =
                                                            ispDetailObj.getJSONObject("dnsserver1")
                                                        val objectKey: Iterator<String> =
                                                            dnsServerObj.keys()
                                                        while (objectKey.hasNext()) {
                                                            val key: String = objectKey.next()
                                                            val value: String =
                                                                dnsServerObj.get(key) as String
                                                            isp.dnsServers.add(DnsServer1(key,value))
                                                        }
                                                    }
                                                }
                                                isps.add(isp)
                                            } else {
                                                break
                                            }
                                        }
                                        // ISPs whose key contains "random" are kept at the front
                                        // in their server order, and the rest are sorted by name.
                                        // When there is no such ISP, the whole list is simply
                                        // sorted.
                                        val ispIndex: List<Int?>? = ispRandomIndex(isps)
                                        if (ispIndex!!.isEmpty()) {
                                            if (isps.size > 1) {
                                                isps.sortBy { it.ispName }
                                            }
                                            region.ispList?.let { isps.let { sortedIsps -> it.addAll(sortedIsps) } }
                                        } else {
                                            val randomIspList: java.util.ArrayList<Isp> =
                                                java.util.ArrayList()
                                            // Each removal moves the later entries one place
                                            // down, so the r-th listed index now sits r earlier.
                                            for (r in ispIndex.indices) {
                                                randomIspList.add(isps[ispIndex[r]!! - r])
                                                isps.removeAt(ispIndex[r]!! - r)
                                            }
                                            if (isps.size > 1) {
                                                isps.sortBy { it.ispName }
                                            }
                                            // Re-inserting at positions 0, 1, … puts the random
                                            // entries before the sorted rest. Example: names [Z,
                                            // R1, A, R2], where R1 and R2 are random, give indexes
                                            // [1, 3]. The loop above takes R1 at 1 and R2 at 3 − 1
                                            // = 2, leaving [Z, A], which sorts to [A, Z], so the
                                            // final list is [R1, R2, A, Z].
                                            for (rm in randomIspList.indices) {
                                                isps.add(rm, randomIspList[rm])
                                            }
                                            region.ispList?.let { isps.let { sortedIsps -> it.addAll(sortedIsps) } }
                                        }
                                    }
                                }
                                regions.add(region)
                            } else {
                                break
                            }
                        }
                        // Regions get the same ordering as ISPs: random-keyed regions first in
                        // server order, then the rest by name. They are then appended to the
                        // country's regions list, if that list is non-null.
                        val regionIndex: List<Int?>? = regionRandomIndex(regions)
                        if (regionIndex!!.isEmpty()) {
                            if (regions.size > 1) {
                                regions.sortBy { it.regionName }
                            }
                            typeResult!!.getIpConfigList!![pos].countryList!![j].regions?.let { regions.let { sortedRegions -> it.addAll(sortedRegions) } }
                        } else {
                            val randomRegionList: java.util.ArrayList<Region> = java.util.ArrayList()
                            for (r in regionIndex.indices) {
                                randomRegionList.add(regions[regionIndex[r]!! - r])
                                regions.removeAt(regionIndex[r]!! - r)
                            }
                            if (regions.size > 1) {
                                regions.sortBy { it.regionName }
                            }
                            for (rm in randomRegionList.indices) {
                                regions.add(rm, randomRegionList[rm])
                            }

                            typeResult!!.getIpConfigList!![pos].countryList!![j].regions?.let { regions.let { sortedRegions -> it.addAll(sortedRegions) } }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the countries named under "countries" → "0", "1", … to getIpConfigList[pos], sorted
     * by name, and returns the same typeResult. It appends rather than replaces, so calling it
     * twice for one pos duplicates every country.
     */
    fun addCountryNameVolley(countryObj: JSONObject?, typeResult: TypeResult?, pos: Int): TypeResult?{
        if (countryObj != null && countryObj.has("countries")) {
                    val listCountries: java.util.ArrayList<Country> =
                        java.util.ArrayList<Country>()
                    val countriesObj = countryObj.getJSONObject("countries")
                    var i = 0
                    // Reads positions "0" to "1000" at most and stops at the first missing one. At
                    // most 1001 countries are taken, the numbering must have no gaps, and names
                    // after a gap are ignored.
                    while (i < 1001) {
                        if (countriesObj.has("" + i)) {
                            val country = Country()
                            // toString accepts non-string values too, so a numeric name is kept as
                            // its text.
                            country.countryName = countriesObj.get("" + i).toString();
                            listCountries.add(country)
                        } else {
                            break
                        }
                        i++
                    }
                    // Names are sorted before appending: {"0":"France","1":"Brazil"} adds Brazil,
                    // then France. If countryList is null nothing is added, yet typeResult is
                    // still returned.
                    if (listCountries.size > 1) {
                        listCountries.sortBy { it.countryName }
                    }
            typeResult!!.getIpConfigList!![pos].countryList?.let { listCountries.let { sortedCountries ->
                it.addAll(
                    sortedCountries
                )
            } }
                }
        return typeResult
    }

    /**
     * Sends the settings held in types through SaveSettingStringRequest. Although declared
     * suspend, it only launches on scope and returns at once. An authorization-failed message
     * calls moveLogout instead of the listener, so the caller hears nothing beyond InProgress in
     * that case. Other messages and malformed replies are reported as failures.
     */
    suspend fun saveSettingApiVolley(types: IpTypes, listener: (APIResult<*>) -> Unit) {

        if (Helper.isNetworkAvailable(context)) {

            listener(APIResult.InProgress)

            scope.launch {
                var baseUrl = "https://api2.vpnservice.example/?"
                val mRequestQueue = Volley.newRequestQueue(context)
                val saveSettingStringRequest = SaveSettingStringRequest(baseUrl,this@DashboardRepository,types,
                    { response ->
                        val strResp = response.toString()
                        val jsonObj: JSONObject = JSONObject(strResp)
                        if (jsonObj.has("result")) {
                            if (jsonObj.getString("result") == context.resources.getString(R.string.success)) {
                                listener(APIResult.Success(arrayOf<String>(),context.resources.getString(
                                    R.string.success)))
                            } else if (jsonObj.has("message")) {
                                val message = jsonObj.getString("message")
                                if (message == context.resources.getString(R.string.authorization_failed)) {
                                    moveLogout()
                                } else {
                                    listener(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,jsonObj.getString("message") )
                                    )
                                }
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                    R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    },
                    { error ->
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                // With zero retries the save is sent only once. Volley's default stack passes the
                // 0 ms initial timeout to HttpURLConnection, where zero means no time limit.
                saveSettingStringRequest.retryPolicy = DefaultRetryPolicy(0,0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                mRequestQueue.add(saveSettingStringRequest)
            }
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Same response handling as saveSettingApiVolley, including logout on an authorization failure
     * and no retries.
     */
    fun updateIpApiVolley(ipTypes: IpTypes,listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {

            listener(APIResult.InProgress)

            scope.launch {
                val mRequestQueue = Volley.newRequestQueue(context)
                var baseUrl = "https://api2.vpnservice.example/?"
                val updateIpStringRequest = UpdateIpStringRequest(baseUrl,this@DashboardRepository,ipTypes,
                    { response ->
                        val strResp = response.toString()
                        val jsonObj: JSONObject = JSONObject(strResp)
                        if (jsonObj.has("result")) {
                            if (jsonObj.getString("result") == context.resources.getString(R.string.success)) {
                                listener(APIResult.Success(arrayOf<String>(),context.resources.getString(
                                    R.string.success)))
                            } else if (jsonObj.has("message")) {
                                val message = jsonObj.getString("message")
                                if (message == context.resources.getString(R.string.authorization_failed)) {
                                    moveLogout()
                                } else {
                                    listener(
                                        APIResult.Failure(
                                            APIErrorCode.NO_RESPONSE,jsonObj.getString("message") )
                                    )
                                }
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                    R.string.error_msg)))
                            }
                        }else{
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        }
                    },
                    { error ->
                        listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                    })
                updateIpStringRequest.retryPolicy = DefaultRetryPolicy(0,0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                mRequestQueue.add(updateIpStringRequest)
            }
        }else{
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }

    /**
     * Downloads the IP configuration and builds a TypeResult with one TypeNameCountryArray for
     * each IP type the stored package name allows. Each entry is filled by addCountryNameVolley
     * and then addCountryKeyRegionIspVolley. It does not use scope: the request is queued on the
     * calling thread and the result arrives through the listener.
     */
    fun getIpConfigurationVolleyApi(isGuest:Boolean = false,listener: (APIResult<*>) -> Unit){
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)

           val mRequestQueue = Volley.newRequestQueue(context)

            val ipConfigStringRequest = IpConfigurationStringRequest("https://api2.vpnservice.example/",
            { response ->
                val strResp = response.toString()
                val jObj = JSONObject(strResp)
                // "result" must be present, because get throws JSONException when it is missing
                // instead of falling through to the "message" branch.
                if (jObj.get("result").toString() == context.resources.getString(R.string.success)) {
                    val typeResult = TypeResult()
                    // Without "data", or when the package name matches no plan and isGuest is
                    // false, the empty TypeResult is still stored and reported as Success.
                    if (jObj.has("data")) {
                        // Branches are tested in order, so isGuest only matters when the package
                        // name matched none of the earlier plans.
                        if ((preferenceManager.packageName.trim { it <= ' ' }
                                    == context.resources.getString(R.string.plan_free_vpn)
                                    || preferenceManager.packageName.trim { it <= ' ' } == context.resources.getString(R.string.plan_datacenter))) {
                            val mTypeNameJson = TypeNameCountryArray()
                            mTypeNameJson.getDisplayName = "Static Datacenter"
                            mTypeNameJson.getIpName = "Static Datacenter IP"
                            // The position passed to the fill methods must equal the index at
                            // which the matching TypeNameCountryArray was added; here the only
                            // entry is at 0. getJSONObject throws when "data" lacks the named key,
                            // so the reply must carry every key a plan reads.
                            typeResult.getIpConfigList?.add(mTypeNameJson!!)
                            val countryObj1 = jObj.getJSONObject("data")
                                .getJSONObject(mTypeNameJson!!.getIpName)
                            addCountryNameVolley(countryObj1, typeResult, 0)
                            addCountryKeyRegionIspVolley(countryObj1, typeResult, 0)
                        }else if ((preferenceManager.packageName.trim { it <= ' ' }
                                    == context.resources.getString(R.string.plan_busness_residential))) {
                            // Two types are added in order, so residential is position 0 and
                            // datacenter position 1 for the fill calls below.
                            val mTypeNameJson = TypeNameCountryArray()
                            mTypeNameJson.getDisplayName = "Static Residential"
                            mTypeNameJson.getIpName = "Static Residential IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson!!)
                            val mTypeNameJson2 = TypeNameCountryArray()
                            mTypeNameJson2.getDisplayName = "Static Datacenter"
                            mTypeNameJson2.getIpName = "Static Datacenter IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson2!!)
                            val countryObj1 = jObj.getJSONObject("data")
                                .getJSONObject(mTypeNameJson!!.getIpName)
                            addCountryNameVolley(countryObj1, typeResult, 0)
                            addCountryKeyRegionIspVolley(countryObj1, typeResult, 0)
                            val countryObj2 = jObj.getJSONObject("data")
                                .getJSONObject(mTypeNameJson2!!.getIpName)
                            addCountryNameVolley(countryObj2, typeResult, 1)
                            addCountryKeyRegionIspVolley(countryObj2, typeResult, 1)
                        }else if (preferenceManager.packageName.trim { it <= ' ' }
                                == "Premium Residential VPN Trial") {
                            val mTypeNameJson = TypeNameCountryArray()
                            mTypeNameJson.getDisplayName = "Static Residential"
                            mTypeNameJson.getIpName = "Static Residential IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson!!)
                            val mTypeNameJson2 = TypeNameCountryArray()
                            mTypeNameJson2.getDisplayName = "Static Datacenter"
                            mTypeNameJson2.getIpName = "Static Datacenter IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson2!!)
                            val mTypeNameJson3 = TypeNameCountryArray()
                            mTypeNameJson3.getDisplayName = "Rotating/Sticky"
                            mTypeNameJson3.getIpName = "Rotating IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson3!!)
                            val mTypeNameJson4 = TypeNameCountryArray()
                            mTypeNameJson4.getDisplayName = "Mobile Wireless"
                            mTypeNameJson4.getIpName = "Mobile Wireless IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson4!!)
                            // These four data keys are written out literally. The third and fourth
                            // entries' getIpName values, "Rotating IP" and "Mobile Wireless IP",
                            // differ from the keys the reply uses.
                            val countryObj1 = jObj.getJSONObject("data")
                                .getJSONObject("Static Residential IP")
                            addCountryNameVolley(countryObj1, typeResult, 0)
                            addCountryKeyRegionIspVolley(countryObj1, typeResult, 0)
                            val countryObj2 = jObj.getJSONObject("data")
                                .getJSONObject("Static Datacenter IP")
                            addCountryNameVolley(countryObj2, typeResult, 1)
                            addCountryKeyRegionIspVolley(countryObj2, typeResult, 1)
                            val countryObj3 = jObj.getJSONObject("data")
                                .getJSONObject("Rotating Residential IP")
                            addCountryNameVolley(countryObj3, typeResult, 2)
                            addCountryKeyRegionIspVolley(countryObj3, typeResult, 2)
                            val countryObj4 = jObj.getJSONObject("data")
                                .getJSONObject("Mobile Wireless 4g IP")
                            addCountryNameVolley(countryObj4, typeResult, 3)
                            addCountryKeyRegionIspVolley(countryObj4, typeResult, 3)
                        } else if (preferenceManager.packageName.trim { it <= ' ' }
                                == context.resources
                                .getString(R.string.plan_premium_resendential)
                            || isGuest) {
                            val mTypeNameJson = TypeNameCountryArray()
                            mTypeNameJson.getDisplayName = "Static Residential"
                            mTypeNameJson.getIpName = "Static Residential IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson!!)
                            val mTypeNameJson2 = TypeNameCountryArray()
                            mTypeNameJson2.getDisplayName = "Static Datacenter"
                            mTypeNameJson2.getIpName = "Static Datacenter IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson2!!)
                            val mTypeNameJson3 = TypeNameCountryArray()
                            mTypeNameJson3.getDisplayName = "Rotating/Sticky"
                            mTypeNameJson3.getIpName = "Rotating IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson3!!)
                            val mTypeNameJson4 = TypeNameCountryArray()
                            mTypeNameJson4.getDisplayName = "Mobile Wireless"
                            mTypeNameJson4.getIpName = "Mobile Wireless IP"
                            typeResult.getIpConfigList?.add(mTypeNameJson4!!)
                            val countryObj1 = jObj.getJSONObject("data")
                                .getJSONObject("Static Residential IP")
                            addCountryNameVolley(countryObj1, typeResult, 0)
                            addCountryKeyRegionIspVolley(countryObj1, typeResult, 0)
                            val countryObj2 = jObj.getJSONObject("data")
                                .getJSONObject("Static Datacenter IP")
                            addCountryNameVolley(countryObj2, typeResult, 1)
                            addCountryKeyRegionIspVolley(countryObj2, typeResult, 1)
                            val countryObj3 = jObj.getJSONObject("data")
                                .getJSONObject("Rotating Residential IP")
                            addCountryNameVolley(countryObj3, typeResult, 2)
                            addCountryKeyRegionIspVolley(countryObj3, typeResult, 2)
                            val countryObj4 = jObj.getJSONObject("data")
                                .getJSONObject("Mobile Wireless 4g IP")
                            addCountryNameVolley(countryObj4, typeResult, 3)
                            addCountryKeyRegionIspVolley(countryObj4, typeResult, 3)
                        }
                    }
                    // The TypeResult is stored first, so the typeResult property already returns
                    // the new value when the listener runs.
                    preferenceManager.typeResultInsert(typeResult)
                    listener(APIResult.Success(typeResult,context.resources.getString(
                        R.string.success)))
                } else if (jObj.has("message")) {
                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jObj.getString("message")))
                }else{
                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                        R.string.error_msg)))
                }

            },
            { error ->
                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
            })

            mRequestQueue.add(ipConfigStringRequest)

        } else {
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))

        }
    }

    /**
     * Collects the object's keys in its iteration order. It never returns null despite the
     * nullable type, and an empty object gives an empty list.
     */
    fun getKeyNamesFromJsonObjectVolley(jsonObject: JSONObject): List<String>? {
        val keyNames: MutableList<String> = ArrayList()
        try {
            val keys: Iterator<String> = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                keyNames.add(key)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return keyNames
    }

    //Get the user open vpn usage information API :
    fun openvpnUsageGetApiVolley(listener: (APIResult<*>) -> Unit) {
        if (Helper.isNetworkAvailable(context)) {
            listener(APIResult.InProgress)
            scope.launch{
                try {
                    val mRequestQueue = Volley.newRequestQueue(context)
                    // Builds the request on scope. On success it stamps lastGetVpnUsageTime, then
                    // copies fields from the "data" object into preferences: usage, usage limit,
                    // OpenVPN username and password, and renewal date. The payload is the usage
                    // text, or an empty string when "data" or "usage" is absent.
                    val openvpnUsageStringRequest = OpenvpnUsageStringRequest("https://api2.vpnservice.example/?",this@DashboardRepository,
                        { response ->
                            val strResp = response.toString()
                            val jsonObj = JSONObject(strResp)
                            if (jsonObj.has("result")) {
                                if (jsonObj.getString("result") == context.resources.getString(R.string.success)) {
                                    preferenceManager.lastGetVpnUsageTime = System.currentTimeMillis()
                                    var data: String = "";
                                    if (jsonObj.has("data")) {
                                        // "data" must be a JSON object here, unlike the string
                                        // "data" of vpnUsageGetApiVolley; getJSONObject throws
                                        // otherwise.
                                        val dataObj: JSONObject = jsonObj.getJSONObject("data")

                                        if (dataObj.has("usage")) {
                                            data = dataObj.getString("usage")
                                            // The usage text must be a whole number, because
                                            // toLong throws NumberFormatException for anything
                                            // else, such as "12.5".
                                            apiDataUsage = data.toLong()
                                        }
                                        if (dataObj.has("usage_limit")) {
                                            openvpnUsageLimit = dataObj.getInt("usage_limit")
                                        }
                                        if (dataObj.has("username_openvpn")) {
                                            var str = dataObj.getString("username_openvpn")
                                            if (str == null) str = "YOUR_VPN_USERNAME"
                                            setVpnUserName(str)
                                        }
                                        if (dataObj.has("password_openvpn")) {
                                            var str = dataObj.getString("password_openvpn")
                                            if (str == null) str = "YOUR_VPN_PASSWORD"
                                            setVpnPassword(str)
                                        }else if (dataObj.has("password_openvpn ")) {
                                            var str = dataObj.getString("password_openvpn ")
                                            if (str == null) str = "YOUR_VPN_PASSWORD"
                                            setVpnPassword(str)
                                        }
                                        if (dataObj.has("renewal_date")) {
                                            openvpnRenewalDate = dataObj.getString("renewal_date")
                                        }
                                    }
                                    listener(APIResult.Success(data,context.resources.getString(
                                        R.string.success)))
                                } else if (jsonObj.has("message")) {
                                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, jsonObj.getString("message")))
                                }else{
                                    listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(
                                        R.string.error_msg)))
                                }
                            }else{
                                listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                            }
                        },
                        { error ->
                            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, context.resources.getString(R.string.error_msg)))
                        })
                    mRequestQueue.add(openvpnUsageStringRequest)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            listener(APIResult.Failure(APIErrorCode.NETWORK_ERROR, context.getString(R.string.network_error_msg)))
        }
    }
    /*SharedPreferences*/

    var previousDnsServerName: String
        get() = preferenceManager.previousDnsServerName
        set(previousDnsServer) { preferenceManager.previousDnsServerName = previousDnsServer }

    var previousDnsServerValue: String
        get() = preferenceManager.previousDnsServerValue
        set(previousDnsServer) { preferenceManager.previousDnsServerValue = previousDnsServer }

    var accessPoint: String
        get() = preferenceManager.accessPoint
        set(accessPoint) { preferenceManager.accessPoint = accessPoint }

    var selectedPort: String
        get() = preferenceManager.selectedPort
        set(selectedPort) { preferenceManager.selectedPort = selectedPort }

    var currentDnsServer: String
        get() = preferenceManager.currentDnsServer
        set(currentDnsServer) { preferenceManager.currentDnsServer = currentDnsServer }

    var currentDnsValue: String
        get() = preferenceManager.currentDnsValue
        set(currentDnsValue) { preferenceManager.currentDnsValue = currentDnsValue }

    var dataDnsServerApi: String
        get() = preferenceManager.dataDnsServerApi
        set(dataDnsServer) { preferenceManager.dataDnsServerApi = dataDnsServer }

    /**
     * Read-only here. getDnsList writes it and logoutClear restores it. It holds the
     * space-separated Name=value list that logoutClear parses.
     */
    val dataDnsServer: String
        get() = preferenceManager.dataDnsServer

    var secureDnsValue: String
        get() = preferenceManager.secureDnsValue
        set(secureDnsValue) { preferenceManager.secureDnsValue = secureDnsValue }

    var smartDnsValue: String
        get() = preferenceManager.smartDnsValue
        set(smartDnsValue) { preferenceManager.smartDnsValue = smartDnsValue }

    var currentVpnProtocol: String
        get() = preferenceManager.currentVpnProtocol
        set(currentVpnProtocol) { preferenceManager.currentVpnProtocol = currentVpnProtocol }

    /**
     * Returns the hostname data last stored by closetVpnGetApi; logoutClear keeps it across
     * logout.
     */
    fun getDataClosetVpnServer(): String {
        return preferenceManager.dataClosetVpnServer
    }

    val ipType:ArrayList<IpTypes>
        get() = preferenceManager.ipTypes

    fun insertIpType(ipTypesList:ArrayList<IpTypes>) = preferenceManager.ipTypeInsert(ipTypesList)

    /**
     * Stores the single IP type currently chosen, separately from the full list kept by
     * insertIpType and read through ipType.
     */
    fun insertSelectedIpType(ipTypes:IpTypes) = preferenceManager.selectedIpTypeInsert(ipTypes)

    val selectedIpType:IpTypes
        get() = preferenceManager.selectedIpTypeGet()

    /**
     * Returns the TypeResult last stored by getIpConfigurationVolleyApi.
     */
    val typeResult:TypeResult
    get() = preferenceManager.getTypeResult()

    /**
     * Returns true when the store succeeds. Any exception from storing becomes false instead of
     * propagating.
     */
    fun setRtt(rttValue : ArrayList<ServerRtt>) = try {
        preferenceManager.serverRttSet(rttValue)
        true
    } catch (e: Exception) {
        false
    }

    fun rttClear() = preferenceManager.serverRttClear()


    val serverRtt:ArrayList<ServerRtt>
        get() = preferenceManager.serverRttGet()
    fun portTitleSet(array:ArrayList<PortTitle>) = preferenceManager.portTitleSet(array)

    fun portTitleGet() = preferenceManager.portTitleGet()

    fun insertSelectedFreeHost(openVPNHost:OpenVPNHost) = preferenceManager.selectedFreeHostInsert(openVPNHost)

    val selectedFreeHost:OpenVPNHost
        get() = preferenceManager.selectedFreeHostGet()

    val packageName:String
        get() = preferenceManager.packageName


    /**
     * logoutClear sets this to true after every wipe it performs.
     */
    var isFromLogout:Boolean
        get() = preferenceManager.isFromLogout


        set(fromLogout) { preferenceManager.isFromLogout = fromLogout }

    var isSmartStreamerOn:Boolean
        get() = preferenceManager.isSmartStreamerOn

        set(smartStreamer) { preferenceManager.isSmartStreamerOn = smartStreamer }

    var isParentalControlOn:Boolean
        get() = preferenceManager.isParentalControlOn

        set(parentalControl) { preferenceManager.isParentalControlOn = parentalControl }

    fun setUpdateNotification(flag:Boolean) = preferenceManager.setUpdateNotification(flag)

    var isBitTorrentServerOn:Boolean
        get() = preferenceManager.isBitTorrentServerOn

        set(flag) { preferenceManager.isBitTorrentServerOn = flag }


    var isRebootOn:Boolean
        get() = preferenceManager.isRebootOn

        set(flag) { preferenceManager.isRebootOn = flag }

    var reviewTimeStamp:Long
        get() = preferenceManager.reviewTimeStamp

        set(reviewTimeStamp) { preferenceManager.reviewTimeStamp = reviewTimeStamp }

    var isIpv6LeakProtOn:Boolean
        get() = preferenceManager.isIpv6LeakProtOn

        set(flag) { preferenceManager.isIpv6LeakProtOn = flag }

    var isIpv6LeakProOverride:Boolean
        get() = preferenceManager.isIpv6LeakProOverride

        set(flag) { preferenceManager.isIpv6LeakProOverride = flag }
    fun setDnsUpdated(flag:Boolean) = preferenceManager.setDnsUpdated(flag)

    var isKillSwitchOn:Boolean
        get() = preferenceManager.isKillSwitchOn

        set(flag) { preferenceManager.isKillSwitchOn = flag }

    var isMockOn:Boolean
        get() = preferenceManager.isMockOn

        set(flag) { preferenceManager.isMockOn = flag }

    var vpnTimeStamp:String
        get() = preferenceManager.vpnTimeStamp

        set(vpnTimeStamp) { preferenceManager.vpnTimeStamp = vpnTimeStamp }

    var refreshCallTime:String
        get() = preferenceManager.refreshCallTime

        set(refreshCallTime) { preferenceManager.refreshCallTime = refreshCallTime }

    var isWireGuardConnected:Boolean
        get() = preferenceManager.isWireGuardConnected

        set(flag) { preferenceManager.isWireGuardConnected = flag }

    var isAwgConnected:Boolean
        get() = preferenceManager.isAwgConnected

        set(flag) { preferenceManager.isAwgConnected = flag }

    /**
     * Takes snapshots of the values that must survive a logout, lets preferenceManager.logout()
     * clear the store, then writes the snapshots back. It then picks a default DNS from the kept
     * server list. It always returns true, so the check in moveLogout always passes.
     */
    fun logoutClear() : Boolean{
        // Device identity, notification choices, power saving and the two server lists are read
        // before the wipe, so they can be written back afterwards.
        val dns = preferenceManager.dataDnsServer
        val closetVpnServer = preferenceManager.dataClosetVpnServer
        val notificationSettingShow = preferenceManager.isNotificationSettingShow
        val notificationSettingCancel = preferenceManager.isNotificationSettingCancel
        val deviceToken = preferenceManager.deviceToken
        val deviceId = preferenceManager.deviceID
        val powerSavingEnabled = preferenceManager.isPowerSavingEnabled

        var rebootOn = preferenceManager.isRebootOn
        var currentVpnProtocol = preferenceManager.currentVpnProtocol
        var ipv6State = preferenceManager.isIpv6LeakProtOn // IPv6

        // Outside guest mode the stored guest values are reused and written back unchanged, so the
        // account's own protocol, IPv6 and reboot choices are not kept. In guest mode the current
        // choices become the new guest values.
        if(!preferenceManager.isGuestMode){
            currentVpnProtocol = preferenceManager.guestVpnProtocol
            ipv6State = preferenceManager.guestIpV6
            rebootOn = preferenceManager.guestRebootOn
        }
        preferenceManager.logout()
        // The restores must follow logout(); written earlier, they would be cleared along with
        // everything else.
        preferenceManager.deviceID = deviceId
        preferenceManager.deviceToken = deviceToken
        preferenceManager.isNotificationSettingShow = notificationSettingShow
        preferenceManager.isNotificationSettingCancel = notificationSettingCancel
        preferenceManager.isFromLogout = true
        preferenceManager.dataDnsServer = dns
        preferenceManager.dataClosetVpnServer = closetVpnServer

        preferenceManager.guestVpnProtocol = currentVpnProtocol
        preferenceManager.guestRebootOn = rebootOn

        preferenceManager.guestIpV6 = ipv6State
        preferenceManager.isPowerSavingEnabled = powerSavingEnabled

        // Splits the kept list on spaces, then each entry on "=". An entry whose name equals the
        // R.string.google_dns text becomes the current DNS: for "A=x B=y" with A matching,
        // currentDnsServer is "A" and currentDnsValue "x". If several entries match, the last one
        // wins, and entries without "=" are skipped.
        val list = preferenceManager.dataDnsServer.split(" ")
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                run {
                    val slist = list[i].split("=")
                    if (slist.size > 1) {
                        if (slist[0] == context.resources.getString(R.string.google_dns)) {
                            preferenceManager.currentDnsServer = slist[0]
                            preferenceManager.currentDnsValue = slist[1]
                        }
                    }
                }
            }
        }

        return true
    }


    var selectedAppNames:String
        get() = preferenceManager.selectedAppNames

        set(selectedAppNames) { preferenceManager.selectedAppNames = selectedAppNames }

    var isAppExcluded:Boolean
        get() = preferenceManager.isAppExcluded

        set(flag) { preferenceManager.isAppExcluded = flag }

    var isNotificationSettingShow:Boolean
        get() = preferenceManager.isNotificationSettingShow

        set(flag) { preferenceManager.isNotificationSettingShow = flag }

    fun setNotificationSettingCancel(flag:Boolean) {
        preferenceManager.isNotificationSettingCancel = flag
    }

    val isGuestMode:Boolean
    get() = preferenceManager.isGuestMode

    var isSignInSignupDialogShown:Boolean
        get() = preferenceManager.isSignInSignupDialogShown

        set(signInSignupDialogShown) { preferenceManager.isSignInSignupDialogShown = signInSignupDialogShown }

    var isGetClosetCountryFromLatLangDone:Boolean
        get() = preferenceManager.isGetClosetCountryFromLatLangDone

        set(flag) { preferenceManager.isGetClosetCountryFromLatLangDone = flag }

    var vpnHostnamesFree:String
        get() = preferenceManager.vpnHostnamesFree

        set(vpnHostnamesFree) { preferenceManager.vpnHostnamesFree = vpnHostnamesFree }

    var isOpenVpnProfileAdd:Boolean
        get() = preferenceManager.isOpenVpnProfileAdd

        set(flag) { preferenceManager.isOpenVpnProfileAdd = flag }

    var isOpenVPNConnected:Boolean
        get() = preferenceManager.isOpenVPNConnected

        set(flag) { preferenceManager.isOpenVPNConnected = flag }

    var openVPNUuid:String
        get() = preferenceManager.openVPNUuid

        set(openVPNUuid) { preferenceManager.openVPNUuid = openVPNUuid }

    /**
     * openvpnUsageGetApiVolley calls this with the "username_openvpn" value from a successful
     * reply.
     */
    fun setVpnUserName(vpnUserName:String) {
        preferenceManager.vpnUserName = vpnUserName
    }


    /**
     * openvpnUsageGetApiVolley calls this with the "password_openvpn" value, or with the value of
     * the key that has a trailing space.
     */
    fun setVpnPassword(vpnPassword:String) {
        preferenceManager.vpnPassword = vpnPassword
    }


    fun setMTotalUsage(totalUsage:Long) {
        preferenceManager.mTotalUsage = totalUsage
    }

    /**
     * openvpnUsageGetApiVolley writes this from "usage_limit" in a successful reply.
     */
    var openvpnUsageLimit:Int
        get() = preferenceManager.openvpnUsageLimit

        set(openvpnUsageLimit) { preferenceManager.openvpnUsageLimit = openvpnUsageLimit }

    /**
     * openvpnUsageGetApiVolley writes this from "renewal_date" in a successful reply.
     */
    var openvpnRenewalDate:String
        get() = preferenceManager.openvpnRenewalDate

        set(openvpnRenewalDate) { preferenceManager.openvpnRenewalDate = openvpnRenewalDate }

    /**
     * openvpnUsageGetApiVolley writes this from the "usage" text parsed as a Long.
     */
    var apiDataUsage:Long
        get() = preferenceManager.apiDataUsage

        set(apiDataUsage) { preferenceManager.apiDataUsage = apiDataUsage }

    val isWebSocketNotify:Boolean
        get() = preferenceManager.isWebSocketNotify


    fun getIsJsMapUpdated(): Boolean = preferenceManager.isJsMapUpdated

    fun setIsJsMapUpdated(flag: Boolean) {
        preferenceManager.isJsMapUpdated = flag
    }

    fun getIsFirstAppOpen(): Boolean = preferenceManager.isFirstAppOpen

    fun setIsFirstAppOpen(firstAppOpen: Boolean) {
        preferenceManager.isFirstAppOpen = firstAppOpen
    }

    fun getIsFirstOpenVpnConnected(): Boolean = preferenceManager.isFirstOpenVpnConnected

    fun setIsFirstOpenVpnConnected(flag:Boolean) {
        preferenceManager.isFirstOpenVpnConnected = flag
    }

    var currentLatLong:CurrentLatLong
        get() = preferenceManager.currentLatLong

        set(currentLatLong) { preferenceManager.currentLatLong = currentLatLong }

    val offlineLatLong:CurrentLatLong
        get() = preferenceManager.offlineLatLong

    /**
     * Only vpnUsageGetApiVolley writes this, and only when a successful reply carries "data";
     * otherwise it keeps its previous value.
     */
    val lastVpnUsageValue:String
        get() =  preferenceManager.lastVpnUsageValue

    /**
     * logoutClear preserves this value across logout.
     */
    fun setDeviceID(deviceId: String) {
        preferenceManager.deviceID = deviceId

    }

    /**
     * Stores the sum of bytes received and sent on all interfaces, as counted by TrafficStats
     * since the device booted.
     */
    fun setTotalUsage(){
        setMTotalUsage((TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()))
    }
}
