// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): a tunnel as
// the backend sees it, a name plus a state callback.
package com.wireguard.android.backend;

public interface Tunnel {
    /** The tunnel's name, unique among the tunnels of one backend. */
    String getName();

    /** Called by the backend after it has changed this tunnel's state. */
    void onStateChange(State newState);

    enum State {
        DOWN,
        TOGGLE,
        UP;

        /** UP for true, DOWN for false. */
        public static State of(boolean running) {
            return running ? UP : DOWN;
        }
    }
}
