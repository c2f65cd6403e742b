/*
 * Ignores every message; a stateless singleton used by LoadTunnelSecondImportAction.
 */
package com.fentalia.ui.screen.dashboard

internal object LoadTunnelSecondNoOpCallback : Function1<CharSequence, Unit> {
    override fun invoke(message: CharSequence) {
    }
}
