// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): thrown when
// a wg-quick config text cannot be read as a tunnel config.
package org.amnezia.awg.config;

public class BadConfigException extends Exception {
    /**
     * Holds only a message here, unlike the library's exception, which carries the section,
     * location and reason of the fault as separate values.
     */
    public BadConfigException(String message) {
        super(message);
    }
}
