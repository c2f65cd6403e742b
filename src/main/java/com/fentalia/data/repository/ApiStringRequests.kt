/*
 * Each Volley request class picks a command and adds its own fields, then hands the map to
 * ApiStringRequest, which POSTs it as form fields through getParams. The maps come from three
 * helpers: command gives the command alone, session adds the stored sign-in fields, and slot gives
 * the fields of an IpTypes. The listener gets the answer as a string.
 */
package com.fentalia.data.repository

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.Log
import com.fentalia.util.constant.AppURL

/**
 * The Volley requests of the repositories: each one POSTs its form fields to the API host, the
 * field "command" choosing the call. A signed-in call also carries email, auth_token and custom=1.
 */
open class ApiStringRequest(
    url: String,
    private val params: Map<String, String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, AppURL.resolve(url), listener, errorListener) {
    /**
     * Volley reads the form body here; a copy is returned, so the map given to the constructor is
     * never the one sent.
     */
    override fun getParams(): MutableMap<String, String> = HashMap(params)
}

private fun command(name: String) = hashMapOf("command" to name)

/**
 * Reads the email and auth token afresh on each call, and returns a mutable map so callers can add
 * or overwrite fields.
 */
internal fun session(context: Context, name: String): HashMap<String, String> {
    val preferenceManager = PreferenceManager(context)
    return hashMapOf(
        "command" to name,
        "email" to preferenceManager.email,
        "auth_token" to preferenceManager.authToken,
        "custom" to "1"
    )
}

/**
 * The keys are the server's field names; port is sent as its text, e.g. 443 as "443".
 */
private fun slot(ipTypes: IpTypes) = hashMapOf(
    "port" to ipTypes.port.toString(),
    "ip_type" to ipTypes.ipType,
    "country" to ipTypes.country,
    "region" to ipTypes.region,
    "isp" to ipTypes.isp,
    "ti" to ipTypes.ti
)

class RefreshDataVolleyStringReq(
    url: String, repo: AccountRepository,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "vpn_refresh_data").apply {
    // Also sends the stored device id, as OpenvpnUsageStringRequest does.
    this["deviceid"] = PreferenceManager(repo.context).deviceID
}, listener, errorListener)

/**
 * Same fields as UpdateDnsStringRequest; only the repository that gives the context differs.
 */
class UpdateDnsStringReq(
    url: String, dnsserver1: String, dnstunnel: String, repo: AccountRepository,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "vpn_update_dns").apply {
    this["dnsserver1"] = dnsserver1
    this["dnstunnel"] = dnstunnel
}, listener, errorListener)

/**
 * Unsigned: only the command and the ip field are sent.
 */
class GetIpStringReq(
    url: String, ip: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("vpn_get_ip_location").apply { this["ip"] = ip }, listener, errorListener)

/**
 * Unsigned: only the command is sent.
 */
class GetPlanListStringReq(
    url: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("GetProducts"), listener, errorListener)

/**
 * The answer to the DNS push that a refresh from search sends; nothing waits for it.
 */
class RefreshDnsCallback(private val repo: AccountRepository) : (APIResult<*>) -> Unit {
    // Only logs the answer, whatever its kind.
    override fun invoke(result: APIResult<*>) {
        Log.d("AccountRepository", "updateDNSApi: $result")
    }
}

class UpdateDnsStringRequest(
    url: String, dnsserver1: String, dnstunnel: String, repo: DashboardRepository,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "vpn_update_dns").apply {
    this["dnsserver1"] = dnsserver1
    this["dnstunnel"] = dnstunnel
}, listener, errorListener)

/**
 * This request, the next two and IpConfigurationStringRequest are unsigned and differ only in
 * command.
 */
class SmartDnsStringRequest(
    url: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("get_smart_dns"), listener, errorListener)

class SecureDnsStringRequest(
    url: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("get_secure_dns"), listener, errorListener)

class DnsListStringRequest(
    url: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("get_dns_list"), listener, errorListener)

/**
 * Signed, but unlike the OpenVPN usage request it sends no device id.
 */
class VpnUsageStringRequest(
    url: String, repo: DashboardRepository,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "get_vpn_usage"), listener, errorListener)

class OpenvpnUsageStringRequest(
    url: String, repo: DashboardRepository,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "get_openvpn_usage").apply {
    this["deviceid"] = PreferenceManager(repo.context).deviceID
}, listener, errorListener)

/**
 * Slot fields go in after the session ones, and no key is shared, so none is overwritten.
 * UpdateIpStringRequest sends the same fields under another command.
 */
class SaveSettingStringRequest(
    url: String, repo: DashboardRepository, ipTypes: IpTypes,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "save_ip_setting").apply { putAll(slot(ipTypes)) }, listener, errorListener)

class UpdateIpStringRequest(
    url: String, repo: DashboardRepository, ipTypes: IpTypes,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, session(repo.context, "update_ip").apply { putAll(slot(ipTypes)) }, listener, errorListener)

class IpConfigurationStringRequest(
    url: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : ApiStringRequest(url, command("get_ip_configuration"), listener, errorListener)
