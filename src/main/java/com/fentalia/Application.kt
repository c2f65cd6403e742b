/*
 * Builds the process-wide tunnel objects once, when the process starts: the two Go backends first,
 * then the two tunnel managers on top of them, then the shutdown receiver. The companion keeps
 * them as singletons that other code reads through the properties and the static getters. All of
 * them are lateinit, so a read before onCreate has run throws.
 */
package com.fentalia

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.fentalia.vpn.BootShutdownReceiver
import com.fentalia.vpn.modulevpm.TunnelManager
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application: it holds the WireGuard and AmneziaWG backends and tunnel managers, and a
 * coroutine scope for work that outlives a screen.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // Each manager is given its backend, so the backends must be set first.
        backend = GoBackend(this)
        backendAWG = org.amnezia.awg.backend.GoBackend(this)
        tunnelManager = TunnelManager(this, backend)
        tunnelManagerAWG = com.fentalia.amnezia.model.TunnelManager(this, backendAWG)
        // From Android 9 the shutdown broadcast reaches only receivers registered at run time, not
        // the manifest's BootShutdownReceiver; this one saves the tunnels' state then.
        ContextCompat.registerReceiver(this, BootShutdownReceiver(), IntentFilter(Intent.ACTION_SHUTDOWN), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    companion object {
        /**
         * SupervisorJob lets one failed coroutine fail alone instead of cancelling the others;
         * Main.immediate runs at once when already on the main thread.
         */
        @JvmField
        val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        private lateinit var backend: Backend
        private lateinit var backendAWG: org.amnezia.awg.backend.Backend

        /**
         * The getter gets its own JVM name because getTunnelManager below has the same signature.
         */
        @get:JvmName("tunnelManagerInstance")
        lateinit var tunnelManager: TunnelManager

        lateinit var tunnelManagerAWG: com.fentalia.amnezia.model.TunnelManager

        @JvmStatic
        fun getTunnelManager(): TunnelManager = tunnelManager

        @JvmStatic
        fun getBackend(): Backend = backend

        @JvmStatic
        fun getBackendAWG(): org.amnezia.awg.backend.Backend = backendAWG
    }
}
