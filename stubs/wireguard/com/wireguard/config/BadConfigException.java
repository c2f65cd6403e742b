// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): thrown when
// a wg-quick config text cannot be read as a tunnel config.
package com.wireguard.config;

public class BadConfigException extends Exception {
    /**
     * Carries only a message; the library's exception is built from a section, a location and a
     * reason.
     */
    public BadConfigException(String message) {
        super(message);
    }
}
