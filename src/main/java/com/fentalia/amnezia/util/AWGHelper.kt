/*
 * Fills a WireGuard-style tunnel config template with per-tunnel values and supplies small helpers
 * for files, tunnel configs, deletion messages and IP-type metadata. replaceFileData takes a
 * template from PreferenceManager (or a built-in one), substitutes placeholders, and adds or
 * removes whole lines according to TunnelDetail flags and the saved split-tunnel app list.
 * setRegionIspTime changes IpTypes entries in place by looking them up in a TypeResult tree of IP
 * type, country, region, then time interval or ISP. It also writes the IPv6 leak protection
 * setting through DashboardRepository.
 */
package com.fentalia.amnezia.util

import android.content.Context
import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.Isp
import com.fentalia.data.entity.vpn.TimeInterval
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.vpn.utilvpn.ErrorMessages
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList

object AWGHelper {

    /**
     * Reads the whole file from the app-specific external directory for type with one read call
     * into a buffer sized from File.length, then decodes it as UTF-8; a missing file or any
     * exception gives an empty string.
     */
    fun readFile(context: Context, type: String?, fileName: String?): String {
        var data = ""
        try {
            val rootDirectory = context.getExternalFilesDir(type)

            val file = File(rootDirectory, fileName)

            if (file.exists()) {
                val length = file.length().toInt()
                val bytes = ByteArray(length)
                val input = FileInputStream(file)
                try {
                    input.read(bytes)
                } finally {
                    input.close()
                }
                data = String(bytes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Overwrites the file with content encoded as UTF-8 only if it already exists, so a missing
     * file is never created; unlike readFile, I/O exceptions reach the caller.
     */
    fun write(
        context: Context,
        type: String?,
        fileName: String?,
        content: String
    ) {
        val rootDirectory = context.getExternalFilesDir(type)
        val file = File(rootDirectory, fileName)
        // Only an already existing file is overwritten
        if (file.exists()) {
            val outputStream = FileOutputStream(
                file
            )
            try {
                outputStream.write(content.toByteArray())
            } finally {
                outputStream.close()
            }
        }
        readFile(context, type, fileName)
    }

    /**
     * Placeholders are replaced by exact, case-sensitive text matches, so a stored template whose
     * lines differ in spacing keeps those placeholders or lines unchanged.
     */
    fun replaceFileData(context: Context, data: String, tunnelDetail: TunnelDetail): String {
        val preferenceManager = PreferenceManager(context)
        var awgDefaultFileData = preferenceManager.awgDefaultFileData
        // A blank or empty stored template falls back to the built-in one, which holds every
        // placeholder and both AllowedIPs lines that the later steps expect.
        if (awgDefaultFileData.isEmpty() || awgDefaultFileData.isBlank() || awgDefaultFileData == "" || awgDefaultFileData == null) {
            awgDefaultFileData = "[Interface]\n" +
                    "PrivateKey = {wgprivatekey}\n" +
                    "Address = {awgipv4}/32\n" +
                    "Address = {awgipv6}/128\n" +
                    "DNS = {get_dns_servers},{get_dns_servers}\n" +
                    "MTU = 1384\n" +
                    "Jc = 4\n" +
                    "Jmin = 100\n" +
                    "Jmax = 1000\n" +
                    "S1 = 25\n" +
                    "S2 = 25\n" +
                    "H1 = 10\n" +
                    "H2 = 11\n" +
                    "H3 = 12\n" +
                    "H4 = 13\n" +
                    "\n" +
                    "[Peer]\n" +
                    "PublicKey = NsyFeiW4z67A5FEEX/FnFM5dCwwp+WwfbHwD7Q/h2go=\n" +
                    "AllowedIPs = 0.0.0.0/0, ::/0\n" +
                    "AllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1\n" +
                    "Endpoint = {get_vpn_hostnames}:8080\n" +
                    "PersistentKeepalive = 25"
        }

        val isAppExcluded = preferenceManager.isAppExcluded
        val selectedAppNames = preferenceManager.selectedAppNames
        // Split tunnelling line placed right after the private key
        val applicationsLine = if (isAppExcluded) {
            "\nExcludedApplications = " + selectedAppNames + ",com.fentalia.service"
        } else {
            "\nIncludedApplications = " + selectedAppNames + "," + context.applicationContext.packageName
        }
        // The applications line is attached to the private key value, so it lands on its own line
        // right after PrivateKey. With no saved app names, only the fixed service package is
        // excluded.
        val privateKeyData = if (!selectedAppNames.isNullOrBlank()) {
            awgDefaultFileData.replace(
                "{wgprivatekey}",
                (tunnelDetail.privateKey + applicationsLine),
                false
            )
        } else {
            awgDefaultFileData.replace(
                "{wgprivatekey}",
                (tunnelDetail.privateKey + "\nExcludedApplications = com.fentalia.service"),
                false
            )
        }
        val replacedData = privateKeyData
            .replace("{awgipv4}", tunnelDetail.awgAddressV4, false)
            .replace("{get_vpn_hostnames}", (tunnelDetail.endpoint), false)

        var modifiedData = ""

        // A blank DNS removes the whole DNS line but leaves an empty line behind; otherwise both
        // placeholders and the comma between them become the single dns string.
        modifiedData =
            if (tunnelDetail.dns.isNullOrBlank()) {
                replacedData
                    .replace(
                        "DNS = {get_dns_servers},{get_dns_servers}",
                        "",
                        false
                    )
            } else {
                replacedData
                    .replace(
                        "{get_dns_servers},{get_dns_servers}",
                        (tunnelDetail.dns),
                        false
                    )
            }
        if (tunnelDetail.isKill) {
            modifiedData = modifiedData.replace(
                "AllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1",
                "",
                false
            )
        } else {
            modifiedData =
                modifiedData.replace("AllowedIPs = 0.0.0.0/0, ::/0", "", false)
        }

        // Without the IPv6 leak flag the IPv6 Address line is dropped entirely; with it the
        // placeholder takes awgAddressV6.
        modifiedData = if (!tunnelDetail.isIPv6Leak) {
            modifiedData.replace(
                "Address = {awgipv6}/128",
                "",
                false
            )
        } else {
            modifiedData.replace(
                "{awgipv6}",
                (tunnelDetail.awgAddressV6),
                false
            )
        }

        return modifiedData
    }

    /**
     * The config the tunnel holds (as created or last set). Plain, not suspend, so a worker thread
     * can call it.
     */
    fun getTunnelConfig(tunnel: com.fentalia.amnezia.model.ObservableTunnel): org.amnezia.awg.config.Config? =
        tunnel.config

    /**
     * Builds the result message for a batch of deleted tunnels.
     */
    fun onTunnelDeletionFinished(context: Context, count: Int, throwable: Throwable?) {
        // count both picks the plural form and fills the format. For example, count 3 with no
        // throwable uses the "other" form of delete_success. With a throwable, the text from
        // ErrorMessages is the second format argument.
        val message: String
        val res = context.resources

        if (throwable == null) {
            message = res.getQuantityString(R.plurals.delete_success, count, count)
        } else {
            val error = ErrorMessages[throwable]
            message = res.getQuantityString(R.plurals.delete_error, count, count, error)
        }
    }


    /**
     * Each entry is changed in place: display label, region name, and then either the
     * time-interval name or the ISP name. Each matched interval or ISP rewrites isIpv6LeakProtOn
     * unless the override is set, so the last matching entry in the list decides the final value.
     */
    fun setRegionIspTime(
        loginResIpType: ArrayList<IpTypes>,
        typeResult: TypeResult,
        context: Context,
    ) {
        var isp: ArrayList<Isp>?
        var time: ArrayList<TimeInterval>?

        val dashboardRepository = DashboardRepository(context)
        for (i in loginResIpType.indices) {

            // Checks run in order on the lowercased type, so "Static Residential Rotating" gets
            // "Static Residential". A type matching none of the four keeps its existing
            // ipTypeDisplay.
            if (loginResIpType[i].ipType.lowercase().contains("static residential")) {
                loginResIpType[i].ipTypeDisplay = "Static Residential"
            } else if (loginResIpType[i].ipType.lowercase()
                    .contains("rotating")
            ) {
                loginResIpType[i].ipTypeDisplay = "Rotating/Sticky"
            } else if (loginResIpType[i].ipType.lowercase()
                    .contains("mobile")
            ) {
                loginResIpType[i].ipTypeDisplay = "Mobile Wireless"
            } else if (loginResIpType[i].ipType.lowercase()
                    .contains("static datacenter")
            ) {
                loginResIpType[i].ipTypeDisplay = "Static Datacenter"
            }
            val typeNameList = typeResult.getIpConfigList
            if (typeNameList != null) {
                if (typeNameList.isNotEmpty()) {
                    val ipNameFiltered = typeNameList.filter {
                        // Only the config name is trimmed here, so an ipType with surrounding
                        // spaces finds no match. Country compares trimmed values on both sides.
                        it.getIpName.trim() == loginResIpType[i].ipType
                    }

                    if (ipNameFiltered.isNotEmpty()) {
                        // Only the first matching IP type, country, region, interval or ISP is
                        // used at each level. An empty or null level stops the lookup for that
                        // entry.
                        val countries = ipNameFiltered[0].countryList

                        val countryList = countries?.filter {
                            it.countryKey.trim() == loginResIpType[i].country.trim()
                        }

                        if (!countryList.isNullOrEmpty()) {
                            val regionList = countryList[0].regions
                            val regions = regionList?.filter {
                                // regionKey is compared untrimmed, while the entry's region is
                                // trimmed.
                                it.regionKey == loginResIpType[i].region.trim()
                            }

                            if (!regions.isNullOrEmpty()) {
                                loginResIpType[i].regionName = regions[0].regionName

                                // An empty isp selects the time-interval branch; a non-empty one
                                // selects the ISP branch, so an entry gets tiName or ispName,
                                // never both.
                                if (loginResIpType[i].isp.isEmpty()) {
                                    time = regions[0].timeList
                                    val timeList = time
                                    if (timeList != null) {
                                        time =
                                            timeList.filter {
                                                it.key.trim() ==
                                                        loginResIpType[i].ti.trim()
                                            } as ArrayList<TimeInterval>
                                    }

                                    if (time != null && time!!.isNotEmpty()) {
                                        loginResIpType[i].tiName = time!![0].minuteName

                                        // Set IPv6 leak protection from the selected time interval
                                        if (!dashboardRepository.isIpv6LeakProOverride) {
                                            // Any non-zero ipv6 value on the interval turns
                                            // protection on, and 0 turns it off.
                                            dashboardRepository.isIpv6LeakProtOn = time!![0].ipv6 != 0
                                        }
                                    }

                                } else {
                                    isp = regions[0].ispList

                                    val ispList = isp?.filter {
                                        it.ispKey.trim() == loginResIpType[i].isp.trim()
                                    }

                                    if (!ispList.isNullOrEmpty()) {
                                        loginResIpType[i].ispName = ispList[0].ispName

                                        if (!dashboardRepository.isIpv6LeakProOverride) {
                                            // The ISP's ipv6 value decides in the same way, with
                                            // non-zero meaning on.
                                            dashboardRepository.isIpv6LeakProtOn = ispList[0].ipv6 != 0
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


}
