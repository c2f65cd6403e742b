// Replacement of the app's back-end server, for runs and tests on this machine: the fixed tables
// (IP types, locations, VPN hosts, products, DNS lists) and the config-file templates it serves.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {
    private Catalog() {}

    static final String FREE = "Free VPN";
    static final String DATACENTER = "Datacenter VPN";
    static final String BUSINESS = "Business Residential VPN";
    static final String PREMIUM = "Premium Residential VPN";
    static final List<String> PACKAGES = List.of(FREE, DATACENTER, BUSINESS, PREMIUM);

    /** Free plan and guests: monthly OpenVPN quota in MB. */
    static final int FREE_LIMIT_MB = 10240;

    /**
     * IP types. configKey = key in get_ip_configuration, appName = the ip_type the app stores
     * (TypeNameCountryArray.getIpName), quotaKey = key in remaining_ip_updates, display =
     * ipTypeDisplay.
     */
    enum Kind {
        SR("Static Residential IP", "Static Residential IP", "Static Residential", "Static Residential"),
        SD("Static Datacenter IP", "Static Datacenter IP", "Static Datacenter", "Static Datacenter"),
        RR("Rotating Residential IP", "Rotating IP", "Rotating Residential", "Rotating/Sticky"),
        MW("Mobile Wireless 4g IP", "Mobile Wireless IP", "Mobile Wireless 4G", "Mobile Wireless");

        final String configKey, appName, quotaKey, display;

        Kind(String configKey, String appName, String quotaKey, String display) {
            this.configKey = configKey;
            this.appName = appName;
            this.quotaKey = quotaKey;
            this.display = display;
        }

        /** Accepts any of the four spellings (any case); null when nothing matches. */
        static Kind parse(String s) {
            if (s == null) return null;
            String v = s.trim();
            for (Kind k : values())
                if (v.equalsIgnoreCase(k.configKey) || v.equalsIgnoreCase(k.appName)
                        || v.equalsIgnoreCase(k.quotaKey) || v.equalsIgnoreCase(k.display)
                        || v.equalsIgnoreCase(k.name())) return k;
            return null;
        }

        boolean usesTime() { return this == RR; }
    }

    /** The IP types each package may configure (same split as the app's get_ip_configuration parse). */
    static List<Kind> allowed(String pkg) {
        if (FREE.equals(pkg) || DATACENTER.equals(pkg)) return List.of(Kind.SD);
        if (BUSINESS.equals(pkg)) return List.of(Kind.SR, Kind.SD);
        if (PREMIUM.equals(pkg)) return List.of(Kind.SR, Kind.SD, Kind.RR, Kind.MW);
        return List.of();
    }

    /** IP updates per slot per billing period. */
    static int quota(String pkg, Kind k) {
        if (!allowed(pkg).contains(k)) return 0;
        switch (pkg) {
            case FREE: return 1;
            case DATACENTER: return 5;
            case BUSINESS: return 5;
            default: return k == Kind.RR ? 30 : 10;
        }
    }

    record City(String cc, String country, String name, String key, double lat, double lon) {}

    static final List<City> CITIES = List.of(
            new City("us", "United States", "New York", "nyc", 40.7128, -74.0060),
            new City("us", "United States", "Los Angeles", "lax", 34.0522, -118.2437),
            new City("us", "United States", "Dallas", "dfw", 32.7767, -96.7970),
            new City("ca", "Canada", "Toronto", "yyz", 43.6532, -79.3832),
            new City("gb", "United Kingdom", "London", "lon", 51.5074, -0.1278),
            new City("gb", "United Kingdom", "Manchester", "man", 53.4808, -2.2426),
            new City("de", "Germany", "Frankfurt", "fra", 50.1109, 8.6821),
            new City("de", "Germany", "Berlin", "ber", 52.5200, 13.4050),
            new City("nl", "Netherlands", "Amsterdam", "ams", 52.3676, 4.9041),
            new City("jp", "Japan", "Tokyo", "tyo", 35.6762, 139.6503));

    static final String RANDOM = "random";

    record Isp(String name, String key, int ipv6) {}

    static List<Isp> isps(Kind k) {
        switch (k) {
            case SD: return List.of(new Isp("Northbeam Hosting", "northbeam", 1), new Isp("Clearpath DC", "clearpath", 0));
            case SR: return List.of(new Isp("Random ISP", RANDOM, 0), new Isp("Metro Cable", "metrocable", 1), new Isp("HomeFiber", "homefiber", 0));
            case MW: return List.of(new Isp("Skyline Mobile", "skyline", 0), new Isp("Wavecell 4G", "wavecell", 1));
            default: return List.of();
        }
    }

    /** Rotation intervals of the rotating type: label → key. */
    static final Map<String, String> TIMES = new LinkedHashMap<>();
    static {
        TIMES.put("5 Minutes", "5m");
        TIMES.put("10 Minutes", "10m");
        TIMES.put("30 Minutes", "30m");
        TIMES.put("60 Minutes", "60m");
    }

    static List<String> countries(Kind k) {
        switch (k) {
            case SD: return List.of("us", "ca", "gb", "de", "nl", "jp");
            case SR: return List.of("us", "ca", "gb", "de");
            case RR: return List.of("us", "gb", "de");
            default: return List.of("us", "gb");
        }
    }

    static boolean hasRandomRegion(Kind k) { return k == Kind.SR || k == Kind.RR; }

    static List<City> cities(String cc) {
        List<City> out = new ArrayList<>();
        for (City c : CITIES) if (c.cc.equals(cc)) out.add(c);
        return out;
    }

    static City city(String cc, String key) {
        for (City c : CITIES) if (c.cc.equals(cc) && c.key.equals(key)) return c;
        return null;
    }

    static int cityIndex(City c) { return CITIES.indexOf(c); }

    static String countryName(String cc) {
        List<City> l = cities(cc);
        return l.isEmpty() ? "" : l.get(0).country;
    }

    static int countryId(String cc) {
        List<String> seen = new ArrayList<>();
        for (City c : CITIES) if (!seen.contains(c.cc)) seen.add(c.cc);
        return seen.indexOf(cc) + 1;
    }

    /** Resolver of a city, reached through the tunnel. */
    static String cityDns(City c) { return "10.64." + cityIndex(c) + ".53"; }

    static String ispDns(City c, int ispIndex) { return "10.65." + cityIndex(c) + "." + (ispIndex + 1); }

    /**
     * The /24 block (first three octets) that exit IPs of one location come from, inside
     * 198.18.0.0/15. Locations are numbered in a fixed order, so the blocks are stable.
     */
    static String block(Kind kind, City city, String ispKey) {
        int n = 0;
        for (Kind k : Kind.values())
            for (City c : CITIES) {
                if (!countries(k).contains(c.cc)) continue;
                List<String> keys = new ArrayList<>();
                for (Isp i : isps(k)) if (!i.key.equals(RANDOM)) keys.add(i.key);
                if (keys.isEmpty()) keys.add("");
                for (String ik : keys) {
                    if (k == kind && c.equals(city) && ik.equals(ispKey == null ? "" : ispKey))
                        return "198." + (18 + n / 256) + "." + (n % 256);
                    n++;
                }
            }
        return null;
    }

    /** Finds the location of an exit-IP block, or null. */
    static Object[] locationOfBlock(String prefix) {
        for (Kind k : Kind.values())
            for (City c : CITIES) {
                if (!countries(k).contains(c.cc)) continue;
                for (Isp i : isps(k)) {
                    if (i.key.equals(RANDOM)) continue;
                    if (prefix.equals(block(k, c, i.key))) return new Object[]{k, c, i};
                }
                if (isps(k).isEmpty() && prefix.equals(block(k, c, ""))) return new Object[]{k, c, null};
            }
        return null;
    }

    /** get_ip_configuration "data": every type with its countries, regions, ISPs / intervals and DNS. */
    static JsonObject ipConfiguration() {
        JsonObject data = new JsonObject();
        for (Kind k : Kind.values()) {
            JsonObject countries = new JsonObject();
            int i = 0;
            for (String cc : countries(k)) countries.addProperty(String.valueOf(i++), countryName(cc));
            for (String cc : countries(k)) {
                JsonObject country = new JsonObject();
                country.addProperty("key", cc);
                country.addProperty("id", countryId(cc));
                JsonObject regions = new JsonObject();
                List<City> cs = cities(cc);
                int r = 0;
                if (hasRandomRegion(k)) regions.addProperty(String.valueOf(r++), "Random Region");
                for (City c : cs) regions.addProperty(String.valueOf(r++), c.name);
                if (hasRandomRegion(k)) regions.add("Random Region", region(k, null, RANDOM, 100 + countryId(cc)));
                for (City c : cs) regions.add(c.name, region(k, c, c.key, cityIndex(c) + 1));
                country.add("region", regions);
                countries.add(countryName(cc), country);
            }
            JsonObject type = new JsonObject();
            type.add("countries", countries);
            data.add(k.configKey, type);
        }
        return data;
    }

    private static JsonObject region(Kind k, City c, String key, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("id", id);
        JsonObject dns = new JsonObject();
        dns.addProperty("0", "Default DNS");
        if (c != null) dns.addProperty(cityDns(c), c.name + " DNS");
        o.add("dnsserver1", dns);
        if (k.usesTime()) {
            JsonObject t = new JsonObject();
            int n = 1;
            for (Map.Entry<String, String> e : TIMES.entrySet()) {
                JsonObject v = new JsonObject();
                v.addProperty("key", e.getValue());
                v.addProperty("id", String.valueOf(n++));
                t.add(e.getKey(), v);
            }
            JsonArray arr = new JsonArray();
            arr.add(t);
            o.add("timeinterval", arr);
        } else {
            JsonObject isp = new JsonObject();
            List<Isp> list = isps(k);
            for (int j = 0; j < list.size(); j++) isp.addProperty(String.valueOf(j), list.get(j).name);
            for (int j = 0; j < list.size(); j++) {
                Isp it = list.get(j);
                JsonObject v = new JsonObject();
                v.addProperty("key", it.key);
                v.addProperty("id", j + 1);
                v.addProperty("ipv6", it.ipv6);
                JsonObject d = new JsonObject();
                d.addProperty("0", "Default DNS");
                if (c != null && !it.key.equals(RANDOM)) d.addProperty(ispDns(c, j), it.name + " DNS");
                v.add("dnsserver1", d);
                isp.add(it.name, v);
            }
            o.add("isp", isp);
        }
        return o;
    }

    // ---- VPN hosts -------------------------------------------------------------------------

    record Host(String name, City city, String ip, boolean free) {}

    static final List<Host> HOSTS = new ArrayList<>();
    static {
        String[][] rows = {
                // name, cc, city key, free
                {"us1.vpnservice.example", "us", "nyc", ""},
                {"us2.vpnservice.example", "us", "lax", ""},
                {"us1.vpn.tcp.vpnservice.example", "us", "nyc", ""},
                {"us1.vpn.udp.vpnservice.example", "us", "nyc", ""},
                {"us1.bt.vpnservice.example", "us", "dfw", ""},
                {"ca1.vpnservice.example", "ca", "yyz", ""},
                {"gb1.vpnservice.example", "gb", "lon", ""},
                {"gb1.vpn.tcp.vpnservice.example", "gb", "lon", ""},
                {"gb1.vpn.udp.vpnservice.example", "gb", "lon", ""},
                {"de1.vpnservice.example", "de", "fra", ""},
                {"de1.vpn.tcp.vpnservice.example", "de", "fra", ""},
                {"de1.vpn.udp.vpnservice.example", "de", "fra", ""},
                {"nl1.vpnservice.example", "nl", "ams", ""},
                {"nl1.bt.vpnservice.example", "nl", "ams", ""},
                {"jp1.vpnservice.example", "jp", "tyo", ""},
                {"us-free1.vpnservice.example", "us", "nyc", "free"},
                {"nl-free1.vpnservice.example", "nl", "ams", "free"},
                {"de-free1.vpnservice.example", "de", "ber", "free"},
        };
        for (int i = 0; i < rows.length; i++)
            HOSTS.add(new Host(rows[i][0], city(rows[i][1], rows[i][2]), "203.0.113." + (10 + i), !rows[i][3].isEmpty()));
    }

    /** get_vpn_hostnames "data": the paid servers, comma-separated. */
    static String hostnames() {
        StringBuilder sb = new StringBuilder();
        for (Host h : HOSTS) if (!h.free) sb.append(sb.length() == 0 ? "" : ",").append(h.name);
        return sb.toString();
    }

    /** vpn_hostnames_free_ip.txt: "CC","Country","Region","endpoint","publicIp","lat","long";... */
    static String freeHostList() {
        StringBuilder sb = new StringBuilder();
        for (Host h : HOSTS) {
            if (!h.free) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(q(h.city.cc.toUpperCase(Locale.ROOT))).append(',').append(q(h.city.country)).append(',')
                    .append(q(h.city.name)).append(',').append(q(h.name)).append(',').append(q(h.ip)).append(',')
                    .append(q(String.valueOf(h.city.lat))).append(',').append(q(String.valueOf(h.city.lon)));
        }
        return sb.toString();
    }

    private static String q(String s) { return "\"" + s + "\""; }

    static Host hostByIp(String ip) {
        for (Host h : HOSTS) if (h.ip.equals(ip)) return h;
        return null;
    }

    // ---- DNS lists ---------------------------------------------------------------------------

    /**
     * The settings DNS list ("dataDnsServer"): space-separated Name=ip1,ip2; '#' stands for a space.
     * "Local#DNS=" (the app's R.string.local_dns, "Local DNS") has no address: the app then writes
     * no DNS line into the config, so the device's own resolver is used.
     */
    static final String DNS_LIST = "Cloudflare=1.1.1.1,1.0.0.1 Google=8.8.8.8,8.8.4.4 Quad9=9.9.9.9,149.112.112.112"
            + " OpenDNS=208.67.222.222,208.67.220.220 AdGuard#DNS=94.140.14.14,94.140.15.15 VPN#Tunnel#DNS=10.64.0.53"
            + " Local#DNS=";

    /** Smart DNS: the resolvers running on our WireGuard hosts, "Name=ip" comma-separated. */
    static String smartDns() {
        StringBuilder sb = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (Host h : HOSTS) {
            if (h.free || h.name.contains(".vpn.") || h.name.contains(".bt.") || seen.contains(h.city.cc)) continue;
            seen.add(h.city.cc);
            sb.append(sb.length() == 0 ? "" : ",").append("SmartDNS-").append(h.city.cc.toUpperCase(Locale.ROOT)).append('=').append(h.ip);
        }
        return sb.toString();
    }

    /** Secure (parental) DNS: space-separated name=address, one name may carry v4 and v6. */
    static final String SECURE_DNS = "Family=1.1.1.3 Family=2606:4700:4700::1113 Malware=1.1.1.2 Malware=2606:4700:4700::1112"
            + " AdGuard-Family=94.140.14.15 AdGuard-Family=2a10:50c0::bad1:ff CleanBrowsing=185.228.168.168 CleanBrowsing=2a0d:2a00:1::";

    // ---- Products (GetProducts) -------------------------------------------------------------

    static JsonObject products() {
        JsonArray list = new JsonArray();
        list.add(product(1, DATACENTER, "4.99", "Static datacenter IPs\nWireGuard, AmneziaWG and OpenVPN\nUnmetered bandwidth"));
        list.add(product(2, BUSINESS, "14.99", "Static residential and datacenter IPs\nChoose country, region and ISP\nUnmetered bandwidth"));
        list.add(product(3, PREMIUM, "29.99", "Static and rotating residential, datacenter and 4G mobile IPs\nChoose country, region, ISP or rotation\nUnmetered bandwidth"));
        JsonObject p = new JsonObject();
        p.add("product", list);
        return p;
    }

    static int pid(String pkg) { return DATACENTER.equals(pkg) ? 1 : BUSINESS.equals(pkg) ? 2 : PREMIUM.equals(pkg) ? 3 : 0; }

    private static JsonObject product(int pid, String name, String monthly, String desc) {
        JsonObject p = new JsonObject();
        p.addProperty("pid", pid);
        p.addProperty("gid", 1);
        p.addProperty("type", "other");
        p.addProperty("name", name);
        p.addProperty("description", desc);
        p.addProperty("paytype", "recurring");
        JsonObject pricing = new JsonObject();
        pricing.add("USD", pricing(monthly));
        p.add("pricing", pricing);
        JsonArray opts = new JsonArray();
        String[][] slots = {{"1 Slot", "0.00"}, {"3 Slots", "5.00"}, {"5 Slots", "9.00"}, {"10 Slots", "16.00"}};
        for (int i = 0; i < slots.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", pid * 100 + i + 1);
            o.addProperty("name", slots[i][0]);
            JsonObject op = new JsonObject();
            op.add("USD", pricing(slots[i][1]));
            o.add("pricing", op);
            opts.add(o);
        }
        JsonObject options = new JsonObject();
        options.add("option", opts);
        JsonObject co = new JsonObject();
        co.addProperty("id", 10 + pid);
        co.addProperty("name", "Slots");
        co.addProperty("type", "1");
        co.add("options", options);
        JsonArray coArr = new JsonArray();
        coArr.add(co);
        JsonObject cos = new JsonObject();
        cos.add("configoption", coArr);
        p.add("configoptions", cos);
        return p;
    }

    private static JsonObject pricing(String monthly) {
        JsonObject o = new JsonObject();
        o.addProperty("prefix", "$");
        o.addProperty("suffix", " USD");
        o.addProperty("msetupfee", "0.00");
        o.addProperty("qsetupfee", "0.00");
        o.addProperty("ssetupfee", "0.00");
        o.addProperty("asetupfee", "0.00");
        o.addProperty("bsetupfee", "0.00");
        o.addProperty("tsetupfee", "0.00");
        double m = Double.parseDouble(monthly);
        o.addProperty("monthly", monthly);
        o.addProperty("quarterly", String.format(Locale.ROOT, "%.2f", m * 3));
        o.addProperty("semiannually", String.format(Locale.ROOT, "%.2f", m * 6));
        o.addProperty("annually", String.format(Locale.ROOT, "%.2f", m * 10));
        o.addProperty("biennially", "-1.00");
        o.addProperty("triennially", "-1.00");
        return o;
    }

    // ---- Config templates (placeholders as the app's replaceFileData / OpenVPNHelper expect) ----

    static String wgTemplate(Model.Keys k) {
        return "[Interface]\nPrivateKey = {wgprivatekey}\nAddress = {wgipv4}/32\nAddress = {wgipv6}/128\n"
                + "DNS = {get_dns_servers},{get_dns_servers}\nMTU = 1384\n\n[Peer]\nPublicKey = " + k.wgPublic + "\n"
                + "AllowedIPs = 0.0.0.0/0, ::/0\nAllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1\n"
                + "Endpoint = {get_vpn_hostnames}:51820\nPersistentKeepalive = 25\n";
    }

    static String awgTemplate(Model.Keys k) {
        return "[Interface]\nPrivateKey = {wgprivatekey}\nAddress = {awgipv4}/32\nAddress = {awgipv6}/128\n"
                + "DNS = {get_dns_servers},{get_dns_servers}\nMTU = 1384\nJc = " + k.awgJc + "\nJmin = 50\nJmax = 1000\n"
                + "S1 = " + k.awgS1 + "\nS2 = " + k.awgS2 + "\nH1 = " + k.awgH[0] + "\nH2 = " + k.awgH[1] + "\nH3 = " + k.awgH[2]
                + "\nH4 = " + k.awgH[3] + "\n\n[Peer]\nPublicKey = " + k.awgPublic + "\n"
                + "AllowedIPs = 0.0.0.0/0, ::/0\nAllowedIPs = 0.0.0.0/1, 128.0.0.0/1, ::/1, 8000::/1\n"
                + "Endpoint = {get_vpn_hostnames}:51821\nPersistentKeepalive = 25\n";
    }

    static String ovpnTemplate(Model.Keys k, boolean tcp, boolean free) {
        int port = tcp ? 443 : (free ? 943 : 1194);
        return "# OpenVPN client profile (" + (free ? "free" : "paid") + ", " + (tcp ? "TCP" : "UDP") + ")\n"
                + "client\ndev tun\nproto " + (tcp ? "tcp" : "udp") + "\nremote {remoteHost} " + port + "\n"
                + "auth-user-pass\n{blockoutsidedns}\nnobind\npersist-key\npersist-tun\nremote-cert-tls server\n"
                + "cipher AES-256-GCM\ndata-ciphers AES-256-GCM:AES-128-GCM\nmssfix 1380\n"
                + (tcp ? "" : "explicit-exit-notify 3\n") + "verb 3\n"
                + "{dns1}\n{dns2}\n{ifconfigv6}\n{serverv6}\n{tunv6}\n{routev6}\n\n"
                + "<ca>\n" + k.caPem + "</ca>\n\nkey-direction 1\n\n<tls-auth>\n"
                + "-----BEGIN OpenVPN Static key V1-----\n" + k.tlsAuth + "-----END OpenVPN Static key V1-----\n</tls-auth>\n";
    }

    // ---- Server key material -----------------------------------------------------------------

    /** A self-signed EC CA certificate (PEM) for the OpenVPN profiles, built with a small DER writer. */
    static String newCaPem() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair kp = g.generateKeyPair();
            byte[] algId = der(0x30, b(0x06, 0x08, 0x2A, 0x86, 0x48, 0xCE, 0x3D, 0x04, 0x03, 0x02));
            byte[] name = der(0x30, der(0x31, der(0x30, b(0x06, 0x03, 0x55, 0x04, 0x03),
                    der(0x0C, "VPN Backend Stand-in CA".getBytes(StandardCharsets.UTF_8)))));
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'");
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            byte[] validity = der(0x30, der(0x17, f.format(now.minusDays(1)).getBytes(StandardCharsets.US_ASCII)),
                    der(0x17, f.format(now.plusYears(10)).getBytes(StandardCharsets.US_ASCII)));
            byte[] serial = new byte[16];
            new SecureRandom().nextBytes(serial);
            serial[0] = (byte) ((serial[0] & 0x7F) | 0x10);
            byte[] basic = der(0x30, b(0x06, 0x03, 0x55, 0x1D, 0x13), b(0x01, 0x01, 0xFF), der(0x04, der(0x30, b(0x01, 0x01, 0xFF))));
            byte[] usage = der(0x30, b(0x06, 0x03, 0x55, 0x1D, 0x0F), b(0x01, 0x01, 0xFF), der(0x04, b(0x03, 0x02, 0x01, 0x06)));
            byte[] tbs = der(0x30, der(0xA0, der(0x02, b(2))), der(0x02, serial), algId, name, validity, name,
                    kp.getPublic().getEncoded(), der(0xA3, der(0x30, basic, usage)));
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(kp.getPrivate());
            s.update(tbs);
            byte[] sig = s.sign();
            byte[] bits = new byte[sig.length + 1];
            System.arraycopy(sig, 0, bits, 1, sig.length);
            byte[] cert = der(0x30, tbs, algId, der(0x03, bits));
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert)
                    + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.writeBytes(p);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) out.write(n);
        else if (n < 256) { out.write(0x81); out.write(n); }
        else { out.write(0x82); out.write(n >> 8); out.write(n & 0xFF); }
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /** 2048-bit OpenVPN static key as 16 lines of 32 hex digits. */
    static String newTlsAuth(SecureRandom rnd) {
        byte[] k = new byte[256];
        rnd.nextBytes(k);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < k.length; i++) {
            sb.append(String.format("%02x", k[i] & 0xFF));
            if (i % 16 == 15) sb.append('\n');
        }
        return sb.toString();
    }

    /** Raw X25519 public key (base64) of a fresh key pair, as a WireGuard server would publish. */
    static String newX25519Public() {
        try {
            byte[] enc = KeyPairGenerator.getInstance("X25519").generateKeyPair().getPublic().getEncoded();
            return Base64.getEncoder().encodeToString(Arrays.copyOfRange(enc, enc.length - 32, enc.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
