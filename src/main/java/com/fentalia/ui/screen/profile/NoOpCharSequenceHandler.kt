/*
 * CharSequence callback that ignores its argument; TunnelDnsLoadCoroutine passes it to the
 * importer.
 */
package com.fentalia.ui.screen.profile

object NoOpCharSequenceHandler : (CharSequence) -> Unit {
    override fun invoke(ignored: CharSequence) {
        // no-op
    }
}
