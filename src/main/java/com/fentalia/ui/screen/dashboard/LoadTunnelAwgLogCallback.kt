/*
 * Writes each CharSequence message it receives to the info log under the fragment's TAG.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.util.Log

internal class LoadTunnelAwgLogCallback(private val fragment: ManageSlotFragment) : Function1<CharSequence, Unit> {
    override fun invoke(message: CharSequence) {
        Log.i(fragment.TAG, "loadTunnelAWG 1 importTunnel it $message")
    }
}
