// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): checks and
// splitting shared by the [Interface] and [Peer] readers.
package com.wireguard.config;

import java.util.List;

final class Attributes {
    private Attributes() {
    }

    /** A single value must not be empty. */
    static String single(String key, String value, int line) throws BadConfigException {
        if (value.isEmpty()) throw new BadConfigException("Line " + line + ": " + key + " has no value");
        return value;
    }

    /** A whole number within [min, max], kept as its text. */
    static String number(String key, String value, long min, long max, int line) throws BadConfigException {
        single(key, value, line);
        long n;
        try {
            n = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new BadConfigException("Line " + line + ": " + key + " is not a number: " + value);
        }
        if (n < min || n > max)
            throw new BadConfigException("Line " + line + ": " + key + " out of range " + min + ".." + max + ": " + value);
        return value;
    }

    /** A comma-separated list, its items trimmed and empty items dropped, appended to the list. */
    static void addList(List<String> list, String key, String value, int line) throws BadConfigException {
        int before = list.size();
        // Items are not parsed: the library rejects Address, DNS and AllowedIPs items it cannot
        // read as addresses or networks, while any text passes here.
        for (String item : value.split(",")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) list.add(trimmed);
        }
        if (list.size() == before) throw new BadConfigException("Line " + line + ": " + key + " has no value");
    }

    /** host:port or [ipv6]:port, with a port of 1..65535. */
    static String endpoint(String value, int line) throws BadConfigException {
        single("Endpoint", value, line);
        String host;
        String port;
        if (value.startsWith("[")) {
            int close = value.indexOf(']');
            if (close < 0 || close + 1 >= value.length() || value.charAt(close + 1) != ':')
                throw new BadConfigException("Line " + line + ": Endpoint is not [host]:port: " + value);
            host = value.substring(1, close);
            port = value.substring(close + 2);
        } else {
            int colon = value.lastIndexOf(':');
            if (colon < 0) throw new BadConfigException("Line " + line + ": Endpoint has no port: " + value);
            host = value.substring(0, colon);
            port = value.substring(colon + 1);
        }
        if (host.trim().isEmpty()) throw new BadConfigException("Line " + line + ": Endpoint has no host: " + value);
        number("Endpoint port", port, 1, 65535, line);
        return value;
    }

    static String join(List<String> items) {
        return String.join(", ", items);
    }
}
