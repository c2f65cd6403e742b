/*
 * Reacts to broadcasts such as boot and shutdown by restarting VPN-related services and restoring
 * or saving tunnel state. onReceive first stores a PreferenceManager and the context in fields,
 * and the three actionOn helpers read that context. It then starts NDKService for the "Free VPN"
 * package name or guest mode. Next it branches on the saved protocol. OpenVPN starts
 * BootOpenVPNService after boot, while WireGuard and Amnezia WG start ServerPingService and, in a
 * coroutine, restore tunnel state on boot or save it on shutdown. Every step catches and prints
 * its own exceptions, so one failure does not stop the later steps.
 */
package com.fentalia.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.fentalia.Application
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.service.BootOpenVPNService
import com.fentalia.service.NDKService
import com.fentalia.service.ServerPingService
import com.fentalia.util.CrashlyticsHelper.CrashlyticsHelperObject
import com.fentalia.vpn.utilvpn.getApplicationScope
import com.wireguard.android.backend.GoBackend as WgGoBackend
import kotlinx.coroutines.launch
import org.amnezia.awg.backend.GoBackend

class BootShutdownReceiver : BroadcastReceiver() {
    /**
     * Set by onReceive before any helper runs; each actionOn helper skips starting its service
     * while this is null.
     */
    @JvmField
    var context: Context? = null
    /**
     * Runs two independent try blocks in order, so a failure in the guest/free step still lets the
     * protocol handling run.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Assigns the lateinit pref field first, because every later step and both coroutines read
        // it.
        pref = PreferenceManager(context)
        // Read once here and captured by the coroutines below, so they see the value present when
        // the broadcast arrived.
        val rebootOn = pref.isRebootOn

        // Must be stored before any actionOn helper is called, because they read the field, not
        // the parameter.
        this.context = context
        try {
            if (pref.packageName == "Free VPN" || pref.isGuestMode) {
                // Clears the websocket flag before NDKService is started, so the service starts
                // from a disconnected state.
                PreferenceManager(context).isWebSocketConnected = false
                CrashlyticsHelperObject.setCallingFromKey("##BootShutdownReceiver## onReceive")
                actionOnNDKService(Actions.START)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val currentVpnProtocol = pref.currentVpnProtocol
            // TCP and UDP OpenVPN are handled alike; for OpenVPN only boot completion matters and
            // nothing is saved on shutdown.
            if ((currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value || currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value)) {
                Log.d("BootShutdownReceiver", "onReceive: currentVpnProtocol $currentVpnProtocol")

                // Restarts OpenVPN only when the reboot option is on and the last known state was
                // connected; other actions do nothing.
                if (Intent.ACTION_BOOT_COMPLETED == intent.action && rebootOn) {
                    if (pref.isOpenVPNConnected) {
                        actionOnOpenVPNService(Actions.START)
                    }
                }

            } else if (currentVpnProtocol == VPNProtocol.WIREGUARD.value) {

                Log.d("BootShutdownReceiver", "onReceive: currentVpnProtocol 1$currentVpnProtocol")
                val wireGuardConnected = pref.isWireGuardConnected
                Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected 1$wireGuardConnected")
                // Starts ServerPingService when WireGuard was connected at last record, whether or
                // not the reboot option is on.
                if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                    if (pref.isWireGuardConnected) {
                        Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected $wireGuardConnected")
                        CrashlyticsHelperObject.setCallingFromKey("##BootShutdownReceiver## ACTION_BOOT_COMPLETED")
                        actionOnService(Actions.START)
                    }
                }

                // The tunnel work runs in a coroutine from getApplicationScope rather than inline
                // in onReceive.
                getApplicationScope(this).launch {
                    val manager = Application.tunnelManager
                    val backend = Application.getBackend()
                    // WireGuard state is handled only with a GoBackend, the backend the app uses.
                    if (backend !is WgGoBackend) return@launch
                    // With no action, state is restored with false only if the reboot option is
                    // on; that intent then matches neither branch below.
                    val action = intent.action
                    if (action == null) {
                        if (!rebootOn) return@launch
                        manager.restoreState(false)
                    }
                    Log.d("BootShutdownReceiver", "onReceive: WIREGUARD action $action")
                    // Both boot completion and reboot restore state, and shutdown saves it
                    // whatever the reboot option is.
                    if (Intent.ACTION_BOOT_COMPLETED == action || Intent.ACTION_REBOOT == action) {
                        val wireGuardConnected = pref.isWireGuardConnected
                        Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected ACTION_BOOT_COMPLETED isWireGuardConnected$wireGuardConnected")
                        // With the reboot option off, a boot restores nothing and does not start
                        // the service from this coroutine.
                        if (!rebootOn) return@launch
                        Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected restore $rebootOn")
                        manager.restoreState(true)
                        if (pref.isWireGuardConnected) {
                            val wireGuardConnected = pref.isWireGuardConnected
                            Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected $wireGuardConnected")
                            manager.restoreState(true)
                            CrashlyticsHelperObject.setCallingFromKey("##BootShutdownReceiver## ACTION_BOOT_COMPLETED")
                            actionOnService(Actions.START)
                        }
                    } else if (Intent.ACTION_SHUTDOWN == action) manager.saveState()
                }
            } else if (currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {

                Log.d("BootShutdownReceiver", "onReceive: currentVpnProtocol $currentVpnProtocol")

                // Same boot step as WireGuard, but gated by the saved Amnezia WG connection flag.
                if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                    if (pref.isAwgConnected) {
                        val wireGuardConnected = pref.isWireGuardConnected
                        Log.d("BootShutdownReceiver", "onReceive: isWireGuardConnected $wireGuardConnected")
                        CrashlyticsHelperObject.setCallingFromKey("##BootShutdownReceiver## ACTION_BOOT_COMPLETED")
                        actionOnService(Actions.START)
                    }
                }

                // Mirrors the WireGuard coroutine with the Amnezia WG manager and backend, except
                // that only boot completion, not reboot, triggers a restore.
                getApplicationScope(this).launch {
                    val manager = Application.tunnelManagerAWG
                    val backend = Application.getBackendAWG()
                    // Only the Amnezia GoBackend is handled; any other backend type leaves the
                    // coroutine without touching state.
                    if (backend !is GoBackend) return@launch
                    val action = intent.action
                    if (action == null) {
                        if (!rebootOn) return@launch
                        manager.restoreState(false)
                    }

                    if (Intent.ACTION_BOOT_COMPLETED == action) {
                        if (!rebootOn) return@launch
                        manager.restoreState(true)
                        if (pref.isAwgConnected) {
                            CrashlyticsHelperObject.setCallingFromKey("##BootShutdownReceiver## ACTION_BOOT_COMPLETED")
                            actionOnService(Actions.START)
                        }
                    } else if (Intent.ACTION_SHUTDOWN == action) manager.saveState()
                }
            }
        } catch (e: Exception) {
            // Failures inside the launched coroutines do not reach this catch, because launch does
            // not rethrow into the caller.
            e.printStackTrace()
        }
    }

    /**
     * Records the target service and action as crash keys, then starts NDKService with an intent
     * whose action is the enum's name.
     */
    fun actionOnNDKService(actions: Actions) {
        try {
            CrashlyticsHelperObject.setServiceKey(NDKService::class.java.simpleName)
            CrashlyticsHelperObject.setStatusKey(actions.name )
            if (context != null) {
                val intent = Intent(context, NDKService::class.java)
                intent.action = actions.name
                // On Android O and later, a foreground start is used, so the started service is
                // expected to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CrashlyticsHelperObject.setMessageKey("##BootShutdownReceiver## startForegroundService")
                    try {
                        context!!.startForegroundService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    CrashlyticsHelperObject.setMessageKey("##BootShutdownReceiver## startService")
                    try {
                        context!!.startService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Starts BootOpenVPNService with startService on every Android version, unlike the other two
     * helpers.
     */
    fun actionOnOpenVPNService(actions: Actions) {
        try {
            CrashlyticsHelperObject.setServiceKey(BootOpenVPNService::class.java.simpleName)
            CrashlyticsHelperObject.setStatusKey(actions.name)
            if (context != null) {
                val intent = Intent(context, BootOpenVPNService::class.java)
                intent.action = actions.name
                try {
                    context!!.startService(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as actionOnNDKService but targets ServerPingService; it is called from both
     * WireGuard and Amnezia WG paths.
     */
    fun actionOnService(actions: Actions) {
        try {
            CrashlyticsHelperObject.setServiceKey(ServerPingService::class.java.simpleName)
            CrashlyticsHelperObject.setStatusKey(actions.name)
            if (context != null) {
                val intent = Intent(context, ServerPingService::class.java)
                intent.action = actions.name
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        CrashlyticsHelperObject.setMessageKey("##BootShutdownReceiver## startForegroundService")
                        context!!.startForegroundService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        CrashlyticsHelperObject.setMessageKey("##BootShutdownReceiver## startService")
                        context!!.startService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared lateinit, so reading it before onReceive has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pref: PreferenceManager
}
