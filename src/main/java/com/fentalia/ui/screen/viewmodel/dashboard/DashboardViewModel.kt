/*
 * Connects the dashboard UI to DashboardRepository and VpnRepository. Network requests are started
 * as coroutines on a scope owned by the ViewModel, and their APIResult values are handed to
 * listeners the caller supplies. Most of the class is properties and small functions that read and
 * write straight through to DashboardRepository. Two routines, getServerRtt and getDnsServerRtt,
 * ping a list of hosts in parallel, wait until every host has answered, rank the hosts by speed
 * and then report once. getServerRtt saves its ranking in the repository, where the serverRtt
 * property reads it back, while getDnsServerRtt returns the two fastest endpoints instead.
 * serverList builds the hosts to ping from the stored protocol, the guest flag and the BitTorrent
 * flag.
 */
package com.fentalia.ui.screen.viewmodel.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.ServerRtt
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.data.repository.VpnRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Keeps no copies of settings: every accessor goes back to DashboardRepository each time it is
 * read or written, and the Application is only used to build the two repositories in init.
 */
class DashboardViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned in init rather than at declaration; every API wrapper and every pass-through
     * accessor below goes through this instance.
     */
    private var dashboardRepository: DashboardRepository
    /**
     * Used only by the two ping routines, through pingServer.
     */
    private var vpnRepository: VpnRepository

    var serverRttList = ArrayList<ServerRtt>()
    var dnsServerRttList = ArrayList<ServerRtt>()
    /**
     * Declared before scope because scope's initializer reads it through getCoroutineContext;
     * property initializers run in textual order, so moving this below scope would hand the scope
     * an uninitialised job. It is the parent of every launch here and of the async pings nested
     * inside them.
     */
    private val parentJob = Job()

    private fun getCoroutineContext(): CoroutineContext {
        return parentJob + Dispatchers.Main
    }

    private val scope = CoroutineScope(getCoroutineContext())

    init {
        dashboardRepository = DashboardRepository(application)
        vpnRepository = VpnRepository(application)
    }

    /**
     * Once the job is cancelled, any later launch on scope is cancelled before its body runs, so
     * calls made after onCleared start no request.
     */
    override fun onCleared() {
        parentJob.cancel()
        super.onCleared()
    }

    fun updateDNSApi(
        dnsserver1: String,
        dnstunnel: String,
        listener: (APIResult<*>) -> Unit
    ) {
        // Every method launches on scope, which uses parentJob and Dispatchers.Main. Work starts
        // on the main thread; onCleared cancels parentJob, which stops every pending call at once.
        scope.launch {
            dashboardRepository.updateDNSApi(dnsserver1, dnstunnel) { result ->
                if (result is APIResult.Success) {
                    // When dnstunnel is "1", currentDnsValue is overwritten with the fixed pair
                    // whether the request succeeded or failed, and before the listener runs, so
                    // the listener already reads the new value; other dnstunnel values leave it
                    // untouched, and dnsserver1 is never stored here.
                    if (dnstunnel == "1")
                        currentDnsValue = "1.1.1.1,8.8.8.8"
                    listener(result)
                } else if (result is APIResult.Failure) {
                    if (dnstunnel == "1")
                        currentDnsValue = "1.1.1.1,8.8.8.8"
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getSmartDnsServer(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            // As in every wrapper in this class, each of the three branches passes the result on
            // unchanged, so the listener sees Success, Failure and InProgress exactly as the
            // repository sends them; a result of any other APIResult kind is not forwarded.
            dashboardRepository.getSmartDnsServer { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getDnsList(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            dashboardRepository.getDnsList { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getSecureDnsServerApi(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            dashboardRepository.getSecureDnsServerApi { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getVpnUsage(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            // Goes through the repository's vpnUsageGetApiVolley; OpenVPN usage has its own
            // wrapper, openvpnUsageGetApiVolley, further down.
            dashboardRepository.vpnUsageGetApiVolley() { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun closetVpnGetApi(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            dashboardRepository.closetVpnGetApi { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun saveSettingApi(
        ipType: IpTypes,
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            // The chosen IpTypes is passed through as it is; saveSettingApi and updateIpApi differ
            // only in which repository call receives it.
            dashboardRepository.saveSettingApiVolley(ipType) { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun updateIpApi(
        ipType: IpTypes,
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            dashboardRepository.updateIpApiVolley(ipType) { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getIpConfigurationApi(
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            dashboardRepository.getIpConfigurationVolleyApi { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getIpConfigDataStoreApi(
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            // Identical to getIpConfigurationApi except for the true argument, which that wrapper
            // leaves out.
            dashboardRepository.getIpConfigurationVolleyApi(true) { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    fun getIPAddressApi(
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            dashboardRepository.getIPAddress { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    // Pings every server in parallel; once all have answered, the list is sorted by speed and stored.
    fun getServerRtt(
        serverList: ArrayList<String>,
        listener: (APIResult<*>) -> Unit
    ) {
        // A new list on every call, so overlapping calls never share entries or a lock; all ping
        // callbacks of this call lock on this list.
        val serverRtt = ArrayList<ServerRtt>()
        serverRtt.clear()
        // With a non-empty list, InProgress reaches the listener synchronously, before any
        // coroutine or ping has started.
        if (serverList.isNotEmpty()) {
            listener(APIResult.InProgress)
            scope.launch {
                // These locals are captured by every callback and are changed only inside
                // synchronized(serverRtt), which keeps the count exact when two answers arrive
                // together.
                var countSize = 0
                var isSorted = false
                // Every server starts at 999999999.0, so a server whose ping fails keeps that
                // speed and sorts after every server that answered. For example, A=80, B=30
                // and a failed C at 999999999.0 sort to B, A, C. All entries are in place before
                // the first ping can answer.
                for (server in serverList) {
                    serverRtt.add(ServerRtt(999999999.0, server))
                }
                for (server in serverList) {
                    // Each ping runs in its own async on Dispatchers.Default, so answers can
                    // arrive in any order, on several threads at once: each answer is handled
                    // under the list's lock.
                    async(
                        Dispatchers.Default
                    ) {
                        // Completion depends on one Success or Failure arriving per server: until
                        // the count matches serverList.size, nothing is sorted, stored or
                        // reported, so a server that never answers holds back the final result.
                        vpnRepository.pingServer(server) { speedResult -> synchronized(serverRtt) {
                            if (speedResult is APIResult.Success) {
                                countSize++
                                val tempList = ArrayList<ServerRtt>()
                                try {
                                    // Entries are matched by the trimmed endPoint that the answer
                                    // reports, so stray spaces on either side do not stop a match;
                                    // matches are collected first and only then given the new
                                    // speed.
                                    for (rtt in serverRtt) {
                                        if (rtt.endPoint.trim() == speedResult.data.endPoint.trim() && !tempList.contains(
                                                rtt
                                            )
                                        )
                                            tempList.add(rtt)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                for (tl in tempList) {
                                    tl.speed = speedResult.data.speed
                                }
                            } else if (speedResult is APIResult.Failure) {
                                // A failed ping counts toward the total; its server keeps the
                                // placeholder speed.
                                countSize++
                            } else if (speedResult == APIResult.InProgress) {
                                // An InProgress from a single ping is forwarded without counting,
                                // so the caller can receive several InProgress values from one
                                // call.
                                listener(speedResult)
                            }
                            // The sort runs once, when the last answer of either kind arrives.
                            if (countSize == serverList.size) {
                                if (!isSorted) {
                                    isSorted = true
                                    try {
                                        // sortBy is stable and ascending, so ties keep their input
                                        // order: A=40, B=40, C=10 sorts to C, A, B. A single entry
                                        // is left as it is.
                                        if (serverRtt.size > 1) serverRtt.sortBy { it.speed }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The stored list is cleared before the new sorted list is
                                    // saved. serverRtt returns it in fastest-first order.
                                    dashboardRepository.rttClear()
                                    dashboardRepository.setRtt(serverRtt)
                                    // Success carries empty strings; the ranking itself is
                                    // read back through serverRtt. It is reported on the main
                                    // thread, where the callers touch views.
                                    scope.launch { listener(APIResult.Success("", "")) }
                                }
                            }
                        } }
                    }
                }
            }
        } else {
            // With no servers nothing is launched, and the listener receives only a NO_RESPONSE
            // Failure, never InProgress.
            listener(
                APIResult.Failure(
                    APIErrorCode.NO_RESPONSE,
                    ""
                )
            )
        }
    }

    // Pings every DNS server in parallel and reports the two fastest endpoints.
    fun getDnsServerRtt(
        serverList: ArrayList<String>,
        listener: (APIResult<*>) -> Unit
    ) {
        // Same counting, placeholder, locking and sorting rules as getServerRtt, but nothing is
        // stored in the repository.
        val serverRtt = ArrayList<ServerRtt>()
        serverRtt.clear()
        if (serverList.isNotEmpty()) {
            listener(APIResult.InProgress)
            scope.launch {
                var countSize = 0
                var isSorted = false
                for (server in serverList) {
                    serverRtt.add(ServerRtt(999999999.0, server))
                }
                for (server in serverList) {
                    async(
                        Dispatchers.Default
                    ) {
                        vpnRepository.pingServer(server) { speedResult -> synchronized(serverRtt) {
                            if (speedResult is APIResult.Success) {
                                countSize++
                                val tempList = ArrayList<ServerRtt>()
                                try {
                                    for (rtt in serverRtt) {
                                        if (rtt.endPoint.trim() == speedResult.data.endPoint.trim() && !tempList.contains(
                                                rtt
                                            )
                                        )
                                            tempList.add(rtt)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                for (tl in tempList) {
                                    tl.speed = speedResult.data.speed
                                }
                            } else if (speedResult is APIResult.Failure) {
                                // Unlike getServerRtt, each failed ping is also passed to the
                                // listener at once, so a caller can receive one or more Failure
                                // values before the final Success of the same call.
                                countSize++
                                listener(speedResult)
                            } else if (speedResult == APIResult.InProgress) {
                                listener(speedResult)
                            }
                            // The ranking goes out once, when the last answer of either kind
                            // arrives.
                            if (countSize == serverList.size) {
                                // The final Success is sent directly from inside the lock, on
                                // whichever thread runs the last callback, whereas getServerRtt
                                // posts its result through scope.launch.
                                if (!isSorted) {
                                    isSorted = true
                                    try {
                                        // If every ping fails, all entries keep the placeholder
                                        // speed and the stable sort keeps input order, so
                                        // ["x","y","z"] reports "x,y".
                                        if (serverRtt.size > 1) serverRtt.sortBy { it.speed }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The data is "fastest,second", e.g. B=12 and A=40 give
                                    // "B,A"; a single server gives just its own endpoint.
                                    listener(
                                        APIResult.Success(
                                            serverRtt.take(2).joinToString(",") { it.endPoint },
                                            ""
                                        )
                                    )
                                }
                            }
                        } }

                    }
                }
            }
        } else {
            listener(
                APIResult.Failure(
                    APIErrorCode.NO_RESPONSE,
                    ""
                )
            )
        }
    }

    /**
     * The OpenVPN usage request, separate from getVpnUsage; its results are forwarded the same
     * way.
     */
    fun openvpnUsageGetApiVolley(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            dashboardRepository.openvpnUsageGetApiVolley { result ->
                if (result is APIResult.Success) {
                    listener(result)
                } else if (result is APIResult.Failure) {
                    listener(result)
                } else if (result == APIResult.InProgress) {
                    listener(result)
                }
            }
        }
    }

    /**
     * From here on, properties are pass-throughs: each get and set reads or writes the matching
     * value in DashboardRepository on every access, with nothing cached in the ViewModel.
     */
    var previousDnsServerName: String
        get() {
            return dashboardRepository.previousDnsServerName
        }
        set(previousDnsServerName) {
            dashboardRepository.previousDnsServerName = previousDnsServerName
        }

    var previousDnsServerValue: String
        get() {
            return dashboardRepository.previousDnsServerValue
        }
        set(previousDnsServerValue) {
            dashboardRepository.previousDnsServerValue = previousDnsServerValue
        }

    var currentDnsServer: String
        get() {
            return dashboardRepository.currentDnsServer
        }
        set(currentDnsServer) {
            dashboardRepository.currentDnsServer = currentDnsServer
        }

    /**
     * Also written by updateDNSApi when dnstunnel is "1", so a read after that call returns the
     * fixed pair set there.
     */
    var currentDnsValue: String
        get() {
            return dashboardRepository.currentDnsValue
        }
        set(currentDnsValue) {
            dashboardRepository.currentDnsValue = currentDnsValue
        }

    var dataDnsServerApi: String
        get() {
            return dashboardRepository.dataDnsServerApi
        }
        set(dataDnsServerApi) {
            dashboardRepository.dataDnsServerApi = dataDnsServerApi
        }

    /**
     * Read-only here; dataDnsServerApi is the settable counterpart.
     */
    val dataDnsServer: String
        get() {
            return dashboardRepository.dataDnsServer
        }

    var secureDnsValue: String
        get() {
            return dashboardRepository.secureDnsValue
        }
        set(secureDnsValue) {
            dashboardRepository.secureDnsValue = secureDnsValue
        }

    var smartDnsValue: String
        get() {
            return dashboardRepository.smartDnsValue
        }
        set(smartDnsValue) {
            dashboardRepository.smartDnsValue = smartDnsValue
        }

    /**
     * The comma-separated host list that serverList splits, fetched through getDataClosetVpnServer
     * on every read.
     */
    val dataClosetVpnServer: String
        get() {
            return dashboardRepository.getDataClosetVpnServer()
        }

    /**
     * The current protocol's servers from the stored host list, like ManageSlotFragment: OpenVPN
     * keeps only its "vpn.tcp." / "vpn.udp." hosts (guests keep all), and BitTorrent mode keeps
     * only ".bt." hosts while normal mode drops them.
     */
    val serverList: ArrayList<String>
        get() {
            // The protocol is read once, so every host is judged against the same value; a
            // non-empty protocol that matches none of the four branches adds no hosts, and the
            // result is then empty.
            val protocol = currentVpnProtocol
            val list = ArrayList<String>()
            // distinct runs before trim, so " a" and "a" both survive and both become "a"; blank
            // pieces, such as those left by a trailing comma, are skipped.
            for (server in dataClosetVpnServer.split(",").distinct()) {
                val host = server.trim()
                if (host.isEmpty()) continue
                if (isGuestMode || protocol.isEmpty() || protocol == VPNProtocol.WIREGUARD.value || protocol == VPNProtocol.AMNEZIA_WG.value) {
                    list.add(host)
                } else if (protocol == VPNProtocol.OPENVPN_TCP.value && host.contains("vpn.tcp.")) {
                    list.add(host)
                } else if (protocol == VPNProtocol.OPENVPN_UDP.value && host.contains("vpn.udp.")) {
                    list.add(host)
                }
            }
            // The BitTorrent flag filters after the protocol step. With OPENVPN_TCP and the hosts
            // a.vpn.tcp.x and c.bt.vpn.tcp.x, the flag off gives [a.vpn.tcp.x] and the flag on
            // gives [c.bt.vpn.tcp.x]. Each read returns a new list built from the current
            // settings.
            return ArrayList(list.filter { it.contains(".bt.") == isBitTorrentServerOn })
        }

    /**
     * serverList reads this on every access, so changing it changes the next host list.
     */
    var currentVpnProtocol: String
        get() {
            return dashboardRepository.currentVpnProtocol
        }
        set(currentVpnProtocol) {
            dashboardRepository.currentVpnProtocol = currentVpnProtocol
        }

    var vpnHostnamesFree: String
        get() {
            return dashboardRepository.vpnHostnamesFree
        }
        set(vpnHostnamesFree) {
            dashboardRepository.vpnHostnamesFree = vpnHostnamesFree
        }

    var selectedPort: String
        get() {
            return dashboardRepository.selectedPort
        }
        set(selectedPort) {
            dashboardRepository.selectedPort = selectedPort
        }

    val packageName: String
        get() {
            return dashboardRepository.packageName
        }

    var accessPoint: String
        get() {
            return dashboardRepository.accessPoint
        }
        set(accessPoint) {
            dashboardRepository.accessPoint = accessPoint
        }

    val isGuestMode: Boolean
        get() {
            return dashboardRepository.isGuestMode
        }

    var isSignInSignupDialogShown: Boolean
        get() {
            return dashboardRepository.isSignInSignupDialogShown
        }
        set(isSignInSignupDialogShown) {
            dashboardRepository.isSignInSignupDialogShown = isSignInSignupDialogShown
        }

    var isGetClosetCountryFromLatLangDone: Boolean
        get() {
            return dashboardRepository.isGetClosetCountryFromLatLangDone
        }
        set(isClosetCountryFromLatLangDone) {
            dashboardRepository.isGetClosetCountryFromLatLangDone = isClosetCountryFromLatLangDone
        }

    var isOpenVpnProfileAdd: Boolean
        get() {
            return dashboardRepository.isOpenVpnProfileAdd
        }
        set(isOpenVpnProfileAdd) {
            dashboardRepository.isOpenVpnProfileAdd = isOpenVpnProfileAdd
        }

    var isOpenVPNConnected: Boolean
        get() {
            return dashboardRepository.isOpenVPNConnected
        }
        set(isOpenVPNConnected) {
            dashboardRepository.isOpenVPNConnected = isOpenVPNConnected
        }

    var openVPNUuid: String
        get() {
            return dashboardRepository.openVPNUuid
        }
        set(openVPNUuid) {
            dashboardRepository.openVPNUuid = openVPNUuid
        }

    val apiDataUsage: Long
        get() {
            return dashboardRepository.apiDataUsage
        }

    val openvpnUsageLimit: Int
        get() {
            return dashboardRepository.openvpnUsageLimit
        }

    val isWebSocketNotify: Boolean
        get() {
            return dashboardRepository.isWebSocketNotify
        }

    val ipType: ArrayList<IpTypes>
        get() {
            return dashboardRepository.ipType
        }

    fun insertIpType(ipTypeList: ArrayList<IpTypes>) {
        dashboardRepository.insertIpType(ipTypeList)
    }

    fun insertSelectedIpType(ipType: IpTypes) {
        dashboardRepository.insertSelectedIpType(ipType)
    }

    /**
     * Read this after getServerRtt reports Success. clearServerRtt empties it with the same
     * rttClear that getServerRtt calls before storing a new ranking.
     */
    val serverRtt: ArrayList<ServerRtt>
        get() {
            return dashboardRepository.serverRtt
        }

    fun portTitleSet(portTitleList: ArrayList<PortTitle>) {
        dashboardRepository.portTitleSet(portTitleList)
    }

    fun portTitleGet(): ArrayList<PortTitle> {
        return dashboardRepository.portTitleGet()
    }

    fun clearServerRtt() {
        dashboardRepository.rttClear()
    }

    val selectedIpType: IpTypes
        get() {
            return dashboardRepository.selectedIpType
        }

    val typeResult: TypeResult
        get() {
            return dashboardRepository.typeResult
        }

    fun insertSelectedFreeHost(freeHost: OpenVPNHost) {
        dashboardRepository.insertSelectedFreeHost(freeHost)
    }

    val selectedFreeHost: OpenVPNHost
        get() {
            return dashboardRepository.selectedFreeHost
        }

    fun logoutClear(): Boolean {
        return dashboardRepository.logoutClear()
    }

    /**
     * Exposes the repository's openvpnRenewalDate under a different name.
     */
    val freeVpnRenewalDate: String
        get() {
            return dashboardRepository.openvpnRenewalDate
        }

    fun setTotalUsage() {
        dashboardRepository.setTotalUsage()
    }

    var isFromLogout: Boolean
        get() {
            return dashboardRepository.isFromLogout
        }
        set(isFromLogout) {
            dashboardRepository.isFromLogout = isFromLogout
        }

    var isSmartStreamerOn: Boolean
        get() = dashboardRepository.isSmartStreamerOn
        set(isSmartStreamerOn) {
            dashboardRepository.isSmartStreamerOn = isSmartStreamerOn
        }

    var isParentalControlOn: Boolean
        get() = dashboardRepository.isParentalControlOn
        set(isParentalControlOn) {
            dashboardRepository.isParentalControlOn = isParentalControlOn
        }

    /**
     * Switches which hosts serverList returns: when on, only hosts containing ".bt." are kept;
     * when off, those hosts are dropped.
     */
    var isBitTorrentServerOn: Boolean
        get() = dashboardRepository.isBitTorrentServerOn
        set(isBitTorrentServerOn) {
            dashboardRepository.isBitTorrentServerOn = isBitTorrentServerOn
        }

    var isRebootOn: Boolean
        get() = dashboardRepository.isRebootOn
        set(isRebootOn) {
            dashboardRepository.isRebootOn = isRebootOn
        }

    var reviewTimeStamp: Long
        get() {
            return dashboardRepository.reviewTimeStamp
        }
        set(reviewTimeStamp) {
            dashboardRepository.reviewTimeStamp = reviewTimeStamp
        }

    var isIpv6LeakProtOn: Boolean
        get() = dashboardRepository.isIpv6LeakProtOn
        set(isIpv6LeakProtOn) {
            dashboardRepository.isIpv6LeakProtOn = isIpv6LeakProtOn
        }

    var isIpv6LeakProOverride: Boolean
        get() = dashboardRepository.isIpv6LeakProOverride
        set(isIpv6LeakProOverride) {
            dashboardRepository.isIpv6LeakProOverride = isIpv6LeakProOverride
        }

    var isKillSwitchOn: Boolean
        get() = dashboardRepository.isKillSwitchOn
        set(isKillSwitchOn) {
            dashboardRepository.isKillSwitchOn = isKillSwitchOn
        }

    fun setDnsUpdated(value: Boolean) {
        dashboardRepository.setDnsUpdated(value)
    }

    var isMockOn: Boolean
        get() = dashboardRepository.isMockOn
        set(mock) {
            dashboardRepository.isMockOn = mock
        }

    /**
     * isOpenVPNConnected, isWireGuardConnected and isAwgConnected are independent stored flags;
     * setting one here leaves the others unchanged.
     */
    var isWireGuardConnected: Boolean
        get() = dashboardRepository.isWireGuardConnected
        set(isConnected) {
            dashboardRepository.isWireGuardConnected = isConnected
        }

    var isAwgConnected: Boolean
        get() = dashboardRepository.isAwgConnected
        set(isConnected) {
            dashboardRepository.isAwgConnected = isConnected
        }

    fun setUpdateNotification(value: Boolean) {
        dashboardRepository.setUpdateNotification(value)
    }

    var vpnTimeStamp: String
        get() = dashboardRepository.vpnTimeStamp
        set(vpnTimeStamp) {
            dashboardRepository.vpnTimeStamp = vpnTimeStamp
        }

    var refreshCallTime: String
        get() = dashboardRepository.refreshCallTime
        set(refreshCallTime) {
            dashboardRepository.refreshCallTime = refreshCallTime
        }

    var isAppExcluded: Boolean
        get() = dashboardRepository.isAppExcluded
        set(data) {
            dashboardRepository.isAppExcluded = data
        }

    var isNotificationSettingShow: Boolean
        get() = dashboardRepository.isNotificationSettingShow
        set(value) {
            dashboardRepository.isNotificationSettingShow = value
        }

    fun setNotificationSettingCancel(value: Boolean) {
        dashboardRepository.setNotificationSettingCancel(value)
    }

    var selectedAppNames: String
        get() {
            return dashboardRepository.selectedAppNames
        }
        set(selectedAppNames) {
            dashboardRepository.selectedAppNames = selectedAppNames
        }

    /**
     * Offered as paired get and set functions rather than a property; each call goes straight to
     * the repository.
     */
    fun getIsJsMapUpdated(): Boolean {
        return dashboardRepository.getIsJsMapUpdated()
    }

    fun setIsJsMapUpdated(isJsMapUpdated: Boolean) {
        dashboardRepository.setIsJsMapUpdated(isJsMapUpdated)
    }

    fun getIsFirstAppOpen(): Boolean {
        return dashboardRepository.getIsFirstAppOpen()
    }

    fun setIsFirstAppOpen(isFirstAppOpen: Boolean) {
        dashboardRepository.setIsFirstAppOpen(isFirstAppOpen)
    }

    fun getIsFirstOpenVpnConnected(): Boolean {
        return dashboardRepository.getIsFirstOpenVpnConnected()
    }

    fun setIsFirstOpenVpnConnected(value: Boolean) {
        dashboardRepository.setIsFirstOpenVpnConnected(value)
    }

    var currentLatLong: CurrentLatLong
        get() {
            return dashboardRepository.currentLatLong
        }
        set(latLong) {
            dashboardRepository.currentLatLong = latLong
        }

    /**
     * Returns the repository's offlineLatLong, a value separate from currentLatLong, with no
     * setter offered here.
     */
    fun getOfflineLatLong(): CurrentLatLong {
        return dashboardRepository.offlineLatLong
    }

    fun getLastVpnUsageValue(): String {
        return dashboardRepository.lastVpnUsageValue
    }

    /**
     * Write-only in this class: no getter for the device ID is offered.
     */
    fun setDeviceID(deviceID: String) {
        dashboardRepository.setDeviceID(deviceID)
    }


    companion object {

    }
}
