/*
 * Turns tunnels on and off for two VPN backends, a WireGuard one and an AmneziaWG one, through two
 * matching sets of methods. When the backend is a GoBackend, a state change first asks the system
 * for VPN permission. If a permission screen is needed, the tunnel and the wanted state are parked
 * in pending fields, and the matching result launcher resumes the change. The change runs in a
 * coroutine, reports the tunnel's resulting state to the subclass's response methods, and shows
 * any failure in a Snackbar or a Toast. While attached, the fragment listens for selected-tunnel
 * changes.
 */
package com.fentalia.vpn.fragmentvpn

import android.content.Context
import android.net.VpnService
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.vpn.activityvpn.BaseActivity
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.fentalia.vpn.utilvpn.ErrorMessages
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment(), BaseActivity.OnSelectedTunnelChangedListener, BaseActivity.OnSelectedTunnelChangedListenerAWG {


    /**
     * Set just before the permission screen is launched and cleared by the launcher's callback;
     * the change resumes only if both fields are non-null.
     */
    var pendingTunnelUp: Boolean? = null
    var pendingTunnel: ObservableTunnel? = null

    var pendingTunnelUpAWG: Boolean? = null
    var pendingTunnelAWG: com.fentalia.amnezia.model.ObservableTunnel? = null

    /**
     * registerForActivityResult must run before the fragment is created, which is why the launcher
     * is a property initializer; the callback does not look at the result code.
     */
    @Suppress("DEPRECATION")
    val permissionActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val tunnel = pendingTunnel
        val up = pendingTunnelUp
        if (tunnel != null && up != null)
            setTunnelStateWithPermissionsResult(tunnel, up)
        // Cleared after every result, so a later result cannot replay an old request.
        pendingTunnel = null
        pendingTunnelUp = null
    }

    @Suppress("DEPRECATION")
    val permissionActivityResultLauncherAWG = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val tunnelAWG = pendingTunnelAWG
        val upAWG = pendingTunnelUpAWG
        if (tunnelAWG != null && upAWG != null)
            setTunnelStateWithPermissionsResultAWG(tunnelAWG, upAWG)
        pendingTunnelAWG = null
        pendingTunnelUpAWG = null
    }

    /**
     * Registration happens only when the host is a BaseActivity; any other host is skipped without
     * error.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? BaseActivity)?.addOnSelectedTunnelChangedListener(this)
        (activity as? BaseActivity)?.addOnSelectedTunnelChangedListenerAWG(this)
    }

    /**
     * Listeners are removed before super.onDetach, while the activity reference is still
     * available.
     */
    override fun onDetach() {
        (activity as? BaseActivity)?.removeOnSelectedTunnelChangedListener(this)
        (activity as? BaseActivity)?.removeOnSelectedTunnelChangedListenerAWG(this)
        super.onDetach()
    }

    /**
     * VpnService.prepare returns null when permission is already held, so the change goes straight
     * on; any other backend skips the check. The try only covers starting the coroutine, not the
     * code inside it.
     */
    fun setTunnelState(tunnel: ObservableTunnel, checked: Boolean) {
        try {
            val activity = activity ?: return
            activity.lifecycleScope.launch {
                Log.i("WIRE_GUARD -BF-", "setTunnelState() 1 tunnel.name: ${tunnel}")
                val backend = Application.getBackend()
                if (backend is GoBackend) {
                    val intent = VpnService.prepare(activity)
                    if (intent != null) {
                        pendingTunnel = tunnel
                        pendingTunnelUp = checked
                        permissionActivityResultLauncher.launch(intent)
                        return@launch
                    }
                }
                setTunnelStateWithPermissionsResult(tunnel, checked)
            }
        } catch (e: Exception) {
            Log.i("WIRE_GUARD -BF-", "setTunnelState() e: ${e.message}")
        }
    }

    /**
     * Runs on the fragment's own lifecycleScope, so it is cancelled when the fragment is
     * destroyed, unlike state changes, which run on the activity's scope.
     */
    @Suppress("WeakerAccess")
    fun setTunnelConfig(tunnel: ObservableTunnel, config: Config) {
        lifecycleScope.launch {
            try {
                tunnel.setTunnelConfigAsync(tunnel, config)
            } catch (e: Throwable) {
                Log.i("WIRE_GUARD -BF-", "setTunnelConfig() e: ${ErrorMessages[e]}")
            }
        }
    }

    /**
     * Called directly when no permission screen is needed, or from the launcher callback after
     * one.
     */
    fun setTunnelStateWithPermissionsResult(
        tunnel: ObservableTunnel,
        checked: Boolean
    ) {
        val activity = activity ?: return
        activity.lifecycleScope.launch {
            try {
                tunnel.setStateAsync(Tunnel.State.of(checked))
                // response gets the state the tunnel holds after the attempt, on success and on
                // failure alike.
                response(tunnel.state)
            } catch (e: Throwable) {
                response(tunnel.state)
                val error = ErrorMessages[e]
                // For example, a failed request with checked = true formats error_up with the
                // error text, and checked = false formats error_down.
                val message = activity.getString(
                    if (checked) R.string.error_up else R.string.error_down,
                    error
                )
                Log.i("WIRE_GUARD -BF-", "setTunnelStateWithPermissionsResult Wireguard error: ${message}")
                // The view is null once the fragment's view is destroyed, so the message falls
                // back to a Toast on the activity.
                val view = view
                if (view != null)
                    Snackbar.make(
                        view,
                        message,
                        Snackbar.LENGTH_LONG
                    ).show()
                else
                    Toast.makeText(
                        activity,
                        message,
                        Toast.LENGTH_LONG
                    ).show()
            }


        }
    }

    /**********************************************************************************/
    fun setTunnelStateAWG(tunnel: com.fentalia.amnezia.model.ObservableTunnel, checked: Boolean) {
        // Follows the same flow as setTunnelState, but here the try wraps only prepare and launch.
        // If either throws, the error is logged and the change is attempted without a permission
        // prompt.
        val activity = activity ?: return
        activity.lifecycleScope.launch {
            Log.i("AWG -BF-", "setTunnelStateAWG() 1 tunnel.name: ${tunnel}")
            val backend = Application.getBackendAWG()
            if (backend is org.amnezia.awg.backend.GoBackend) {
                try {

                    val intent = VpnService.prepare(activity)
                    if (intent != null) {
                        Log.i("AWG -BF-", "setTunnelStateAWG() 3 intent:${intent}")
                        pendingTunnelAWG = tunnel
                        pendingTunnelUpAWG = checked
                        permissionActivityResultLauncherAWG.launch(intent)
                        return@launch
                    }
                } catch (e: Throwable) {
                    Log.e("AWG -BF-", "setTunnelStateAWG() e: ${e.message}")
                }
            }


            setTunnelStateWithPermissionsResultAWG(tunnel, checked)
        }

    }

    /**
     * AmneziaWG version of setTunnelConfig, with the same fragment-scoped cancellation.
     */
    @Suppress("WeakerAccess")
    fun setTunnelConfigAWG(
        tunnel: com.fentalia.amnezia.model.ObservableTunnel,
        config: org.amnezia.awg.config.Config
    ) {
        lifecycleScope.launch {
            try {
                tunnel.setTunnelConfigAsyncAWG(tunnel, config)
            } catch (e: Throwable) {
                Log.i("AWG -BF-", "setTunnelConfigAWG() e: ${ErrorMessages[e]}")
            }
        }
    }

    fun setTunnelStateWithPermissionsResultAWG(
        tunnel: com.fentalia.amnezia.model.ObservableTunnel,
        checked: Boolean
    ) {
        val activity = activity ?: return
        activity.lifecycleScope.launch {
            try {
                tunnel.setStateAsync(org.amnezia.awg.backend.Tunnel.State.of(checked))
                responseAWG(tunnel.state)
            } catch (e: Throwable) {
                responseAWG(tunnel.state)

                // Uses the AmneziaWG error formatter, since the exception types come from that
                // backend.
                val error = com.fentalia.amnezia.util.ErrorMessages[e]
                val message = activity.getString(
                    if (checked) R.string.error_up else R.string.error_down,
                    error
                )
                Log.e("AWG -BF-", "setTunnelStateWithPermissionsResultAWG AmneziaWg error: ${message}")
                view?.let {
                    Snackbar.make(
                        it,
                        message,
                        Snackbar.LENGTH_LONG
                    ).show()
                } ?: Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Subclasses update their UI here; both callbacks run on the main thread because
     * lifecycleScope uses the main dispatcher by default.
     */
    abstract fun response(state: Tunnel.State)
    abstract fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State)
}
