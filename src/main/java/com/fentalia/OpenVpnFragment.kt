/*
 * Creates a ConnectVPNHelper when the view exists, binds it to the OpenVPN service and drops it
 * with the view, so the helper and the status text live only as long as the view. The helper
 * reports through mConnectVPNCallback, which records connect and disconnect in PreferenceManager
 * and shows each state as text. Intents the helper starts come back through onActivityResult,
 * which passes them on to it.
 */
package com.fentalia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.helper.ConnectVPNCallback
import com.fentalia.util.helper.ConnectVPNHelper

/**
 * OpenVPN screen of openVpn7Activity (layout fragment_open_vpn): the connection state, a button
 * that starts OpenVPN (making the profile first when none is stored) and one that stops it. The
 * work is ConnectVPNHelper's.
 */
class OpenVpnFragment : Fragment() {

    private var connectVPNHelper: ConnectVPNHelper? = null
    private var tvStatus: TextView? = null

    private val mConnectVPNCallback = object : ConnectVPNCallback {
        override fun openVPNEmptyError() {
            showStatus("No OpenVPN configuration")
        }

        override fun openVPNException() {
            showStatus("OpenVPN error")
        }

        override fun newStatus(status: String, message: String) {
            // A report can arrive while the fragment has no context; it is then dropped, so
            // neither the stored flag nor the text changes.
            val context = context ?: return
            val pref = PreferenceManager(context)
            // Only CONNECTED and NOPROCESS move the stored flag; any other state leaves it as it
            // was and is shown by its raw name.
            when (status) {
                "CONNECTED" -> pref.isOpenVPNConnected = true
                "NOPROCESS" -> pref.isOpenVPNConnected = false
            }
            showStatus(
                when (status) {
                    "CONNECTED" -> getString(R.string.vpn_connected)
                    "NOPROCESS" -> getString(R.string.vpn_disconnected)
                    else -> status
                }
            )
        }

        override fun prepareProfileError() {
            showStatus("The OpenVPN configuration could not be read")
        }

        override fun connectVPNException() {
            showStatus("OpenVPN could not be started")
        }

        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult with the same requestCode.
        override fun callStartActivityForResult(vpnIntent: Intent, requestCode: Int) {
            @Suppress("DEPRECATION")
            startActivityForResult(vpnIntent, requestCode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_open_vpn, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvStatus = view.findViewById(R.id.status)
        connectVPNHelper = ConnectVPNHelper(context, lifecycleScope).setResultCallback(mConnectVPNCallback)
        connectVPNHelper?.bindOpenVPNConnectionService()

        view.findViewById<Button>(R.id.btnConnect)?.setOnClickListener {
            // Until a profile is stored, the button makes one (PROFILE_ADD_NEW) instead of
            // connecting.
            if (PreferenceManager(it.context).isOpenVpnProfileAdd) {
                connectVPNHelper?.startOpenVPN()
            } else {
                connectVPNHelper?.prepareStartProfile(ConnectVPNHelper.PROFILE_ADD_NEW)
            }
        }
        view.findViewById<Button>(R.id.btnDisConnect)?.setOnClickListener {
            connectVPNHelper?.disconnect()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // After this a late report finds tvStatus null and changes nothing on screen.
        connectVPNHelper?.unregisterOnDetach()
        connectVPNHelper = null
        tvStatus = null
        super.onDestroyView()
    }

    /**
     * State reports can come from any thread; the text is set on the main thread.
     */
    private fun showStatus(text: String) {
        // activity is null once the fragment is detached, and then nothing is shown.
        activity?.runOnUiThread { tvStatus?.text = text }
    }
}
