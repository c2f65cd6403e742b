/*
 * Stores app settings and session values in one private SharedPreferences file, exposing each key
 * as a Kotlin property or a pair of functions. Every write goes through a single Editor created at
 * construction and is followed by commit(), which writes to disk synchronously before the setter
 * returns. Reads go straight to the preferences and fall back to a fixed default when the key is
 * absent, so after a fresh install or logout most strings read empty, numbers zero and flags
 * false. Objects and lists are stored as JSON text through Gson and parsed again on each read.
 */
package com.fentalia.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.TypeResult
import java.util.ArrayList
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.account.RemainingPort
import com.fentalia.data.entity.vpn.ServerRtt

/**
 * The Context is used only to open the named preferences file. Separate instances see the same
 * stored values through that file name, but each instance holds its own Editor.
 */
class PreferenceManager(private val context: Context) {
    /**
     * The two mode flags are combined with a bitwise or into one int. Every key below lives in the
     * file named here, so renaming it would leave values stored earlier behind in the old file.
     */
    private val pref: SharedPreferences =
        context.getSharedPreferences("FentaLia", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
    /**
     * This one Editor is reused by every setter. Puts collect in it until the next commit(), and
     * each setter commits right after its own put, so no change waits in the editor between calls.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    private val TAG = "Preference Manager"

    companion object {
        object Key
    }

    init {
        // At this point the editor holds no changes, so this apply writes nothing. It runs before
        // any setter can be reached.
        editor.apply()
    }

    /**
     * Strings read with empty text as the default. The elvis operator keeps the Kotlin type
     * non-null because getString is declared to return a nullable String, and the same pattern
     * repeats for the string properties below.
     */
    var selectedPort: String
        get() = pref.getString("selectport", "") ?: ""
        set(selectedPort) {
            editor.putString("selectport", selectedPort)
            // commit() writes on the calling thread and returns only after the file is updated.
            // Every write in this class follows its put with a commit in the same way.
            editor.commit()
        }

    var accessPoint: String
        get() = pref.getString("accessPoint", "") ?: ""
        set(accessPoint) {
            editor.putString("accessPoint", accessPoint)
            editor.commit()
        }

    var defaultFileData: String
        get() = pref.getString("defaultFileData", "") ?: ""
        set(defaultFileData) {
            editor.putString("defaultFileData", defaultFileData)
            editor.commit()
        }

    var awgDefaultFileData: String
        get() = pref.getString("awgDefaultFileData", "") ?: ""
        set(awgDefaultFileData) {
            editor.putString("awgDefaultFileData", awgDefaultFileData)
            editor.commit()
        }

    /**
     * The property name and the stored key differ: the value lives under UDPFileData. The free UDP
     * and TCP variants below use their own keys, so the paid and free texts never overwrite each
     * other.
     */
    var defaultUDPFileData: String
        get() = pref.getString("UDPFileData", "") ?: ""
        set(udpFileData) {
            editor.putString("UDPFileData", udpFileData)
            editor.commit()
        }

    var defaultTCPFileData: String
        get() = pref.getString("TCPFileData", "") ?: ""
        set(tcpFileData) {
            editor.putString("TCPFileData", tcpFileData)
            editor.commit()
        }


    var defaultFreeUDPFileData: String
        get() = pref.getString("FreeUDPFileData", "") ?: ""
        set(udpFileData) {
            editor.putString("FreeUDPFileData", udpFileData)
            editor.commit()
        }

    var defaultFreeTCPFileData: String
        get() = pref.getString("FreeTCPFileData", "") ?: ""
        set(tcpFileData) {
            editor.putString("FreeTCPFileData", tcpFileData)
            editor.commit()
        }

    /**
     * Unlike the other strings, the default here is the text "0". A value that was never set
     * therefore reads as "0" rather than as empty text.
     */
    var refreshCallTime: String
        get() = pref.getString("refreshCallTime", "0") ?: "0"
        set(refreshCallTime) {
            editor.putString("refreshCallTime", refreshCallTime)
            editor.commit()
        }

    var upgradeUrl: String
        get() = pref.getString("upgradeUrl", "") ?: ""
        set(upgradeUrl) {
            editor.putString("upgradeUrl", upgradeUrl)
            editor.commit()
        }

    var deviceToken: String
        get() = pref.getString("deviceToken", "") ?: ""
        set(deviceToken) {
            editor.putString("deviceToken", deviceToken)
            editor.commit()
        }

    var deviceID: String
        get() = pref.getString("deviceId", "") ?: ""
        set(deviceID) {
            editor.putString("deviceId", deviceID)
            editor.commit()
        }

    /**
     * Booleans read with false as the default unless stated otherwise. A flag that was never
     * written and one written as false cannot be told apart by this getter.
     */
    var isDeviceTokenSent: Boolean
        get() = pref.getBoolean("isDeviceTokenSent", false)
        set(isDeviceTokenSent) {
            editor.putBoolean("isDeviceTokenSent", isDeviceTokenSent)
            editor.commit()
        }


    var isGuestMode: Boolean
        get() = pref.getBoolean("isGuestMode", false)
        set(isGuestMode) {
            editor.putBoolean("isGuestMode", isGuestMode)
            editor.commit()
        }

    var isGuestModeSignUp: Boolean
        get() = pref.getBoolean("isGuestModeSignUp", false)
        set(isGuestModeSignUp) {
            editor.putBoolean("isGuestModeSignUp", isGuestModeSignUp)
            editor.commit()
        }

    var isSignInSignupDialogShown: Boolean
        get() = pref.getBoolean("isSignInSignupDialogShown", false)
        set(isSignInSignupDialogShown) {
            editor.putBoolean("isSignInSignupDialogShown", isSignInSignupDialogShown)
            editor.commit()
        }

    var isGetClosetCountryFromLatLangDone: Boolean
        get() = pref.getBoolean("isGetClosetCountryFromLatLangDone", false)
        set(isGetClosetCountryFromLatLangDone) {
            editor.putBoolean(
                "isGetClosetCountryFromLatLangDone",
                isGetClosetCountryFromLatLangDone
            )
            editor.commit()
        }

    var isServiceStarted: Boolean
        get() = pref.getBoolean("isServiceStarted", false)
        set(isServiceStarted) {
            editor.putBoolean("isServiceStarted", isServiceStarted)
            editor.commit()
        }


    var isWebSocketConnected: Boolean
        get() = pref.getBoolean("isWebSocketConnected", false)
        set(isWebSocketConnected) {
            editor.putBoolean("isWebSocketConnected", isWebSocketConnected)
            editor.commit()
        }

    var isStopWebSocket: Boolean
        get() = pref.getBoolean("isStopWebSocket", false)
        set(isStopWebSocket) {
            editor.putBoolean("isStopWebSocket", isStopWebSocket)
            editor.commit()
        }


    var isWebSocketNotify: Boolean
        get() = pref.getBoolean("isWebSocketNotify", false)
        set(isWebSocketNotify) {
            editor.putBoolean("isWebSocketNotify", isWebSocketNotify)
            editor.commit()
        }


    var isPowerSavingEnabled: Boolean
        get() = pref.getBoolean("isPowerSavingEnabled", false)
        set(isPowerSavingEnabled) {
            editor.putBoolean("isPowerSavingEnabled", isPowerSavingEnabled)
            editor.commit()
        }

    var isAutoStartEnabled: Boolean
        get() = pref.getBoolean("isAutoStartEnabled", false)
        set(isAutoStartEnabled) {
            editor.putBoolean("isAutoStartEnabled", isAutoStartEnabled)
            editor.commit()
        }

    /**
     * This class has no getter for the dnsUpdated key; the value is only written here, under that
     * exact key, as a Boolean.
     */
    fun setDnsUpdated(isDnsUpdated: Boolean) {
        editor.putBoolean("dnsUpdated", isDnsUpdated)
        editor.commit()
    }

    fun setUpdateNotification(isUpdate: Boolean) {
        editor.putBoolean("updateNotification", isUpdate)
        editor.commit()
    }

    var isWireGuardConnected: Boolean
        get() = pref.getBoolean("isWireGuardConnected", false)
        set(isWireGuardConnected) {
            editor.putBoolean("isWireGuardConnected", isWireGuardConnected)
            editor.commit()
        }

    /**
     * The stored key is spelled iSAwgConnected, with a capital S. Changing the spelling would make
     * existing installs read false, because the old key would no longer be found.
     */
    var isAwgConnected: Boolean
        get() = pref.getBoolean("iSAwgConnected", false)
        set(isAwgConnected) {
            editor.putBoolean("iSAwgConnected", isAwgConnected)
            editor.commit()
        }


    var isFromLogout: Boolean
        get() = pref.getBoolean("isFromLogout", false)
        set(isFromLogout) {
            editor.putBoolean("isFromLogout", isFromLogout)
            editor.commit()
        }

    var vpnTimeStamp: String
        get() = pref.getString("vpnTimeStamp", "") ?: ""
        set(vpnTimeStamp) {
            editor.putString("vpnTimeStamp", vpnTimeStamp)
            editor.commit()
        }

    var email: String
        get() = pref.getString("email", "") ?: ""
        set(email) {
            editor.putString("email", email)
            editor.commit()
        }

    var firstName: String
        get() = pref.getString("firstName", "") ?: ""
        set(firstName) {
            editor.putString("firstName", firstName)
            editor.commit()
        }

    var lastName: String
        get() = pref.getString("lastName", "") ?: ""
        set(lastName) {
            editor.putString("lastName", lastName)
            editor.commit()
        }

    var authToken: String
        get() = pref.getString("authToken", "") ?: ""
        set(authToken) {
            editor.putString("authToken", authToken)
            editor.commit()
        }

    var packageName: String
        get() = pref.getString("packageName", "") ?: ""
        set(packageName) {
            editor.putString("packageName", packageName)
            editor.commit()
        }

    var emailVerified: String
        get() = pref.getString("emailVerified", "") ?: ""
        set(emailVerified) {
            editor.putString("emailVerified", emailVerified)
            editor.commit()
        }

    /**
     * The value is stored under the plain key status rather than under the property name.
     */
    var planStatus: String
        get() = pref.getString("status", "") ?: ""
        set(planStatus) {
            editor.putString("status", planStatus)
            editor.commit()
        }

    /**
     * Ints default to 0 when the key is absent. This value must always be read with getInt, since
     * SharedPreferences throws a ClassCastException when a key is read with a getter of another
     * type.
     */
    var inAppAndroid: Int
        get() = pref.getInt("inAppAndroid", 0)
        set(inAppAndroid) {
            editor.putInt("inAppAndroid", inAppAndroid)
            editor.commit()
        }

    var nextDueDate: String
        get() = pref.getString("nextDueDate", "") ?: ""
        set(nextDueDate) {
            editor.putString("nextDueDate", nextDueDate)
            editor.commit()
        }

    var dataClosetVpnServer: String
        get() = pref.getString("dataClosetVpnServer", "") ?: ""
        set(dataClosetVpnServer) {
            editor.putString("dataClosetVpnServer", dataClosetVpnServer)
            editor.commit()
        }

    var dataDnsServer: String
        get() = pref.getString("dataDnsServer", "") ?: ""
        set(dataDnsServer) {
            editor.putString("dataDnsServer", dataDnsServer)
            editor.commit()
        }

    var previousDnsServerName: String
        get() = pref.getString("previousDnsServerName", "") ?: ""
        set(previousDnsServerName) {
            editor.putString("previousDnsServerName", previousDnsServerName)
            editor.commit()
        }

    var previousDnsServerValue: String
        get() = pref.getString("previousDnsServerValue", "") ?: ""
        set(previousDnsServerValue) {
            editor.putString("previousDnsServerValue", previousDnsServerValue)
            editor.commit()
        }

    var currentDnsServer: String
        get() = pref.getString("currentDnsServer", "") ?: ""
        set(currentDnsServer) {
            editor.putString("currentDnsServer", currentDnsServer)
            editor.commit()
        }

    var currentDnsValue: String
        get() = pref.getString("currentDnsValue", "") ?: ""
        set(currentDnsValue) {
            editor.putString("currentDnsValue", currentDnsValue)
            editor.commit()
        }

    var dataDnsServerApi: String
        get() = pref.getString("dataDnsServerApi", "") ?: ""
        set(dataDnsServerApi) {
            editor.putString("dataDnsServerApi", dataDnsServerApi)
            editor.commit()
        }

    var secureDnsValue: String
        get() = pref.getString("secureDnsValue", "") ?: ""
        set(secureDnsValue) {
            editor.putString("secureDnsValue", secureDnsValue)
            editor.commit()
        }
    var smartDnsValue: String
        get() = pref.getString("smartDnsValue", "") ?: ""
        set(smartDnsValue) {
            editor.putString("smartDnsValue", smartDnsValue)
            editor.commit()
        }

    var currentVpnProtocol: String
        get() = pref.getString("currentVpnProtocol", "") ?: ""
        set(currentVpnProtocol) {
            editor.putString("currentVpnProtocol", currentVpnProtocol)
            editor.commit()
        }

    var guestVpnProtocol: String
        get() = pref.getString("guestVpnProtocol", "") ?: ""
        set(guestVpnProtocol) {
            editor.putString("guestVpnProtocol", guestVpnProtocol)
            editor.commit()
        }

    /**
     * The guest reboot flag uses its own key, guestReboot, separate from the reboot key behind
     * isRebootOn, so the two settings change independently.
     */
    var guestRebootOn: Boolean
        get() = pref.getBoolean("guestReboot", false)
        set(reboot) {
            editor.putBoolean("guestReboot", reboot)
            editor.commit()
        }

    /**
     * One of three flags that default to true when absent, along with isIpv6LeakProtOn and
     * isConnectAllow. After logout clears the file, these three read true again.
     */
    var guestIpV6: Boolean
        get() = pref.getBoolean("guestIpv6LeakProt", true)
        set(value) {
            editor.putBoolean("guestIpv6LeakProt", value)
            editor.commit()
        }

    /**
     * Inserts a list of IP types into the SharedPreferences.
     *
     * @param ipTypes The ArrayList of IpTypes objects to be inserted into the SharedPreferences.
     */
    fun ipTypeInsert(ipTypes: ArrayList<IpTypes>) {
        // Gson writes the whole list as one JSON array string and replaces any earlier list stored
        // under ipTypeJson. An empty list is stored as [], which parses back to an empty list
        // instead of taking the empty-text branch of the getter.
        val ipTypeJson = Gson().toJson(ipTypes)
        editor.putString("ipTypeJson", ipTypeJson)
        editor.commit()
    }

    /**
     * Retrieves the list of IP types from the SharedPreferences.
     *
     * @return An ArrayList of IpTypes objects representing the IP types stored in the SharedPreferences.
     * If the SharedPreferences does not contain any IP types, an empty ArrayList is returned.
     */
    val ipTypes: ArrayList<IpTypes>
        get() {
            // A new list is parsed on every read. Changing the returned list does not change what
            // is stored until that list is passed to ipTypeInsert.
            val json = pref.getString("ipTypeJson", "") ?: ""
            val gson = Gson()
            return if (json.isEmpty()) {
                ArrayList()
            } else {
                // The anonymous TypeToken subclass keeps the generic element type at run time.
                // Without it, type erasure would leave Gson only ArrayList, and the elements would
                // come back as generic maps instead of IpTypes objects.
                val type = object : TypeToken<ArrayList<IpTypes>>() {}.type
                gson.fromJson(json, type)
            }
        }

    /**
     * Inserts a list of remaining ports into the SharedPreferences.
     *
     * @param remainingPort The ArrayList of RemainingPort objects to be inserted into the SharedPreferences.
     */
    fun remainingPortInsert(remainingPort: ArrayList<RemainingPort>) {
        // The same JSON-array scheme as ipTypeInsert is used, here under the key remainingPort;
        // each call replaces the full list.
        val json = Gson().toJson(remainingPort)
        editor.putString("remainingPort", json)
        editor.commit()
    }

    /**
     * Retrieves the list of remaining ports from the SharedPreferences.
     *
     * @return An ArrayList of RemainingPort objects representing the remaining ports stored in the SharedPreferences.
     * If the SharedPreferences does not contain any remaining ports, an empty ArrayList is returned.
     */
    fun remainingPortGet(): ArrayList<RemainingPort> {
        val json = pref.getString("remainingPort", "") ?: ""
        val gson = Gson()
        // Both tests match only empty text, which is the default for a missing key. Any other
        // text, including [], is handed to Gson.
        return if (json.isEmpty() || json == "") {
            ArrayList()
        } else {
            val type = object : TypeToken<ArrayList<RemainingPort>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Sets the server round-trip time into the SharedPreferences.
     *
     * @param rttList The ArrayList of ServerRtt objects representing the server round-trip times.
     */
    fun serverRttSet(rttList: ArrayList<ServerRtt>) {
        // The whole list of round-trip entries is stored as one JSON string under serverRtt.
        // serverRttClear later overwrites that same key.
        val json = Gson().toJson(rttList)
        editor.putString("serverRtt", json)
        editor.commit()
    }

    /**
     * Retrieves the list of server round-trip times from the SharedPreferences.
     *
     * @return An ArrayList of ServerRtt objects representing the server round-trip times stored in the SharedPreferences.
     * If the SharedPreferences does not contain any server round-trip times, an empty ArrayList is returned.
     */
    fun serverRttGet(): ArrayList<ServerRtt> {
        val json = pref.getString("serverRtt", "") ?: ""
        val gson = Gson()
        // serverRttClear stores empty text under the same key, so a read after a clear takes this
        // branch. For example, set two entries, clear, then get: the result is an empty list, not
        // the two entries.
        return if (json.isEmpty() || json == "") {
            ArrayList()
        } else {
            val type = object : TypeToken<ArrayList<ServerRtt>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Sets the port titles into the SharedPreferences.
     *
     * @param portTitleList The ArrayList of PortTitle objects representing the port titles.
     */
    fun portTitleSet(portTitleList: ArrayList<PortTitle>) {
        // Port titles are written as one JSON array under portTitleList, replacing any list stored
        // earlier.
        val json = Gson().toJson(portTitleList)
        editor.putString("portTitleList", json)
        editor.commit()
    }

    /**
     * Retrieves the list of port titles from the SharedPreferences.
     *
     * @return An ArrayList of PortTitle objects representing the port titles stored in the SharedPreferences.
     * If the SharedPreferences does not contain any port titles, an empty ArrayList is returned.
     */
    fun portTitleGet(): ArrayList<PortTitle> {
        val json = pref.getString("portTitleList", "") ?: ""
        val gson = Gson()
        return if (json.isEmpty() || json == "") {
            ArrayList()
        } else {
            val type = object : TypeToken<ArrayList<PortTitle>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Clears the server round-trip time in the SharedPreferences.
     */
    fun serverRttClear() {
        // Empty text is written instead of removing the key. The key therefore still exists in the
        // file, while serverRttGet returns an empty list for it.
        editor.putString("serverRtt", "")
        editor.commit()
    }

    /**
     * Inserts the selected IP type into the SharedPreferences.
     *
     * @param ipType The IpTypes object representing the selected IP type.
     */
    fun selectedIpTypeInsert(ipType: IpTypes) {
        // A single object is stored here, not a list, so the getter reads it back with the plain
        // class and needs no TypeToken.
        val ipTypeJson = Gson().toJson(ipType)
        editor.putString("selectedIpType", ipTypeJson)
        editor.commit()
    }

    /**
     * Retrieves the selected IP type from the SharedPreferences.
     *
     * @return The IpTypes object representing the selected IP type stored in the SharedPreferences.
     * If the SharedPreferences does not contain a selected IP type, a default IpTypes object is returned.
     */
    fun selectedIpTypeGet(): IpTypes {
        val json = pref.getString("selectedIpType", "") ?: ""
        val gson = Gson()
        return if (json.isEmpty() || json == "") {
            // When nothing is stored, an IpTypes built with no arguments is returned, so callers
            // get an object rather than having to handle an absent value.
            IpTypes()
        } else {
            gson.fromJson(json, IpTypes::class.java)
        }
    }

    /**
     * Inserts the type result into the SharedPreferences.
     *
     * @param typeResult The TypeResult object representing the type result.
     */
    fun typeResultInsert(typeResult: TypeResult) {
        // The TypeResult is stored as one JSON object under typeResult. getTypeResult parses it
        // again with the class literal.
        val json = Gson().toJson(typeResult)
        editor.putString("typeResult", json)
        editor.commit()
    }

    /**
     * Retrieves the type result from the SharedPreferences.
     *
     * @return The TypeResult object representing the type result stored in the SharedPreferences.
     * If the SharedPreferences does not contain a type result, a default TypeResult object is returned.
     */
    fun getTypeResult(): TypeResult {
        val json = pref.getString("typeResult", "") ?: ""
        val gson = Gson()
        return if (json.isEmpty() || json == "") {
            // An empty stored value yields a TypeResult built with no arguments.
            TypeResult()
        } else {
            gson.fromJson(json, TypeResult::class.java)
        }
    }


    var totalSlots: Int
        get() = pref.getInt("totalSlots", 0)
        set(value) {
            editor.putInt("totalSlots", value)
            editor.commit()
        }

    /**
     * Stored under reviewTimestamp, with a lowercase s. The value is a Long and must be read with
     * getLong, because reading the same key as an Int would throw ClassCastException.
     */
    var reviewTimeStamp: Long
        get() = pref.getLong("reviewTimestamp", 0)
        set(reviewTimestamp) {
            editor.putLong("reviewTimestamp", reviewTimestamp)
            editor.commit()
        }

    /**
     * The default is true, so connecting counts as allowed until false is written under
     * connectionAllowed.
     */
    var isConnectAllow: Boolean
        get() = pref.getBoolean("connectionAllowed", true)
        set(isAllow) {
            editor.putBoolean("connectionAllowed", isAllow)
            editor.commit()
        }

    fun setAlaramSet(isSet: Boolean) {
        editor.putBoolean("isAlaramSet", isSet)
        editor.commit()
    }

    var msgNotAllow: String
        get() = pref.getString("msgNotAllowed", "") ?: ""
        set(msgNotAllowed) {
            editor.putString("msgNotAllowed", msgNotAllowed)
            editor.commit()
        }

    var isSmartStreamerOn: Boolean
        get() = pref.getBoolean("smartStreamer", false)
        set(smartStreamer) {
            editor.putBoolean("smartStreamer", smartStreamer)
            editor.commit()
        }

    var isParentalControlOn: Boolean
        get() = pref.getBoolean("parentalControl", false)
        set(parentalControl) {
            editor.putBoolean("parentalControl", parentalControl)
            editor.commit()
        }

    /**
     * Reads false when the key is absent.
     */
    var isBitTorrentServerOn: Boolean
        get() = pref.getBoolean("bitTorrentServer", false)
        set(bitTorrentServer) {
            editor.putBoolean("bitTorrentServer", bitTorrentServer)
            editor.commit()
        }


    /**
     * The reboot key here is separate from the guestReboot key behind guestRebootOn.
     */
    var isRebootOn: Boolean
        get() = pref.getBoolean("reboot", false)
        set(reboot) {
            editor.putBoolean("reboot", reboot)
            editor.commit()
        }

    /**
     * This key is separate from guestIpV6's key. Both default to true, and writing one does not
     * change the other.
     */
    var isIpv6LeakProtOn: Boolean
        get() = pref.getBoolean("ipv6LeakProt", true)
        set(value) {
            editor.putBoolean("ipv6LeakProt", value)
            editor.commit()
        }

    var isIpv6LeakProOverride: Boolean
        get() = pref.getBoolean("isIpv6LeakProOverride", false)
        set(value) {
            editor.putBoolean("isIpv6LeakProOverride", value)
            editor.commit()
        }

    /**
     * The key is read and written exactly as spelled here. Reads false until it is set.
     */
    var isKillSwitchOn: Boolean
        get() = pref.getBoolean("killSwitfch", false)
        set(killSwitch) {
            editor.putBoolean("killSwitfch", killSwitch)
            editor.commit()
        }

    var isMockOn: Boolean
        get() = pref.getBoolean("isMockOn", false)
        set(isMockOn) {
            editor.putBoolean("isMockOn", isMockOn)
            editor.commit()
        }

    /**
     * Removes every key in the file, not just account fields. Device id and token, DNS values,
     * protocol choices and cached JSON all go, and each getter falls back to its default:
     * refreshCallTime reads "0" and isIpv6LeakProtOn reads true.
     */
    fun logout() {
        // clear() marks every key for removal and commit() applies it synchronously.
        // SharedPreferences applies a clear before any puts in the same commit, but each setter
        // has already committed its own put, so nothing is pending on the shared editor here.
        editor.clear().commit()
    }

    var selectedAppNames: String
        get() = pref.getString("selectedAppName", "") ?: ""
        set(selectedAppName) {
            editor.putString("selectedAppName", selectedAppName)
            editor.commit()
        }

    var isAppExcluded: Boolean
        get() = pref.getBoolean("isAppExcluded", false)
        set(value) {
            editor.putBoolean("isAppExcluded", value)
            editor.commit()
        }

    var isNotificationSettingShow: Boolean
        get() = pref.getBoolean("isNotificationSettingShow", false)
        set(value) {
            editor.putBoolean("isNotificationSettingShow", value)
            editor.commit()
        }

    var isNotificationSettingCancel: Boolean
        get() = pref.getBoolean("isNotificationSettingCancel", false)
        set(value) {
            editor.putBoolean("isNotificationSettingCancel", value)
            editor.commit()
        }

    var vpnHostnamesFree: String
        get() = pref.getString("vpnHostnamesFree", "") ?: ""
        set(vpnHostnamesFree) {
            editor.putString("vpnHostnamesFree", vpnHostnamesFree)
            editor.commit()
        }

    var isOpenVpnProfileAdd: Boolean
        get() = pref.getBoolean("isOpenVpnProfileAdd", false)
        set(value) {
            editor.putBoolean("isOpenVpnProfileAdd", value)
            editor.commit()
        }

    var isOpenVPNConnected: Boolean
        get() = pref.getBoolean("isOpenVPNConnected", false)
        set(isOpenVPNConnected) {
            editor.putBoolean("isOpenVPNConnected", isOpenVPNConnected)
            editor.commit()
        }

    /**
     * The identifier is kept as plain text and reads as empty text until it is set.
     */
    var openVPNUuid: String
        get() = pref.getString("openVPNUuid", "") ?: ""
        set(openVPNUuid) {
            editor.putString("openVPNUuid", openVPNUuid)
            editor.commit()
        }

    var vpnUserName: String
        get() = pref.getString("vpnUserName", "") ?: ""
        set(vpnUserName) {
            editor.putString("vpnUserName", vpnUserName)
            editor.commit()
        }

    var vpnPassword: String
        get() = pref.getString("vpnPassword", "") ?: ""
        set(vpnPassword) {
            editor.putString("vpnPassword", vpnPassword)
            editor.commit()
        }

    /**
     * The Long is stored under totalDataUsage rather than under the property name, and defaults to
     * 0.
     */
    var mTotalUsage: Long
        get() = pref.getLong("totalDataUsage", 0)
        set(value) {
            editor.putLong("totalDataUsage", value)
            editor.commit()
        }

    var openvpnUsageLimit: Int
        get() = pref.getInt("openvpnUsageLimit", 0)
        set(openvpnUsageLimit) {
            editor.putInt("openvpnUsageLimit", openvpnUsageLimit)
            editor.commit()
        }

    /**
     * This getter uses toString() instead of the elvis form. Because the default is empty text, a
     * missing key still reads as empty.
     */
    var openvpnRenewalDate: String
        get() = pref.getString("openvpnRenewalDate", "").toString()
        set(dueDate) {
            editor.putString("openvpnRenewalDate", dueDate)
            editor.commit()
        }

    /**
     * Stored under lastVpnUsageAPiCallTime. The Long defaults to 0L, so the first read after
     * install or logout returns 0.
     */
    var lastGetVpnUsageTime: Long
        get() = pref.getLong("lastVpnUsageAPiCallTime", 0L)
        set(lastGetVpnUsageTime) {
            editor.putLong("lastVpnUsageAPiCallTime", lastGetVpnUsageTime)
            editor.commit()
        }

    /**
     * Like openvpnRenewalDate, this getter reads through toString() with an empty-text default.
     */
    var lastVpnUsageValue: String
        get() = pref.getString("lastVpnUsageValue", "").toString()
        set(lastVpnUsageValue) {
            editor.putString("lastVpnUsageValue", lastVpnUsageValue)
            editor.commit()
        }

    var apiDataUsage: Long
        get() = pref.getLong("apiDataUsage", 0)
        set(value) {
            editor.putLong("apiDataUsage", value)
            editor.commit()
        }


    /**
     * Replaces the stored host with the JSON of the one passed in; selectedFreeHostGet parses that
     * text back into an OpenVPNHost.
     */
    fun selectedFreeHostInsert(host: OpenVPNHost) {
        val json = Gson().toJson(host)
        editor.putString("selectedFreeHost", json)
        editor.commit()
    }

    fun selectedFreeHostGet(): OpenVPNHost {
        val json = pref.getString("selectedFreeHost", "") ?: ""
        val gson = Gson()
        // Empty text yields an OpenVPNHost built with no arguments, so callers get an object even
        // before any host has been stored.
        return if (json.isEmpty() || json == "") {
            OpenVPNHost()
        } else {
            gson.fromJson(json, OpenVPNHost::class.java)
        }
    }


    /**
     * The getter and the setter both use the key getCurrentLatLong, which has a get prefix the
     * property name lacks. Each read parses a new object, so changing a field on the result is not
     * saved until the whole object is assigned back.
     */
    var currentLatLong: CurrentLatLong
        get() {
            val json = pref.getString("getCurrentLatLong", "") ?: ""
            val gson = Gson()
            return if (json.isEmpty() || json == "") {
                CurrentLatLong()
            } else {
                gson.fromJson(json, CurrentLatLong::class.java)
            }
        }
        set(value) {
            val currentLatLongJson = Gson().toJson(value)
            editor.putString("getCurrentLatLong", currentLatLongJson)
            editor.commit()
        }

    /**
     * Uses the same JSON scheme as currentLatLong but under its own key, getOfflineLatLong, so the
     * two locations are stored independently.
     */
    var offlineLatLong: CurrentLatLong
        get() {
            val json = pref.getString("getOfflineLatLong", "") ?: ""
            val gson = Gson()
            return if (json.isEmpty() || json == "") {
                CurrentLatLong()
            } else {
                gson.fromJson(json, CurrentLatLong::class.java)
            }
        }
        set(value) {
            val currentLatLongJson = Gson().toJson(value)
            editor.putString("getOfflineLatLong", currentLatLongJson)
            editor.commit()
        }

    var isJsMapUpdated: Boolean
        get() = pref.getBoolean("isJsMapUpdated", false)
        set(value) {
            editor.putBoolean("isJsMapUpdated", value)
            editor.commit()
        }

    /**
     * Starts false and stays false until something writes true, so a first connection can be
     * recognised by reading false.
     */
    var isFirstOpenVpnConnected: Boolean
        get() = pref.getBoolean("isFirstOpenVpnConnected", false)
        set(isFirstConnected) {
            editor.putBoolean("isFirstOpenVpnConnected", isFirstConnected)
            editor.commit()
        }

    /**
     * Reads the key isAppOpen, not the property name, and is false until set, so the first run
     * after install or logout reads false.
     */
    var isFirstAppOpen: Boolean
        get() = pref.getBoolean("isAppOpen", false)
        set(isAppOpen) {
            editor.putBoolean("isAppOpen", isAppOpen)
            editor.commit()
        }

}
