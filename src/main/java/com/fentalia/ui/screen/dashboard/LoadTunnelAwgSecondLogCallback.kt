/*
 * Logs each importer message at info level under the fragment's TAG, with its own fixed prefix.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.util.Log

internal class LoadTunnelAwgSecondLogCallback(private val fragment: ManageSlotFragment) : Function1<CharSequence, Unit> {
    override fun invoke(message: CharSequence) {
        Log.i(fragment.TAG, "loadTunnelAWG importTunnel 2 it $message")
    }
}
