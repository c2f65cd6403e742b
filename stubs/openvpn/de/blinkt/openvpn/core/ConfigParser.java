// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): reads an .ovpn client config
// into a VpnProfile. parseConfig splits the text into options (comments, inline <tag> blocks and
// quoting handled); convertProfile takes the server from the first "remote" and the "proto",
// "port" and "dev" options, and keeps the whole text in the profile.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;

/**
 * Turns only remote, port, rport, proto and dev into profile fields; ics-openvpn's parser also
 * maps certificates, keys, routes and many other options into the profile.
 */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<List<String>> options = new ArrayList<>();
    private String configText = "";

    /** Reads the config; throws on an empty text, a line that is no option, or an unclosed inline block. */
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        StringBuilder text = new StringBuilder();
        options.clear();
        String openTag = null;
        String raw;
        int lineNo = 0;
        while ((raw = in.readLine()) != null) {
            lineNo++;
            text.append(raw).append('\n');
            String line = raw.trim();
            if (openTag != null) {
                if (line.equals("</" + openTag + ">")) openTag = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                openTag = line.substring(1, line.length() - 1);
                if (!openTag.matches("[a-z][a-z0-9-]*"))
                    throw new ConfigParseError("Line " + lineNo + ": not an inline block: " + line);
                continue;
            }
            List<String> words = split(line, lineNo);
            if (!words.get(0).matches("[a-z][a-z0-9-]*"))
                throw new ConfigParseError("Line " + lineNo + ": not an OpenVPN option: " + line);
            options.add(words);
        }
        if (openTag != null) throw new ConfigParseError("Inline block <" + openTag + "> is not closed");
        if (options.isEmpty()) throw new ConfigParseError("The config holds no options");
        configText = text.toString();
    }

    /** Builds the profile, named after its server; throws when no usable "remote" is given. */
    public VpnProfile convertProfile() throws ConfigParseError {
        String host = null;
        String remotePort = null;
        String remoteProto = null;
        String port = null;
        String proto = null;
        String dev = null;
        for (List<String> option : options) {
            String name = option.get(0);
            // Only the first remote counts; ics-openvpn keeps every remote as a connection of the
            // profile.
            if (name.equals("remote") && host == null) {
                if (option.size() < 2) throw new ConfigParseError("\"remote\" has no host");
                host = option.get(1);
                if (option.size() > 2) remotePort = checkPort(option.get(2));
                if (option.size() > 3) remoteProto = checkProto(option.get(3));
            } else if (name.equals("port") || name.equals("rport")) {
                if (option.size() < 2) throw new ConfigParseError("\"" + name + "\" has no value");
                port = checkPort(option.get(1));
            } else if (name.equals("proto")) {
                if (option.size() < 2) throw new ConfigParseError("\"proto\" has no value");
                proto = checkProto(option.get(1));
            } else if (name.equals("dev")) {
                if (option.size() < 2) throw new ConfigParseError("\"dev\" has no value");
                dev = option.get(1);
            }
        }
        if (host == null) throw new ConfigParseError("The config has no \"remote\" server");
        // Named after the host; ics-openvpn gives a converted profile a fixed default name.
        VpnProfile profile = new VpnProfile(host);
        profile.mServerName = host;
        if (remotePort != null) profile.mServerPort = remotePort;
        else if (port != null) profile.mServerPort = port;
        String useProto = remoteProto != null ? remoteProto : proto;
        if (useProto != null) profile.mUseUdp = useProto.startsWith("udp");
        profile.mDevType = dev;
        profile.mConfigText = configText;
        return profile;
    }

    private static String checkPort(String value) throws ConfigParseError {
        try {
            int n = Integer.parseInt(value);
            if (n >= 1 && n <= 65535) return value;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ConfigParseError("Not a port: " + value);
    }

    private static String checkProto(String value) throws ConfigParseError {
        String v = value.toLowerCase(Locale.ROOT);
        if (v.matches("(udp|tcp)[46]?(-client)?")) return v;
        throw new ConfigParseError("Not a protocol: " + value);
    }

    /** Splits an option line into words; double quotes group words, a backslash escapes. */
    private static List<String> split(String line, int lineNo) throws ConfigParseError {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                if (word == null) word = new StringBuilder();
                word.append(line.charAt(++i));
            } else if (c == '"') {
                if (word == null) word = new StringBuilder();
                quoted = !quoted;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (word != null) words.add(word.toString());
                word = null;
            } else if (!quoted && (c == '#' || c == ';') && word == null) {
                break;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (quoted) throw new ConfigParseError("Line " + lineNo + ": unclosed quote");
        if (word != null) words.add(word.toString());
        return words;
    }
}
