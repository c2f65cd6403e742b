/*
 * Holds two independent tunnel selections, one for WireGuard and one for AmneziaWG, and passes
 * each change to the listeners registered for that kind. Setting either property to the value it
 * already holds does nothing. Otherwise the field is updated before anyone is told, so a listener
 * that reads the property back sees the new tunnel. Only the WireGuard selection also calls the
 * subclass hook, and it does so before its listeners.
 */
package com.fentalia.vpn.activityvpn

import androidx.appcompat.app.AppCompatActivity
import com.fentalia.vpn.modulevpm.ObservableTunnel

/**
 * An activity with a selected WireGuard and a selected AmneziaWG tunnel; its fragments are told
 * when either changes.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Listeners are called in the order they were added; one added twice is called twice, and
     * remove takes out only one of those entries.
     */
    private val listeners = ArrayList<OnSelectedTunnelChangedListener>()
    private val listenersAWG = ArrayList<OnSelectedTunnelChangedListenerAWG>()

    var selectedTunnel: ObservableTunnel? = null
        set(value) {
            val old = field
            // Comparison is by equals, so assigning the same tunnel again fires no callbacks;
            // assigning null over null fires none either.
            if (old == value) return
            field = value
            onSelectedTunnelChanged(old, value)
            listeners.forEach { it.onSelectedTunnelChanged(old, value) }
        }

    var selectedTunnelAWG: com.fentalia.amnezia.model.ObservableTunnel? = null
        set(value) {
            val old = field
            if (old == value) return
            field = value
            listenersAWG.forEach { it.onSelectedTunnelChangedAWG(old, value) }
        }

    fun addOnSelectedTunnelChangedListener(listener: OnSelectedTunnelChangedListener) {
        listeners.add(listener)
    }

    fun removeOnSelectedTunnelChangedListener(listener: OnSelectedTunnelChangedListener) {
        listeners.remove(listener)
    }

    fun addOnSelectedTunnelChangedListenerAWG(listener: OnSelectedTunnelChangedListenerAWG) {
        listenersAWG.add(listener)
    }

    fun removeOnSelectedTunnelChangedListenerAWG(listener: OnSelectedTunnelChangedListenerAWG) {
        listenersAWG.remove(listener)
    }

    protected abstract fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?)

    interface OnSelectedTunnelChangedListener {
        fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?)
    }

    interface OnSelectedTunnelChangedListenerAWG {
        fun onSelectedTunnelChangedAWG(
            oldTunnel: com.fentalia.amnezia.model.ObservableTunnel?,
            newTunnel: com.fentalia.amnezia.model.ObservableTunnel?
        )
    }
}
