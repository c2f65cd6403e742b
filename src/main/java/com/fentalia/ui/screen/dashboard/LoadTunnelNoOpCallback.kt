/*
 * Discards every message passed to it; one stateless shared instance.
 */
package com.fentalia.ui.screen.dashboard

internal object LoadTunnelNoOpCallback : Function1<CharSequence, Unit> {
    override fun invoke(message: CharSequence) {
    }
}
