/*
 * Wraps ics-openvpn for one screen: it holds the screen's callback and the binding to
 * OpenVPNService, and forwards VpnStatus state changes. Every start goes through
 * prepareStartProfile, then onActivityResult, which either binds the service or reaches
 * startProfileByUuid. A missing profile sends that through addProfileAndStart, which builds and
 * saves a profile on IO and returns to startProfileByUuid on Main. The stored profile UUID in
 * PreferenceManager links the two, and disconnect relies on mService, binding first when it is
 * missing.
 */
package com.fentalia.util.helper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.IBinder
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.Log
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.StringReader

/**
 * Drives the OpenVPN connection through the ics-openvpn core:
 * - binds OpenVPNService for its control interface ([mService], used to disconnect);
 * - makes the profile from the .ovpn text OpenVPNHelper fills in (the downloaded template with
 *   the server, DNS and IPv6 settings), stores its UUID in PreferenceManager.openVPNUuid;
 * - asks for the VPN permission through [ConnectVPNCallback.callStartActivityForResult]; the
 *   screen hands the result back to [onActivityResult];
 * - starts the profile with the user's credentials and host (OpenVPNHelper.setUsernamePassword);
 * - passes every state change ("CONNECTING", "CONNECTED", "NOPROCESS", ...) on to
 *   [ConnectVPNCallback.newStatus] while a callback is set.
 *
 * Request codes: 2, 8 and 9 make the profile and start it, 3 starts the stored profile, 7 binds
 * the service.
 */
class ConnectVPNHelper(context: Context?, private val scope: CoroutineScope) : VpnStatus.StateListener {

    /** The screen's context asks for the permission; the service is bound to the application. */
    private val context: Context? = context
    /**
     * Falls back to the given context when it has no application context.
     */
    private val appContext: Context? = context?.applicationContext ?: context

    /**
     * Set only by setResultCallback; while it is null, errors and states are dropped.
     */
    private var callback: ConnectVPNCallback? = null

    /** Set once OpenVPNService is connected; null while unbound. */
    var mService: IOpenVPNServiceInternal? = null

    /** True from bindService until unbinding; the binder may still be on its way. */
    var isServiceBind: Boolean = false

    /**
     * Set by disconnect when no binder is held yet; onServiceConnected clears it and disconnects.
     */
    private var disconnectWhenBound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type leaves mService null.
            mService = service as? IOpenVPNServiceInternal
            if (disconnectWhenBound) {
                disconnectWhenBound = false
                mService?.disconnect()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // isServiceBind stays true, so disconnect waits for the reconnect instead of binding a
            // second time.
            mService = null
        }
    }

    /**
     * Sets the callback and starts listening to the connection state; the current state is
     * reported at once.
     */
    fun setResultCallback(callback: ConnectVPNCallback): ConnectVPNHelper {
        this.callback = callback
        VpnStatus.addStateListener(this)
        return this
    }

    /**
     * Stops the state reports and unbinds the service.
     */
    fun unregisterOnDetach() {
        // The callback stays set; only the state listener is removed.
        VpnStatus.removeStateListener(this)
        if (isServiceBind) {
            isServiceBind = false
            // Android does not call onServiceDisconnected on unbind, so mService is cleared here.
            mService = null
            appContext?.unbindService(connection)
        }
    }

    fun bindOpenVPNConnectionService() {
        val ctx = appContext ?: return
        val intent = Intent(ctx, OpenVPNService::class.java)
        intent.action = OpenVPNService.START_SERVICE
        // bindService returns false when the bind fails, which leaves isServiceBind false.
        isServiceBind = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Ends the connection; when the service is not bound yet, it is bound and the connection is
     * ended as soon as it is.
     */
    fun disconnect() {
        val service = mService
        if (service != null) {
            service.disconnect()
        } else {
            disconnectWhenBound = true
            // Binds only if no bind is pending, so repeated calls do not stack bindings.
            if (!isServiceBind) bindOpenVPNConnectionService()
        }
    }

    /**
     * Starts the stored profile, asking for the VPN permission first when it is not held.
     */
    fun startOpenVPN() {
        prepareStartProfile(START_PROFILE_BYUUID)
    }

    /**
     * Asks for the VPN permission with [requestCode]; when it is held already, goes on at once as
     * if it had just been granted.
     */
    fun prepareStartProfile(requestCode: Int) {
        val ctx = context ?: return
        // prepare returns null when this app already holds the VPN permission.
        val vpnIntent = VpnService.prepare(ctx)
        if (vpnIntent != null) {
            // With no callback set, the permission cannot be asked for, so the attempt stops here.
            callback?.callStartActivityForResult(vpnIntent, requestCode)
        } else {
            // Continues at once on the calling thread, as if the dialog had returned RESULT_OK.
            onActivityResult(requestCode, Activity.RESULT_OK, null)
        }
    }

    /**
     * Goes on after the permission dialog; a refused permission ends the attempt.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            START_PROFILE_BYUUID -> startProfileByUuid()
            // Code 7 only binds the service; it starts no profile.
            ICS_OPENVPN_PERMISSION -> bindOpenVPNConnectionService()
            START_PROFILE_EMBEDDED, PROFILE_ADD_NEW, PROFILE_ADD_NEW_EDIT -> addProfileAndStart()
        }
    }

    /**
     * Points the stored profile at the slot's server with the slot's credentials. The host is also
     * kept as the access point, from which the next profile's "remote" is filled.
     */
    fun setServerName(tunnelDetail: TunnelDetail, ipType: IpTypes) {
        val ctx = appContext ?: return
        val pref = PreferenceManager(ctx)
        // The access point is saved even when no stored profile exists.
        pref.accessPoint = tunnelDetail.endpoint
        // With no profile for the stored UUID, only the access point changes.
        val profile = ProfileManager.get(ctx, pref.openVPNUuid) ?: return
        profile.mServerName = tunnelDetail.endpoint
        profile.mUsername = ipType.vpnusername
        profile.mPassword = ipType.vpnpassword
        ProfileManager.saveProfile(ctx, profile)
    }

    /**
     * Makes a profile from the current protocol's config (read, and downloaded when missing, off
     * the main thread), stores it and starts it.
     */
    private fun addProfileAndStart() {
        val ctx = appContext ?: return
        scope.launch(Dispatchers.IO) {
            val pref = PreferenceManager(ctx)
            // Any protocol other than OPENVPN_UDP's value reads the TCP config.
            val config = if (pref.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value) {
                OpenVPNHelper.readUDPFileData(ctx)
            } else {
                OpenVPNHelper.readTCPFileData(ctx)
            }
            if (config.isBlank()) {
                // This and the other error callbacks here run on the IO thread, not on Main.
                callback?.openVPNEmptyError()
                return@launch
            }
            val profile = try {
                val parser = ConfigParser()
                parser.parseConfig(StringReader(config))
                // A malformed config throws from the parser and is reported through
                // prepareProfileError.
                parser.convertProfile()
            } catch (e: Exception) {
                Log.e(TAG, "prepare profile: ${e.message}")
                callback?.prepareProfileError()
                return@launch
            }
            profile.mName = PROFILE_NAME
            ProfileManager.saveProfile(ctx, profile)
            // The new profile's UUID replaces the stored one, so later starts use it.
            pref.openVPNUuid = profile.uuidString
            pref.isOpenVpnProfileAdd = true
            // Starting the profile happens back on Main, as in every other path that starts it.
            withContext(Dispatchers.Main) {
                startProfileByUuid()
            }
        }
    }

    /**
     * Puts the credentials, server and allowed apps into the stored profile and starts it; with no
     * stored profile, one is made first.
     */
    private fun startProfileByUuid() {
        val ctx = appContext ?: return
        val uuid = PreferenceManager(ctx).openVPNUuid
        // The credentials are written before the profile is read, so the profile read below
        // carries them.
        OpenVPNHelper.setUsernamePassword(ctx, uuid)
        val profile = ProfileManager.get(ctx, uuid)
        if (profile == null) {
            // addProfileAndStart saves a profile and calls back here, where the new UUID is found.
            addProfileAndStart()
            return
        }
        try {
            VPNLaunchHelper.startOpenVpn(profile, ctx)
        } catch (e: Exception) {
            Log.e(TAG, "start: ${e.message}")
            // Launch failures reach the screen through connectVPNException and end the attempt.
            callback?.connectVPNException()
        }
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        // A null state or message is passed on as an empty string.
        callback?.newStatus(state ?: "", logmessage ?: "")
    }

    override fun setConnectedVPN(uuid: String?) {
    }

    companion object {
        private const val TAG = "ConnectVPNHelper"
        private const val PROFILE_NAME = "FentaLia"
        const val START_PROFILE_EMBEDDED = 2
        const val START_PROFILE_BYUUID = 3
        const val ICS_OPENVPN_PERMISSION = 7
        const val PROFILE_ADD_NEW = 8
        const val PROFILE_ADD_NEW_EDIT = 9
    }
}
