/*
 * Builds OpenVPN client configurations and updates stored VPN profiles from values held in
 * PreferenceManager. setUsernamePassword looks up a profile by uuid, fills in its credentials,
 * server name and per-app list, and saves it through ProfileManager. readTCPFileData and
 * readUDPFileData pick a file name by guest mode and download that file when it is absent. They
 * prefer the config text cached in preferences, pass it through replaceOpenVPNFileData, write the
 * result over the file and return what is then read back. replaceOpenVPNFileData fills the {…}
 * tokens from the access point, DNS and IPv6 settings, and falls back to the built-in template
 * from getOpenVPNFile for blank input, so the preferences in effect at call time decide every
 * output.
 */
package com.fentalia.util.helper

import android.content.Context
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.Log
import com.fentalia.util.constant.FileConstant
import de.blinkt.openvpn.core.ProfileManager
import java.io.File

/**
 * Holds no state of its own; each method builds a fresh PreferenceManager from the given context,
 * so every call reads the settings as they are at that moment.
 */
object OpenVPNHelper {
  /**
   * When ProfileManager has no profile for uuid, nothing is changed and nothing is saved.
   */
  fun setUsernamePassword(context: Context, uuid:String) {
    val preferenceManager = PreferenceManager(context)
    val profile = ProfileManager.get(context, uuid)
    if (profile != null) {
      // In guest mode the name comes from vpnUserName. Otherwise it comes from the selected IP
      // type, and an empty name there leaves mUsername empty.
      profile.mUsername = if (preferenceManager.isGuestMode) {
        preferenceManager.vpnUserName
      } else {
        if (preferenceManager.selectedIpTypeGet().vpnusername.isNotEmpty()) {
          preferenceManager.selectedIpTypeGet().vpnusername
        } else {
          ""
        }
      }
      // Follows the same rule as the username, so the name and password always come from the same
      // source for a given mode.
      profile.mPassword = if (preferenceManager.isGuestMode) {
        preferenceManager.vpnPassword
      } else {
        if (preferenceManager.selectedIpTypeGet().vpnpassword.isNotEmpty()) {
          preferenceManager.selectedIpTypeGet().vpnpassword
        } else {
          ""
        }
      }
      // This is the same accessPoint value that replaceOpenVPNFileData puts into the remote line
      // of the config.
      profile.mServerName = preferenceManager.accessPoint
      try {
        // The list is cleared before the emptiness check, so an empty selection leaves no apps
        // listed, while mAllowedAppsVpnAreDisallowed keeps whatever value it had before.
        profile.mAllowedAppsVpn.clear()
        if (preferenceManager.selectedAppNames.isNotEmpty() || preferenceManager.selectedAppNames.isNotBlank()){
        // selectedAppNames is a comma-separated list. For example "a.b,,c.d" splits into ["a.b",
        // "", "c.d"], and the empty middle entry is skipped in the loop.
        val allowedApps: List<String> =
          preferenceManager.selectedAppNames.split(",")
        // split always returns at least one element, so this block runs whenever selectedAppNames
        // is non-empty.
        if (!allowedApps.isNullOrEmpty()) {
          for (allowedApp: String in allowedApps) {
            // The entries of earlier calls were cleared above, so only the current selection
            // stays on the profile.
            if (allowedApp.isNotEmpty()) profile.mAllowedAppsVpn.add(allowedApp)
          }
          // The flag is copied even when every split entry was empty. For example, "," adds no
          // apps but still sets the flag from isAppExcluded.
          profile.mAllowedAppsVpnAreDisallowed = preferenceManager.isAppExcluded
        }
      }
      } catch (ex: Exception) {
        // A failure while adding apps is printed and ignored; the credentials and server name
        // set above are still saved below.
        ex.printStackTrace()
      }
      // Saved after the allowed-app entries and the exclusion flag are set, so they are stored too.
      ProfileManager.saveProfile(context, profile)

    }
  }

  /**
   * Suspends only while waiting on a download. It returns the filled config text, or "" when any
   * step throws.
   */
  suspend fun readTCPFileData(context: Context): String {
    Log.i("OpenVPNHelper_","readTCPFileData: called")
    var content = ""
      val preferenceManager = PreferenceManager(context)
      try {
        // The suffix is stripped here and added back on each use, so the name ends in .ovpn either
        // way. For example, "x.ovpn" becomes "x" and then "x.ovpn", and "x" stays "x" and then
        // becomes "x.ovpn".
        val TCPFileName = if (preferenceManager.isGuestMode){
          FileConstant.OVPN_FREE_TCP.removeSuffix(".ovpn")
        }else{
          FileConstant.OVPN_TCP.removeSuffix(".ovpn")
        }


        // The directory name "file" is the same one passed to Helper.readFile and Helper.write
        // below, so the existence check, the reads and the write all refer to the same name.
        val fileDir = context.getExternalFilesDir("file")

        // A download happens only when the file is absent; an existing file is never refreshed
        // here. The download runs on the IO dispatcher and is waited for, so the file is read
        // after it is written.
        if(!File(fileDir,"$TCPFileName.ovpn").exists()){
          // When downloadConfigFile returns null, the safe call skips join and the file is read at
          // once without waiting.
          Helper.downloadConfigFile(context,VPNProtocol.OPENVPN_TCP.value)?.join()
          content = Helper.readFile(context, "file", "$TCPFileName.ovpn")
          // Only non-blank text is cached, so an empty or failed download never overwrites the
          // cache slot of the current mode.
          if (content.isNotBlank()) {
            if (preferenceManager.isGuestMode) {
              preferenceManager.defaultFreeTCPFileData = content
            } else {
              preferenceManager.defaultTCPFileData = content
            }
          }
        }

        // && binds tighter than ||, so this reads as (guest and free cache set) or (not guest and
        // regular cache set). Only the cache slot of the current mode counts.
        if (preferenceManager.isGuestMode && preferenceManager.defaultFreeTCPFileData.isNotEmpty() || !preferenceManager.isGuestMode && preferenceManager.defaultTCPFileData.isNotEmpty()) {
          // A set cache wins over the file on disk, so later changes to the file are not picked up
          // here while the cache holds text.
          content = if (preferenceManager.isGuestMode) {
            preferenceManager.defaultFreeTCPFileData
          } else {
            preferenceManager.defaultTCPFileData
          }

        } else {
          // nothing cached yet: read the local TCP config file
          content = Helper.readFile(context, "file", "$TCPFileName.ovpn")
          if (content.isNotBlank()) {
            if (preferenceManager.isGuestMode) {
              preferenceManager.defaultFreeTCPFileData = content
            } else {
              preferenceManager.defaultTCPFileData = content
            }
          }
        }
        // The cache keeps the text as it was before filling, so later calls refill its tokens with
        // current settings. The file, once written here, holds filled text with no tokens left.
        // The returned value is the file re-read after the write, not contentData itself.
        content = if (content.isNotEmpty()) {

          val contentData = replaceOpenVPNFileData(context, content)
          Helper.write(
            context,
            "file",
            "$TCPFileName.ovpn",
            contentData
          )
          Helper.readFile(
            context,
            "file",
            "$TCPFileName.ovpn"
          )
        } else {
          // Reached when neither the cache nor the file gave text. The built-in template is filled
          // and returned but not written to disk, and that template follows currentVpnProtocol
          // rather than the protocol this method reads.
          replaceOpenVPNFileData(context, getOpenVPNFile(context))
        }

      } catch (e: Exception) {
        // On an exception the method returns an empty string, which callers take as no config.
        e.printStackTrace()
        content = ""
      }


    return content
  }

  /**
   * Follows the same steps as readTCPFileData, using the UDP file names, the UDP cache slots and
   * an OPENVPN_UDP download.
   */
  suspend fun readUDPFileData(context: Context): String {
    val preferenceManager = PreferenceManager(context)
    var content = ""

      try {
        // Guest mode selects the free UDP file, and any other mode selects the regular one. Both
        // the download check and the read below use this name.
        val UDPFileName = if (preferenceManager.isGuestMode){
          FileConstant.OVPN_FREE_UDP.removeSuffix(".ovpn")
        }else{
          FileConstant.OVPN_UDP.removeSuffix(".ovpn")
        }
        val fileDir = context.getExternalFilesDir("file")

        // The download runs only when the file is missing, and the call waits on its job when one
        // is returned, so the read that follows sees the downloaded text.
        if(!File(fileDir,"$UDPFileName.ovpn").exists()){
          Helper.downloadConfigFile(context,VPNProtocol.OPENVPN_UDP.value)?.join()
          content = Helper.readFile(context, "file", "$UDPFileName.ovpn")
          if (content.isNotBlank()) {
            if (preferenceManager.isGuestMode) {
              preferenceManager.defaultFreeUDPFileData = content
            } else {
              preferenceManager.defaultUDPFileData = content
            }
          }
        }

        // Checks only the cache slot of the current mode, with the same && before || grouping as
        // the TCP check.
        if (preferenceManager.isGuestMode && preferenceManager.defaultFreeUDPFileData
            .isNotEmpty() || !preferenceManager.isGuestMode && preferenceManager.defaultUDPFileData
            .isNotEmpty()
        ) {
          content = if (preferenceManager.isGuestMode) {
            preferenceManager.defaultFreeUDPFileData
          } else {
            preferenceManager.defaultUDPFileData
          }

        } else {
          // nothing cached yet: read the local UDP config file
          content = Helper.readFile(context, "file", "$UDPFileName.ovpn")
          if (content.isNotBlank()) {
            if (preferenceManager.isGuestMode) {
              preferenceManager.defaultFreeUDPFileData = content
            } else {
              preferenceManager.defaultUDPFileData = content
            }
          }
        }
        // Filled text is written over the UDP file and then read back, so the file on disk and the
        // returned value stay the same.
        content = if (content.isNotEmpty()) {

          val contentData = replaceOpenVPNFileData(context, content)
          Helper.write(
            context,
            "file",
            "$UDPFileName.ovpn",
            contentData
          )
          Helper.readFile(
            context,
            "file",
            "$UDPFileName.ovpn"
          )
        } else {
          // Uses the built-in template when no text was found. That template is chosen by
          // currentVpnProtocol, and the filled result is not saved.
          replaceOpenVPNFileData(context, getOpenVPNFile(context))
        }

      } catch (e: Exception) {
        // Any exception, whether from the download, a read or the write, ends with an empty
        // result.
        e.printStackTrace()
        content = ""
      }


    return content
  }

  /**
   * Does no file I/O; it only rewrites strings. Tokens missing from the input leave it unchanged,
   * so text that was filled before passes through as it is.
   */
  fun replaceOpenVPNFileData(context: Context, content: String): String {
    var contentData = content
    Log.i("OpenVPNHelper_","replaceOpenVPNFileData: called")
    val prefManager = PreferenceManager(context)
    Log.i("OpenVPNHelper_", "endpoint:  ${prefManager.accessPoint}")

    // isBlank already covers the empty case. For example, "  \n" is replaced by the built-in
    // template.
    contentData = if (content.isEmpty() || content.isBlank()) {
      getOpenVPNFile(context)
    } else {
      content
    }
    Log.i("OpenVPNHelper_","replaceFileData: endpoint=${prefManager.accessPoint}")

    contentData = contentData.replace("{blockoutsidedns}", "block-outside-dns", false)
      .replace("{remoteHost}", prefManager.accessPoint, false)

    val dns =
      prefManager.currentDnsValue.split(",")
    contentData = if (!dns.isNullOrEmpty() && dns.size == 2) {
      contentData.replace("{dns1}", "dhcp-option DNS ${dns[0]}", false)
        .replace("{dns2}", "dhcp-option DNS ${dns[1]}", false)
    } else {
      // An empty value splits to [""], which has one part and comes here. This check then sends it
      // to the branch that removes both DNS tokens.
      if (prefManager.currentDnsValue.isNotEmpty() || prefManager.currentDnsValue
          .isNotBlank()
      ) {
        contentData.replace(
          "{dns1}",
          "dhcp-option DNS ${prefManager.currentDnsValue}",
          false
        )
          .replace("{dns2}", "", false)
      } else {
        // Removing a token leaves an empty line in its place, and the config keeps its other lines
        // as they are.
        contentData.replace("{dns1}", "", false)
          .replace("{dns2}", "", false)
      }
    }

    // With leak protection off, each IPv6 token becomes an OpenVPN pull-filter rule that ignores
    // the matching option pushed by the server. With it on, the tokens are removed and those
    // options are not filtered.
    contentData = if (prefManager.isIpv6LeakProtOn.not()) {
      contentData.replace("{ifconfigv6}", "pull-filter ignore \"ifconfig-ipv6\"", false)
        .replace("{serverv6}", "pull-filter ignore \"server-ipv6\"", false)
        .replace("{tunv6}", "pull-filter ignore \"tun-ipv6\"", false)
        .replace("{routev6}", "pull-filter ignore \"route-ipv6\"", false)
    } else {
      contentData
        .replace("{ifconfigv6}", "", false)
        .replace("{serverv6}", "", false)
        .replace("{tunv6}", "", false)
        .replace("{routev6}", "", false)
    }

    // Logs only the length, so the filled config text, with its keys and DNS values, stays out of
    // the log.
    Log.i("OpenVPNHelper_","replaceFileData: content length=${contentData.length}")
    return contentData
  }

  // Built-in config template, chosen by the current protocol and guest mode
  fun getOpenVPNFile(context: Context): String {
    // Reads currentVpnProtocol and isGuestMode fresh on each call, and holds no cache of the
    // template.
    val preferenceManager = PreferenceManager(context)
    // The two UDP templates differ in their remote port, 943 for guest and 1194 otherwise. Both
    // TCP templates use port 443. The final else takes every protocol value other than
    // OPENVPN_UDP, including OPENVPN_TCP outside guest mode. Every template carries the same {…}
    // tokens that replaceOpenVPNFileData fills.
    return if (preferenceManager.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value && preferenceManager.isGuestMode) {
    "#####################################\n" +
      "# Contoso OpenVPN UDP Client Config #\n" +
      "# 20200713 - Sam Lee                #\n" +
      "#####################################\n" +
      "auth-user-pass\n" +
      "{blockoutsidedns}\n" +
      "client\n" +
      "comp-lzo no\n" +
      "cipher AES-256-GCM\n" +
      "dev tun\n" +
      "explicit-exit-notify 3\n" +
      "fast-io\n" +
      "mssfix 1380\n" +
      "proto udp\n" +
      "remote {remoteHost} 943 \n" +
      "remote-random\n" +
      "remote-cert-tls server\n" +
      "persist-key\n" +
      "persist-tun\n" +
      "#ping-timer-rem\n" +
      "verb 3\n" +
      "{dns1}\n" +
      "{dns2}\n" +
      "{ifconfigv6}\n" +
      "{serverv6}\n" +
      "{tunv6}\n" +
      "{routev6}\n\n" +
      "<ca>\n" +
      "-----BEGIN CERTIFICATE-----\n" +
      "MIIEwTCCA6mgAwIBAgIJAIOz6tEkwawQMA0GCSqGSIb3DQEBCwUAMIGbMQswCQYD\n" +
      "VQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UEChMH\n" +
      "RE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4IENB\n" +
      "MQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5zZmxl\n" +
      "eC5jb20wHhcNMTgwMjEwMjExMDE1WhcNMjgwMjA4MjExMDE1WjCBmzELMAkGA1UE\n" +
      "BhMCVVMxCzAJBgNVBAgTAkNBMQ8wDQYDVQQHEwZLYW5zYXMxEDAOBgNVBAoTB0RO\n" +
      "U0ZsZXgxEjAQBgNVBAsTCUNvbW11bml0eTETMBEGA1UEAxMKRE5TRmxleCBDQTEP\n" +
      "MA0GA1UEKRMGc2VydmVyMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGRuc2ZsZXgu\n" +
      "Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvrCn7TDsTNhofb+i\n" +
      "970X7MpdlvRkr+xpjmQL3+EurFN3YuurbbZ6eocPHjH5NREsjZN2JIWdXgXAVZbx\n" +
      "p9b5aAvQzcku4FsP85Nm5Xx8/If4ayiO38q1eY7AIbubk9INDDmlxy2Y7XNOx+m9\n" +
      "SCbap91czg+D0IMJWmdDuoOKGIf6vdMBiI5B8KOzoBcGm1AdZI2ThtXGMQGg5bAS\n" +
      "ZpdjhY1pX4S2CbsMHy519cMgZ06HFw73g+/+e84pScwCRCbDrtLLCXcoN2iDtbsr\n" +
      "a8DzZ3HqA+HkjcK4LBRPVFbkn4HeXHLhl+NnLcqR5K2OliuBvkCZtqLeZ+D5Vp7p\n" +
      "hLDBTwIDAQABo4IBBDCCAQAwHQYDVR0OBBYEFDz9wjt7elKZkQ2llAC0ciVWVA7t\n" +
      "MIHQBgNVHSMEgcgwgcWAFDz9wjt7elKZkQ2llAC0ciVWVA7toYGhpIGeMIGbMQsw\n" +
      "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UE\n" +
      "ChMHRE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4\n" +
      "IENBMQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5z\n" +
      "ZmxleC5jb22CCQCDs+rRJMGsEDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUA\n" +
      "A4IBAQBa0FE6tpiH0oepJ77oPawEMjPz6/lmKOFPZMx9iJmKTmFwi00oyAf2aT9I\n" +
      "p7fIAYP57CVZtlstFUq32sbMpZJ7rkeSAK1tnoauC6LL55WD/aagFr6VqlzGtSVL\n" +
      "T/DEMfvmR4CMbwBhFL3jKTKBLlo6tEHilsRp+2LYaZYz2NQdx1p+S4D/BERj/q58\n" +
      "hB8MwOXW6DKFLqwaFQcjNpsIs0drkX4ZOIXZsruj7hTTP9zA3/5nD2r45dWAVLio\n" +
      "luObbmGOUXlmVCRA1JPQM+e3IkCwFIuCmJitfCjAuwsD3VO/Qn3l/n75jbY5DU2o\n" +
      "MTYYX68maaptG7i4zjZyNn6MTvv/\n" +
      "-----END CERTIFICATE-----\n" +
      "</ca>\n\n" +
      "key-direction 1\n\n" +
      "<tls-auth>\n" +
      "#\n" +
      "# 2048 bit OpenVPN static key\n" +
      "#\n" +
      "-----BEGIN OpenVPN Static key V1-----\n" +
      "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
      "-----END OpenVPN Static key V1-----\n" +
      "</tls-auth>"
    } else if (preferenceManager.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value && !preferenceManager.isGuestMode) {
      "#####################################\n" +
              "# Contoso OpenVPN UDP Client Config #\n" +
              "# 20200713 - Sam Lee                #\n" +
              "#####################################\n" +
              "auth-user-pass\n" +
              "{blockoutsidedns}\n" +
              "client\n" +
              "comp-lzo no\n" +
              "cipher AES-256-GCM\n" +
              "dev tun\n" +
              "explicit-exit-notify 3\n" +
              "fast-io\n" +
              "mssfix 1380\n" +
              "proto udp\n" +
              "remote {remoteHost} 1194\n" +
              "remote-random\n" +
              "remote-cert-tls server\n" +
              "persist-key\n" +
              "persist-tun\n" +
              "#ping-timer-rem\n" +
              "verb 3\n" +
              "{dns1}\n" +
              "{dns2}\n" +
              "{ifconfigv6}\n" +
              "{serverv6}\n" +
              "{tunv6}\n" +
              "{routev6}\n\n" +
              "<ca>\n" +
              "-----BEGIN CERTIFICATE-----\n" +
              "MIIEwTCCA6mgAwIBAgIJAIOz6tEkwawQMA0GCSqGSIb3DQEBCwUAMIGbMQswCQYD\n" +
              "VQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UEChMH\n" +
              "RE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4IENB\n" +
              "MQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5zZmxl\n" +
              "eC5jb20wHhcNMTgwMjEwMjExMDE1WhcNMjgwMjA4MjExMDE1WjCBmzELMAkGA1UE\n" +
              "BhMCVVMxCzAJBgNVBAgTAkNBMQ8wDQYDVQQHEwZLYW5zYXMxEDAOBgNVBAoTB0RO\n" +
              "U0ZsZXgxEjAQBgNVBAsTCUNvbW11bml0eTETMBEGA1UEAxMKRE5TRmxleCBDQTEP\n" +
              "MA0GA1UEKRMGc2VydmVyMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGRuc2ZsZXgu\n" +
              "Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvrCn7TDsTNhofb+i\n" +
              "970X7MpdlvRkr+xpjmQL3+EurFN3YuurbbZ6eocPHjH5NREsjZN2JIWdXgXAVZbx\n" +
              "p9b5aAvQzcku4FsP85Nm5Xx8/If4ayiO38q1eY7AIbubk9INDDmlxy2Y7XNOx+m9\n" +
              "SCbap91czg+D0IMJWmdDuoOKGIf6vdMBiI5B8KOzoBcGm1AdZI2ThtXGMQGg5bAS\n" +
              "ZpdjhY1pX4S2CbsMHy519cMgZ06HFw73g+/+e84pScwCRCbDrtLLCXcoN2iDtbsr\n" +
              "a8DzZ3HqA+HkjcK4LBRPVFbkn4HeXHLhl+NnLcqR5K2OliuBvkCZtqLeZ+D5Vp7p\n" +
              "hLDBTwIDAQABo4IBBDCCAQAwHQYDVR0OBBYEFDz9wjt7elKZkQ2llAC0ciVWVA7t\n" +
              "MIHQBgNVHSMEgcgwgcWAFDz9wjt7elKZkQ2llAC0ciVWVA7toYGhpIGeMIGbMQsw\n" +
              "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UE\n" +
              "ChMHRE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4\n" +
              "IENBMQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5z\n" +
              "ZmxleC5jb22CCQCDs+rRJMGsEDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUA\n" +
              "A4IBAQBa0FE6tpiH0oepJ77oPawEMjPz6/lmKOFPZMx9iJmKTmFwi00oyAf2aT9I\n" +
              "p7fIAYP57CVZtlstFUq32sbMpZJ7rkeSAK1tnoauC6LL55WD/aagFr6VqlzGtSVL\n" +
              "T/DEMfvmR4CMbwBhFL3jKTKBLlo6tEHilsRp+2LYaZYz2NQdx1p+S4D/BERj/q58\n" +
              "hB8MwOXW6DKFLqwaFQcjNpsIs0drkX4ZOIXZsruj7hTTP9zA3/5nD2r45dWAVLio\n" +
              "luObbmGOUXlmVCRA1JPQM+e3IkCwFIuCmJitfCjAuwsD3VO/Qn3l/n75jbY5DU2o\n" +
              "MTYYX68maaptG7i4zjZyNn6MTvv/\n" +
              "-----END CERTIFICATE-----\n" +
              "</ca>\n\n" +
              "key-direction 1\n\n" +
              "<tls-auth>\n" +
              "#\n" +
              "# 2048 bit OpenVPN static key\n" +
              "#\n" +
              "-----BEGIN OpenVPN Static key V1-----\n" +
              "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
              "-----END OpenVPN Static key V1-----\n" +
              "</tls-auth>"
    } else if (preferenceManager.currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value && preferenceManager.isGuestMode) {
      "#####################################\n" +
              "# Contoso OpenVPN TCP Client Config #\n" +
              "# 20200118 - Sam Lee                #\n" +
              "#####################################\n" +
              "  \n" +
              "auth-user-pass\n" +
              "{blockoutsidedns}\n" +
              "cipher AES-256-GCM\n" +
              "client\n" +
              "comp-lzo no\n" +
              "dev tun\n" +
              "fast-io\n" +
              "mssfix 1380\n" +
              "#ping-timer-rem\n" +
              "persist-key\n" +
              "persist-tun\n" +
              "proto tcp\n" +
              "remote {remoteHost} 443\n" +
              "verb 3\n" +
              "{dns1}\n" +
              "{dns2}\n" +
              "{ifconfigv6}\n" +
              "{serverv6}\n" +
              "{tunv6}\n" +
              "{routev6}\n\n" +
              "<ca>\n" +
              "-----BEGIN CERTIFICATE-----\n" +
              "MIIEwTCCA6mgAwIBAgIJAIOz6tEkwawQMA0GCSqGSIb3DQEBCwUAMIGbMQswCQYD\n" +
              "VQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UEChMH\n" +
              "RE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4IENB\n" +
              "MQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5zZmxl\n" +
              "eC5jb20wHhcNMTgwMjEwMjExMDE1WhcNMjgwMjA4MjExMDE1WjCBmzELMAkGA1UE\n" +
              "BhMCVVMxCzAJBgNVBAgTAkNBMQ8wDQYDVQQHEwZLYW5zYXMxEDAOBgNVBAoTB0RO\n" +
              "U0ZsZXgxEjAQBgNVBAsTCUNvbW11bml0eTETMBEGA1UEAxMKRE5TRmxleCBDQTEP\n" +
              "MA0GA1UEKRMGc2VydmVyMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGRuc2ZsZXgu\n" +
              "Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvrCn7TDsTNhofb+i\n" +
              "970X7MpdlvRkr+xpjmQL3+EurFN3YuurbbZ6eocPHjH5NREsjZN2JIWdXgXAVZbx\n" +
              "p9b5aAvQzcku4FsP85Nm5Xx8/If4ayiO38q1eY7AIbubk9INDDmlxy2Y7XNOx+m9\n" +
              "SCbap91czg+D0IMJWmdDuoOKGIf6vdMBiI5B8KOzoBcGm1AdZI2ThtXGMQGg5bAS\n" +
              "ZpdjhY1pX4S2CbsMHy519cMgZ06HFw73g+/+e84pScwCRCbDrtLLCXcoN2iDtbsr\n" +
              "a8DzZ3HqA+HkjcK4LBRPVFbkn4HeXHLhl+NnLcqR5K2OliuBvkCZtqLeZ+D5Vp7p\n" +
              "hLDBTwIDAQABo4IBBDCCAQAwHQYDVR0OBBYEFDz9wjt7elKZkQ2llAC0ciVWVA7t\n" +
              "MIHQBgNVHSMEgcgwgcWAFDz9wjt7elKZkQ2llAC0ciVWVA7toYGhpIGeMIGbMQsw\n" +
              "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UE\n" +
              "ChMHRE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4\n" +
              "IENBMQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5z\n" +
              "ZmxleC5jb22CCQCDs+rRJMGsEDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUA\n" +
              "A4IBAQBa0FE6tpiH0oepJ77oPawEMjPz6/lmKOFPZMx9iJmKTmFwi00oyAf2aT9I\n" +
              "p7fIAYP57CVZtlstFUq32sbMpZJ7rkeSAK1tnoauC6LL55WD/aagFr6VqlzGtSVL\n" +
              "T/DEMfvmR4CMbwBhFL3jKTKBLlo6tEHilsRp+2LYaZYz2NQdx1p+S4D/BERj/q58\n" +
              "hB8MwOXW6DKFLqwaFQcjNpsIs0drkX4ZOIXZsruj7hTTP9zA3/5nD2r45dWAVLio\n" +
              "luObbmGOUXlmVCRA1JPQM+e3IkCwFIuCmJitfCjAuwsD3VO/Qn3l/n75jbY5DU2o\n" +
              "MTYYX68maaptG7i4zjZyNn6MTvv/\n" +
              "-----END CERTIFICATE-----\n" +
              "</ca>\n\n" +
              "key-direction 1\n\n" +
              "<tls-auth>\n" +
              "#\n" +
              "# 2048 bit OpenVPN static key\n" +
              "#\n" +
              "-----BEGIN OpenVPN Static key V1-----\n" +
              "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
              "-----END OpenVPN Static key V1-----\n" +
              "</tls-auth>"
    } else {
      "#####################################\n" +
              "# Contoso OpenVPN TCP Client Config #\n" +
              "# 20200118 - Sam Lee                #\n" +
              "#####################################\n" +
              "  \n" +
              "auth-user-pass\n" +
              "{blockoutsidedns}\n" +
              "cipher AES-256-GCM\n" +
              "client\n" +
              "comp-lzo no\n" +
              "dev tun\n" +
              "fast-io\n" +
              "mssfix 1380\n" +
              "#ping-timer-rem\n" +
              "persist-key\n" +
              "persist-tun\n" +
              "proto tcp\n" +
              "remote {remoteHost} 443\n" +
              "verb 3\n" +
              "{dns1}\n" +
              "{dns2}\n" +
              "{ifconfigv6}\n" +
              "{serverv6}\n" +
              "{tunv6}\n" +
              "{routev6}\n\n" +
              "<ca>\n" +
              "-----BEGIN CERTIFICATE-----\n" +
              "MIIEwTCCA6mgAwIBAgIJAIOz6tEkwawQMA0GCSqGSIb3DQEBCwUAMIGbMQswCQYD\n" +
              "VQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UEChMH\n" +
              "RE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4IENB\n" +
              "MQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5zZmxl\n" +
              "eC5jb20wHhcNMTgwMjEwMjExMDE1WhcNMjgwMjA4MjExMDE1WjCBmzELMAkGA1UE\n" +
              "BhMCVVMxCzAJBgNVBAgTAkNBMQ8wDQYDVQQHEwZLYW5zYXMxEDAOBgNVBAoTB0RO\n" +
              "U0ZsZXgxEjAQBgNVBAsTCUNvbW11bml0eTETMBEGA1UEAxMKRE5TRmxleCBDQTEP\n" +
              "MA0GA1UEKRMGc2VydmVyMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGRuc2ZsZXgu\n" +
              "Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvrCn7TDsTNhofb+i\n" +
              "970X7MpdlvRkr+xpjmQL3+EurFN3YuurbbZ6eocPHjH5NREsjZN2JIWdXgXAVZbx\n" +
              "p9b5aAvQzcku4FsP85Nm5Xx8/If4ayiO38q1eY7AIbubk9INDDmlxy2Y7XNOx+m9\n" +
              "SCbap91czg+D0IMJWmdDuoOKGIf6vdMBiI5B8KOzoBcGm1AdZI2ThtXGMQGg5bAS\n" +
              "ZpdjhY1pX4S2CbsMHy519cMgZ06HFw73g+/+e84pScwCRCbDrtLLCXcoN2iDtbsr\n" +
              "a8DzZ3HqA+HkjcK4LBRPVFbkn4HeXHLhl+NnLcqR5K2OliuBvkCZtqLeZ+D5Vp7p\n" +
              "hLDBTwIDAQABo4IBBDCCAQAwHQYDVR0OBBYEFDz9wjt7elKZkQ2llAC0ciVWVA7t\n" +
              "MIHQBgNVHSMEgcgwgcWAFDz9wjt7elKZkQ2llAC0ciVWVA7toYGhpIGeMIGbMQsw\n" +
              "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExDzANBgNVBAcTBkthbnNhczEQMA4GA1UE\n" +
              "ChMHRE5TRmxleDESMBAGA1UECxMJQ29tbXVuaXR5MRMwEQYDVQQDEwpETlNGbGV4\n" +
              "IENBMQ8wDQYDVQQpEwZzZXJ2ZXIxIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAZG5z\n" +
              "ZmxleC5jb22CCQCDs+rRJMGsEDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUA\n" +
              "A4IBAQBa0FE6tpiH0oepJ77oPawEMjPz6/lmKOFPZMx9iJmKTmFwi00oyAf2aT9I\n" +
              "p7fIAYP57CVZtlstFUq32sbMpZJ7rkeSAK1tnoauC6LL55WD/aagFr6VqlzGtSVL\n" +
              "T/DEMfvmR4CMbwBhFL3jKTKBLlo6tEHilsRp+2LYaZYz2NQdx1p+S4D/BERj/q58\n" +
              "hB8MwOXW6DKFLqwaFQcjNpsIs0drkX4ZOIXZsruj7hTTP9zA3/5nD2r45dWAVLio\n" +
              "luObbmGOUXlmVCRA1JPQM+e3IkCwFIuCmJitfCjAuwsD3VO/Qn3l/n75jbY5DU2o\n" +
              "MTYYX68maaptG7i4zjZyNn6MTvv/\n" +
              "-----END CERTIFICATE-----\n" +
              "</ca>\n\n" +
              "key-direction 1\n\n" +
              "<tls-auth>\n" +
              "#\n" +
              "# 2048 bit OpenVPN static key\n" +
              "#\n" +
              "-----BEGIN OpenVPN Static key V1-----\n" +
              "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
              "-----END OpenVPN Static key V1-----\n" +
              "</tls-auth>\n"
    }
  }
}
