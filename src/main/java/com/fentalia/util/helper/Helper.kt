/*
 * Groups stateless helpers the VPN app uses for connectivity checks, file access under the app's
 * external files directory, filling in config templates, DNS and region lookups, public IP lookups
 * and config downloads. Config text comes in through downloadConfigFile, which picks a file name
 * and source for each protocol and passes them to readFileFromURLAndDownload. That method fetches
 * the text with readFileFromUrl on the IO dispatcher, writes it under the "file" folder and caches
 * it in PreferenceManager by file name. replaceFileData later reads the cached WireGuard text, or
 * its built-in template, and fills the placeholders from a TunnelDetail. The lookup helpers walk a
 * TypeResult tree from IP type to country, region and then ISP or time entry, matching the keys
 * held on the caller's IpTypes.
 */
package com.fentalia.util.helper

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.DnsServer
import com.fentalia.data.entity.vpn.DnsServer1
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.constant.AppURL
import com.fentalia.util.constant.FileConstant
import com.fentalia.vpn.utilvpn.ErrorMessages

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; each method builds any PreferenceManager or DashboardRepository it
 * needs from the passed Context, so stored values are read fresh on every call.
 */
object Helper {
    fun onTunnelDeletionFinished(context: Context, count: Int, throwable: Throwable?) {
        val message: String
        if (throwable == null) {
            message = context.resources.getQuantityString(R.plurals.delete_success, count, count)
        } else {
            val error: String = ErrorMessages.get(throwable)
            message =
                context.resources.getQuantityString(R.plurals.delete_error, count, count, error)
        }
    }

    /**
     * Returns true only when an active network exists and reports NET_CAPABILITY_VALIDATED, which
     * means the system has confirmed internet access on it rather than just a link. No active
     * network, null capabilities or any thrown exception all give false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isInternet = false
        try {
            val capabilities = connectivityManager
                .getNetworkCapabilities(connectivityManager.activeNetwork)
            if (capabilities != null) {
                isInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isInternet
    }

    /**
     * Reads the whole file named fileName from the app's external files directory under folder. A
     * missing file and any read failure both return an empty string, so callers cannot tell them
     * apart from an empty file.
     */
    fun readFile(context: Context, folder: String?, fileName: String?): String {
        try {
            val file =
                File(context.getExternalFilesDir(folder), fileName)
            if (file.exists()) {
                val inputStream = FileInputStream(file)
                val content = ByteArray(file.length().toInt())
                inputStream.use {
                    inputStream.read(content)
                }
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                return String(content)
            }
            return ""
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    /**
     * Builds the final WireGuard config by plain string replacement of placeholders and of whole
     * template lines. The stored text is the one readFileFromURLAndDownload caches for WG_CONFIG.
     * Every removal below matches exact template text, so a stored config whose lines are spaced
     * or worded differently keeps those lines unchanged.
     */
    fun replaceFileData(
        context: Context,
        data: String,
        tunnelDetail: TunnelDetail,
    ): String {
        val preferenceManager = PreferenceManager(context)
        var config = preferenceManager.defaultFileData
        // Built-in WireGuard template used when no downloaded config is stored
        if (config.isEmpty() || config.isBlank() || config == "")
            config =
                "[Interface]\nPrivateKey = {wgprivatekey}\nAddress = {wgipv4}/32\nAddress = {wgipv6}/128\nDNS = {get_dns_servers},{get_dns_servers}\nMTU = 1384\n\n[Peer]\nPublicKey = NsyFeiW4z67A5FEEX/FnFM5dCwwp+WwfbHwD7Q/h2go=\nAllowedIPs = 0.0.0.0/0, ::/0\nAllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1\nEndpoint = {get_vpn_hostnames}:1276 \nPersistentKeepalive = 25"

        val isAppExcluded = preferenceManager.isAppExcluded
        val selectedAppNames = preferenceManager.selectedAppNames
        // For example, selected names "a.b,c.d" and package "com.fentalia" give
        // "IncludedApplications = a.b,c.d,com.fentalia", so the app's own package is always
        // included next to the chosen ones.
        val appFilter: Any =
            if (isAppExcluded) "\nExcludedApplications = ${selectedAppNames},com.fentalia.service" else "\nIncludedApplications = ${selectedAppNames},${context.applicationContext.packageName}"

        // The application filter is spliced in by appending it to the private key, so it lands
        // inside [Interface] directly under the PrivateKey line. With no selected apps, only
        // com.fentalia.service is excluded. With selected apps and isAppExcluded true, they are
        // excluded along with it.
        if (selectedAppNames.isNotBlank())
            config =
                config.replace("{wgprivatekey}", tunnelDetail.privateKey + appFilter)
        else
            config =
                config.replace(
                    "{wgprivatekey}",
                    "${tunnelDetail.privateKey}\nExcludedApplications = com.fentalia.service"
                )

        // The IPv4 address and endpoint placeholders are always filled; replace changes every
        // occurrence of a placeholder, not only the first.
        config = config.replace("{wgipv4}", tunnelDetail.wgAddressV4)
            .replace("{get_vpn_hostnames}", tunnelDetail.endpoint)

        // A blank dns removes the whole DNS line and leaves an empty line in its place. Otherwise
        // both placeholders and the comma between them are replaced by tunnelDetail.dns as one
        // string, so its text is inserted exactly as given.
        if (tunnelDetail.dns.isBlank())
            config =
                config.replace("DNS = {get_dns_servers},{get_dns_servers}", "")
        else
            config =
                config.replace("{get_dns_servers},{get_dns_servers}", tunnelDetail.dns)

        if (tunnelDetail.isKill) {
            config =
                config.replace("AllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1", "")
        } else {
            config = config.replace("AllowedIPs = 0.0.0.0/0, ::/0", "")
        }

        // With isIPv6Leak, the IPv6 address line is kept and filled. Otherwise the whole "Address
        // = {wgipv6}/128" line is removed, so the interface gets only its IPv4 address.
        if (tunnelDetail.isIPv6Leak)
            config = config.replace("{wgipv6}", tunnelDetail.wgAddressV6)
        else
            config = config.replace("Address = {wgipv6}/128", "")

        return config
    }

    /**
     * Writes only when the file already exists; for a missing file nothing is created or written
     * and no error is reported. FileOutputStream truncates the file before writing, so no tail of
     * longer old content remains.
     */
    fun write(context: Context, folder: String?, fileName: String?, content: String) {
        val file =
            File(context.getExternalFilesDir(folder), fileName)
        if (file.exists()) {
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.use {
                fileOutputStream.write(content.toByteArray())
            }
        }
    }

    /**
     * Walks typeResult by exact key matches on the IP type name, then the country key, then the
     * region key. A level that is null or has no match returns a new empty list. Keys are compared
     * without trimming here, unlike in setRegionIspTime.
     */
    fun getDNSFromIpType(typeResult: TypeResult, ipTypes: IpTypes): ArrayList<DnsServer1> {
        val ipTypeName = ipTypes.ipType
        val countryKey = ipTypes.country
        val regionKey = ipTypes.region
        val ispKey = ipTypes.isp
        var indexIpType = -1
        var indexCountry = -1
        var indexRegion = -1
        var indexIsp = -1

        if (typeResult.getIpConfigList != null && typeResult.getIpConfigList!!.isNotEmpty()) {
            indexIpType =
                typeResult.getIpConfigList?.indexOfFirst { it.getIpName == ipTypeName } ?: -1

            if (indexIpType == -1)
                return ArrayList()
            else {
                indexCountry =
                    typeResult.getIpConfigList!![indexIpType].countryList?.indexOfFirst { it.countryKey == countryKey }
                        ?: -1
                if (indexCountry == -1)
                    return ArrayList()
                else {
                    indexRegion =
                        typeResult.getIpConfigList!![indexIpType].countryList!![indexCountry].regions?.indexOfFirst { it.regionKey == regionKey }
                            ?: -1
                    if (indexRegion == -1) {
                        return ArrayList()
                    } else {
                        val ispList =
                            typeResult.getIpConfigList!![indexIpType].countryList!![indexCountry].regions!![indexRegion].ispList

                        // Regions without ISPs use their own DNS servers
                        if (ispList == null || ispList.isEmpty()) {
                            return typeResult.getIpConfigList!![indexIpType].countryList!![indexCountry].regions!![indexRegion].dnsServers
                        } else {
                            // When the region lists ISPs, only an exact ispKey match yields
                            // servers. A miss falls through to the empty list at the end and does
                            // not fall back to the region's own servers.
                            indexIsp = ispList.indexOfFirst { it.ispKey == ispKey }

                            if (indexIsp != -1)
                                return ispList[indexIsp].dnsServers
                        }
                    }
                }
            }
        }

        return ArrayList()
    }

    /**
     * Passes url through AppURL.resolve before opening it, then reads the whole response body as
     * text. Any failure gives an empty string, and the finally block closes the reader whether or
     * not reading succeeded. The stream is opened on the calling thread, so the call blocks until
     * the download ends.
     */
    fun readFileFromUrl(url: String): String {
        try {
            var inputStream: BufferedReader? = null
            var data = ""
            try {
                val fileUrl = URL(AppURL.resolve(url))
                inputStream = BufferedReader(InputStreamReader(fileUrl.openStream()))
                data = inputStream.readText()
                return data
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
            }

            return ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * In guest mode with OpenVPN connected, returns the selected free host's publicIp without any
     * network request. Otherwise it returns the first line of the lookup service's response after
     * passing the service address through AppURL.resolve. An I/O failure gives an empty string.
     */
    fun getExternalIpAddress(dashboardViewModel: DashboardViewModel): String {
        if (dashboardViewModel.isGuestMode && dashboardViewModel.isOpenVPNConnected) {
            return dashboardViewModel.selectedFreeHost.publicIp
        }
        try {
            val url = URL(AppURL.resolve("https://checkip.amazonaws.com"))
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(url.openStream()))
                val ipAddress = reader.readLine()
                return ipAddress
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                if (reader != null)
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
            }

            return ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Same flow and guest-mode shortcut as getExternalIpAddress, but it reads the first response
     * line from a different lookup service.
     */
    fun getExternalIpAddressIpify(dashboardViewModel: DashboardViewModel): String {
        if (dashboardViewModel.isGuestMode && dashboardViewModel.isOpenVPNConnected) {
            return dashboardViewModel.selectedFreeHost.publicIp
        }
        try {
            val url = URL(AppURL.resolve("https://api.ipify.org/"))
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(url.openStream()))
                val ipAddress = reader.readLine()
                return ipAddress
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                if (reader != null)
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
            }

            return ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Fills display fields in place on each IpTypes entry. ipTypeDisplay is chosen by the first
     * lowercase substring that matches, in the order static residential, rotating, mobile, static
     * datacenter. So "Mobile Rotating" becomes "Rotating/Sticky", and a type that matches none
     * keeps its earlier ipTypeDisplay.
     */
    fun setRegionIspTime(
        loginResIpType: ArrayList<IpTypes>,
        typeResult: TypeResult,
        context: Context
    ) {
        val dashboardRepository = DashboardRepository(context)
        (0 until loginResIpType.size).forEach { index ->
            if (loginResIpType[index].ipType.lowercase().contains("static residential")) {
                loginResIpType[index].ipTypeDisplay = "Static Residential"
            } else if (loginResIpType[index].ipType.lowercase().contains("rotating"))
                loginResIpType[index].ipTypeDisplay = "Rotating/Sticky"
            else if (loginResIpType[index].ipType.lowercase().contains("mobile"))
                loginResIpType[index].ipTypeDisplay = "Mobile Wireless"
            else if (loginResIpType[index].ipType.lowercase().contains("static datacenter"))
                loginResIpType[index].ipTypeDisplay = "Static Datacenter"

            // Compares the trimmed config name with the untrimmed ipType. Country keys are trimmed
            // on both sides, but region keys only on the caller's side. Only the first match at
            // each level is used, and a miss at any level leaves that entry's remaining fields
            // unchanged.
            typeResult.getIpConfigList?.filter { item -> item.getIpName?.trim() == loginResIpType[index].ipType }
                ?.also { item ->
                    if (item.isNotEmpty()) {
                        item[0].countryList?.filter { item -> item.countryKey.trim() == loginResIpType[index].country.trim() }
                            ?.also {
                                if (it.isNotEmpty()) {
                                    it[0].regions?.filter { item -> item.regionKey == loginResIpType[index].region.trim() }
                                        ?.also {
                                            if (it.isNotEmpty()) {
                                                loginResIpType[index].regionName = it[0].regionName

                                                // An entry with no ISP takes tiName from the time
                                                // list keyed by ti; an entry with an ISP takes
                                                // ispName from the ISP list. In both cases, a
                                                // non-zero ipv6 on the matched item turns
                                                // isIpv6LeakProtOn on unless isIpv6LeakProOverride
                                                // is set. Because this runs for each entry, the last
                                                // entry that matches decides the stored value.
                                                if (loginResIpType[index].isp.isEmpty()) {
                                                    it[0].timeList?.filter { time -> time.key.trim() == loginResIpType[index].ti.trim() }
                                                        ?.also {
                                                            if (it.isNotEmpty()) {
                                                                loginResIpType[index].tiName = it[0].minuteName
                                                                if (!dashboardRepository.isIpv6LeakProOverride)
                                                                    dashboardRepository.isIpv6LeakProtOn = (
                                                                        it[0].ipv6 != 0
                                                                    )
                                                            }
                                                        }
                                                } else
                                                    it[0].ispList?.filter { isp -> isp.ispKey.trim() == loginResIpType[index].isp.trim() }
                                                        ?.also {
                                                            if (it.isNotEmpty()) {
                                                                loginResIpType[index].ispName =
                                                                    it[0].ispName
                                                                if (!dashboardRepository.isIpv6LeakProOverride)
                                                                    dashboardRepository.isIpv6LeakProtOn = (
                                                                        it[0].ipv6 != 0
                                                                    )
                                                            }
                                                        }
                                            }
                                        }
                                }
                            }
                    }
                }
        }
    }

    /**
     * Applies the same labelling and lookup as setRegionIspTime to a single IpTypes. It also
     * copies countryName from the matched country, which the list version does not set.
     */
    fun setRegionIspTimeSingle(
        loginResIpType: IpTypes,
        typeResult: TypeResult,
        context: Context
    ) {
        val dashboardRepository = DashboardRepository(context)
        if (loginResIpType.ipType.lowercase().contains("static residential")) {
            loginResIpType.ipTypeDisplay = "Static Residential"
        } else if (loginResIpType.ipType.lowercase().contains("rotating"))
            loginResIpType.ipTypeDisplay = "Rotating/Sticky"
        else if (loginResIpType.ipType.lowercase().contains("mobile"))
            loginResIpType.ipTypeDisplay = "Mobile Wireless"
        else if (loginResIpType.ipType.lowercase().contains("static datacenter"))
            loginResIpType.ipTypeDisplay = "Static Datacenter"

        typeResult.getIpConfigList?.filter { item -> item.getIpName?.trim() == loginResIpType.ipType }
            ?.also { item ->
                if (item.isNotEmpty()) {
                    item[0].countryList?.filter { item -> item.countryKey.trim() == loginResIpType.country.trim() }
                        ?.also {
                            if (it.isNotEmpty()) {
                                loginResIpType.countryName = it[0].countryName
                                it[0].regions?.filter { item -> item.regionKey == loginResIpType.region.trim() }
                                    ?.also {
                                        if (it.isNotEmpty()) {
                                            loginResIpType.regionName = it[0].regionName

                                            if (loginResIpType.isp.isEmpty()) {
                                                it[0].timeList?.filter { time -> time.key.trim() == loginResIpType.ti.trim() }
                                                    ?.also {
                                                        if (it.isNotEmpty()) {
                                                            loginResIpType.tiName =
                                                                it[0].minuteName
                                                            if (!dashboardRepository.isIpv6LeakProOverride)
                                                                dashboardRepository.isIpv6LeakProtOn = (
                                                                    it[0].ipv6 != 0
                                                                )
                                                        }
                                                    }
                                            } else
                                                it[0].ispList?.filter { isp -> isp.ispKey.trim() == loginResIpType.isp.trim() }
                                                    ?.also {
                                                        if (it.isNotEmpty()) {
                                                            loginResIpType.ispName =
                                                                it[0].ispName
                                                            if (!dashboardRepository.isIpv6LeakProOverride)
                                                                dashboardRepository.isIpv6LeakProtOn = (
                                                                    it[0].ipv6 != 0
                                                                )
                                                        }
                                                    }
                                        }
                                    }
                            }
                        }
                }
            }
    }

    /**
     * Parses space-separated name=address tokens. Tokens without "=" are dropped, including the
     * empty tokens that repeated spaces produce, and only the text between the first and second
     * "=" is kept as the address. An address containing ":" counts as IPv6. For example, "A=x.y
     * A=p::q B=z.w" gives server A with both addresses and server B with only an IPv4 address.
     */
    fun setSecureDns(str: String): ArrayList<DnsServer> {
        val tokens = str.split(" ")
        var dnsServerArrayList: ArrayList<DnsServer> = ArrayList()
        val nameAddressPairs: ArrayList<Pair<String, String>> = ArrayList()
        dnsServerArrayList = ArrayList()
        if (tokens.isNotEmpty())
            tokens.forEach {
                val nameAndAddress = it.split("=")
                if (nameAndAddress.size > 1)
                    nameAddressPairs.add(Pair(nameAndAddress[0], nameAndAddress[1]))
            }

        // Entries sharing a name are merged into one server with IPv4 and IPv6 addresses
        (0 until nameAddressPairs.size).forEach {
            // If the name is already in the list, the address fills that server's IPv6 or IPv4
            // slot, so a later address of the same family for a name replaces the earlier one.
            if (dnsServerArrayList.isNotEmpty() && dnsServerArrayList.any { item -> item.name == nameAddressPairs[it].first }) {
                dnsServerArrayList.forEach { item ->
                    if (item.name == nameAddressPairs[it].first) {
                        if (nameAddressPairs[it].second.contains(":"))
                            item.addressV6 = nameAddressPairs[it].second
                        else
                            item.addressV4 = nameAddressPairs[it].second
                    }
                }
            } else {
                if (nameAddressPairs[it].second.contains(":"))
                    dnsServerArrayList.add(
                        DnsServer(
                            nameAddressPairs[it].first,
                            "",
                            nameAddressPairs[it].second
                        )
                    )
                else
                    dnsServerArrayList.add(
                        DnsServer(
                            nameAddressPairs[it].first,
                            nameAddressPairs[it].second,
                            ""
                        )
                    )
            }
        }

        return dnsServerArrayList
    }

    /**
     * Returns Settings.Secure.ANDROID_ID for this device; a null value or a thrown exception gives
     * an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        return try {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Compares the wall clock with lastGetVpnUsageTime from PreferenceManager. 10 * 60 * 1000 =
     * 600000 ms, so a stored 1000000 and a current 1600000 differ by exactly 600000 and give true.
     * A stored time later than the current clock gives a negative difference and false.
     */
    fun isDifferenceAtLeast10Minutes(context: Context): Boolean {
        val lastVisitTime = PreferenceManager(context).lastGetVpnUsageTime
        val currentTime = System.currentTimeMillis()

        val differenceInMillis = currentTime - lastVisitTime
        val tenMinutesInMillis = 10 * 60 * 1000

        return differenceInMillis >= tenMinutesInMillis
    }

    /**
     * Returns at once; the download and write run later on the IO dispatcher in a scope not tied
     * to any lifecycle. A failed write inside the coroutine is printed, like one at the launch.
     * The returned Job lets a caller in a coroutine wait for the file (join).
     */
    fun readFileFromURLAndDownload(context: Context, fileName: String, url: String): Job? {
        // The launched Job is returned from inside the try. null comes back only if launch itself
        // throws an IOException, so a non-null result does not mean the download succeeded.
        try {
            return CoroutineScope(Dispatchers.IO).launch {
                try {
                    val data: String = readFileFromUrl(url)
                    // An empty body, which is also what readFileFromUrl returns on failure, skips
                    // both the file write and the preference update, so the earlier copy stays in
                    // use.
                    if (data.isNotEmpty() && !data.isNullOrEmpty()) {
                        val folderName = "file"
                        // The file always goes under the "file" folder, whatever fileName is; an
                        // existing file is truncated and replaced.
                        val file = File(context.getExternalFilesDir(folderName), fileName)
                        if (!file.exists()) file.createNewFile()
                        val fileOutputStream = FileOutputStream(file)
                        fileOutputStream.use {
                            it.write(data.toByteArray())
                        }

                        val preferenceManager = PreferenceManager(context)
                        // The text is also cached under the preference that matches the file name,
                        // which is where replaceFileData reads the WireGuard config. A fileName
                        // not listed here is only written to disk.
                        when (fileName) {
                            FileConstant.WG_CONFIG -> preferenceManager.defaultFileData = data
                            FileConstant.OVPN_UDP -> preferenceManager.defaultUDPFileData = data
                            FileConstant.OVPN_TCP -> preferenceManager.defaultTCPFileData = data
                            FileConstant.OVPN_FREE_UDP -> preferenceManager.defaultFreeUDPFileData = data
                            FileConstant.OVPN_FREE_TCP -> preferenceManager.defaultFreeTCPFileData = data
                            FileConstant.AWG_CONFIG -> preferenceManager.awgDefaultFileData = data
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Maps the protocol value to a file name and a source, then starts readFileFromURLAndDownload.
     * An unknown protocol starts nothing and returns null. For both OpenVPN protocols, guest mode
     * selects the free file name and the free source together, so free and paid configs are cached
     * under separate keys.
     */
    fun downloadConfigFile(context: Context, vpnProtocol: String): Job? {
        return when {
            vpnProtocol == VPNProtocol.WIREGUARD.value -> {
                readFileFromURLAndDownload(
                    context,
                    FileConstant.WG_CONFIG,
                    "https://files.vpn.example/downloads/wg/wg_vpn.conf"
                )
            }

            vpnProtocol == VPNProtocol.AMNEZIA_WG.value -> {
                readFileFromURLAndDownload(
                    context,
                    FileConstant.AWG_CONFIG,
                    "https://files.vpn.example/downloads/wg/awg_vpn.conf"
                )
            }

            vpnProtocol == VPNProtocol.OPENVPN_TCP.value -> {
                val fName: String = if (PreferenceManager(context).isGuestMode)
                    FileConstant.OVPN_FREE_TCP
                else
                    FileConstant.OVPN_TCP

                val url: String = if (PreferenceManager(context).isGuestMode)
                    "https://files.vpn.example/downloads/ovpn/vpn-app-free.tcp.vpn.example.ovpn"
                else
                    "https://files.vpn.example/downloads/ovpn/vpn-app.tcp.vpn.example.ovpn"

                readFileFromURLAndDownload(context, fName, url)
            }

            vpnProtocol == VPNProtocol.OPENVPN_UDP.value -> {
                val fName: String = if (PreferenceManager(context).isGuestMode)
                    FileConstant.OVPN_FREE_UDP
                else
                    FileConstant.OVPN_UDP

                val url: String = if (PreferenceManager(context).isGuestMode)
                    "https://files.vpn.example/downloads/ovpn/vpn-app-free.udp.vpn.example.ovpn"
                else
                    "https://files.vpn.example/downloads/ovpn/vpn-app.udp.vpn.example.ovpn"
                readFileFromURLAndDownload(context, fName, url)
            }

            else -> null
        }
    }
}
