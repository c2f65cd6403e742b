// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): the
// kernel (wg-quick, root) backend. It runs no command: each tunnel's state is kept in memory, and
// several tunnels may be up at once.
package com.wireguard.android.backend;

public final class WgQuickBackend extends InMemoryBackend {
    public WgQuickBackend() {
        super(false);
    }

    @Override
    public String getVersion() {
        // A fixed string; the library's backend reports the version of the loaded kernel module.
        return "stand-in";
    }
}
