// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): the
// userspace backend. It loads no native code and opens no interface: each tunnel's state is kept in
// memory. Like the device backend it runs one tunnel at a time (bringing one up takes the other
// down) and refuses to go up while the user has not allowed the app's VPN.
package com.wireguard.android.backend;

import android.content.Context;

public final class GoBackend extends InMemoryBackend {
    private final Context context;

    public GoBackend(Context context) {
        super(true);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    void checkCanGoUp() {
        // The library throws BackendException with reason VPN_NOT_AUTHORIZED instead.
        if (android.net.VpnService.prepare(context) != null)
            throw new IllegalStateException("VPN permission not granted");
    }

    @Override
    public String getVersion() {
        // Fixed; the library returns the native wireguard-go version.
        return "stand-in";
    }

    /** The VpnService the backend runs under; declared in the manifest with BIND_VPN_SERVICE. */
    public static class VpnService extends android.net.VpnService {
    }
}
