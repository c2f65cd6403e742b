// Replacement of the app's back-end server, for runs and tests on this machine: its state
// (accounts, slots, devices, guests, server keys), password hashing, key generation and the
// optional JSON state file.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Model {
    private Model() {}

    static final SecureRandom RND = new SecureRandom();
    /** Compact, for HTTP answers. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Indented, for the state file. */
    static final Gson FILE_GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    static final class State {
        Map<String, Account> accounts = new TreeMap<>();
        Map<String, Guest> guests = new TreeMap<>();
        List<Ticket> tickets = new ArrayList<>();
        long nextClientId = 1;
        int nextTunnel = 2;
        Keys keys;
    }

    static final class Keys {
        String wgPublic, awgPublic, caPem, tlsAuth;
        int awgJc, awgS1, awgS2;
        long[] awgH;

        static Keys generate() {
            Keys k = new Keys();
            k.wgPublic = Catalog.newX25519Public();
            k.awgPublic = Catalog.newX25519Public();
            k.caPem = Catalog.newCaPem();
            k.tlsAuth = Catalog.newTlsAuth(RND);
            k.awgJc = 3 + RND.nextInt(8);
            k.awgS1 = 15 + RND.nextInt(100);
            k.awgS2 = 15 + RND.nextInt(100);
            k.awgH = new long[4];
            for (int i = 0; i < 4; i++) k.awgH[i] = 5 + (RND.nextLong() & 0x7FFFFFFFL) % 2_000_000_000L;
            return k;
        }
    }

    static final class Account {
        long clientId;
        String email, firstname, lastname, country, passwordHash;
        boolean emailVerified;
        String packageName = "", status = "", nextDueDate = "";
        boolean cancelAtPeriodEnd;
        int inAppAndroid;
        List<Slot> slots = new ArrayList<>();
        List<String> tokens = new ArrayList<>();
        Map<String, Device> devices = new LinkedHashMap<>();
        long usageBytes;
        int selectedPort;
        String verifyToken = "", resetToken = "";
        List<String> outbox = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    static final class Slot {
        int port;
        String ipType = "", kind = "";
        String country = "", countryName = "", region = "", regionName = "", isp = "", ispName = "", ti = "", tiName = "";
        /** The city and ISP a "random" region / ISP resolved to when the IP was allocated. */
        String cityKey = "", ispKey = "";
        String exitIp = "";
        String vpnusername, vpnpassword, wgprivatekey, wgipv4, wgipv6, awgipv4, awgipv6;
        String dnsserver1 = "0", dnsserver2 = "", dnstunnel = "1";
        Map<String, Integer> updatesLeft = new LinkedHashMap<>();
    }

    static final class Device {
        String deviceId, token = "", type = "";
        long lastSeen;
    }

    static final class Guest {
        String deviceId, username, password, periodStart;
        long usageBytes;
    }

    static final class Order {
        String purchaseToken, status;
        long time;
    }

    static final class Ticket {
        long id;
        String email, subject, message;
    }

    // ---- helpers ----------------------------------------------------------------------------

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** A WireGuard private key: 32 random bytes, clamped for X25519, base64. */
    static String wgPrivateKey() {
        byte[] b = new byte[32];
        RND.nextBytes(b);
        b[0] &= (byte) 248;
        b[31] &= 127;
        b[31] |= 64;
        return Base64.getEncoder().encodeToString(b);
    }

    static String password(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(RND.nextInt(chars.length())));
        return sb.toString();
    }

    static String hashPassword(String pw) {
        byte[] salt = new byte[16];
        RND.nextBytes(salt);
        return "pbkdf2$10000$" + HexFormat.of().formatHex(salt) + "$" + HexFormat.of().formatHex(pbkdf2(pw, salt, 10000));
    }

    static boolean checkPassword(String pw, String stored) {
        if (pw == null || stored == null) return false;
        String[] p = stored.split("\\$");
        if (p.length != 4) return false;
        byte[] want = HexFormat.of().parseHex(p[3]);
        return MessageDigest.isEqual(want, pbkdf2(pw, HexFormat.of().parseHex(p[2]), Integer.parseInt(p[1])));
    }

    private static byte[] pbkdf2(String pw, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pw.toCharArray(), salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static State load(Path file) throws IOException {
        if (file == null || !Files.exists(file)) return new State();
        State s = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), State.class);
        return s == null ? new State() : s;
    }

    static void save(State s, Path file) throws IOException {
        if (file == null) return;
        Path abs = file.toAbsolutePath();
        if (abs.getParent() != null) Files.createDirectories(abs.getParent());
        Path tmp = abs.resolveSibling(abs.getFileName() + ".tmp");
        Files.writeString(tmp, FILE_GSON.toJson(s), StandardCharsets.UTF_8);
        Files.move(tmp, abs, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
