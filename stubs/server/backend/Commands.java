// Replacement of the app's back-end server, for runs and tests on this machine: the API commands
// (form field "command") working on the server's own state: accounts, passwords, auth tokens,
// plans, slots, IP settings, DNS settings and usage.
package backend;

import backend.Catalog.City;
import backend.Catalog.Isp;
import backend.Catalog.Kind;
import backend.Model.Account;
import backend.Model.Device;
import backend.Model.Guest;
import backend.Model.Slot;
import backend.Model.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Answers API calls in one synchronized run. dispatch serves the open commands directly, while
 * each command in AUTHED first needs an email plus one of that account's stored tokens; it then
 * records the caller's address in lastByAddr and rolls the account's billing period forward. A
 * BadRequest thrown by need, slot or kindFor becomes an error reply. The request size plus the
 * reply body length is then charged to the account or guest placed in subject, which can suspend a
 * Free plan at its limit. The reset, verification and ticket methods for the web pages, and
 * publicIp and accrueByAddr for lookups by address, work on the same state under the same lock.
 * Changes set dirty, and persist writes the state file only then, leaving it dirty when the write
 * fails.
 */
final class Commands {
    static final String AUTH_FAILED = "Authorization failed";
    static final String ACTIVE = "Active", SUSPENDED = "Suspended", CANCELLED = "Cancelled";
    static final String WEB = "https://www.provider.example";

    /** One answer: HTTP code, content type, body. */
    record Reply(int code, String type, String body) {
        static Reply json(JsonElement e) { return new Reply(200, "application/json; charset=utf-8", Model.GSON.toJson(e)); }
    }

    final State state;
    final Path stateFile;
    volatile Clock clock = Clock.systemUTC();
    /** Remote address → e-mail of the account that last made an authenticated call from there. */
    final Map<String, String> lastByAddr = new HashMap<>();
    private boolean dirty;

    Commands(State state, Path stateFile) {
        this.state = state;
        this.stateFile = stateFile;
        if (state.keys == null) {
            state.keys = Model.Keys.generate();
            dirty = true;
        }
    }

    LocalDate today() { return LocalDate.now(clock); }

    // ---- entry point ------------------------------------------------------------------------

    synchronized Reply run(Map<String, String> p, String remote, long requestBytes) {
        String cmd = p.getOrDefault("command", "").trim();
        Object[] subject = new Object[1];
        Reply r;
        try {
            r = dispatch(cmd, p, remote, subject);
        } catch (BadRequest e) {
            r = Reply.json(err(e.getMessage()));
        }
        long bytes = requestBytes + r.body.length();
        if (subject[0] instanceof Account a) accrue(a, bytes);
        else if (subject[0] instanceof Guest g) { g.usageBytes += bytes; dirty = true; }
        persist();
        return r;
    }

    private Reply dispatch(String cmd, Map<String, String> p, String remote, Object[] subject) {
        switch (cmd) {
            case "AddClient": return Reply.json(addClient(p));
            case "vpn_signin_client": return Reply.json(signIn(p, remote, subject));
            case "get_vpn_hostnames": return Reply.json(ok("success", str(Catalog.hostnames())));
            case "GetProducts": {
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                o.addProperty("totalresults", 3);
                o.add("products", Catalog.products());
                return Reply.json(o);
            }
            case "get_ip_configuration": return Reply.json(ok("success", Catalog.ipConfiguration()));
            case "get_smart_dns": return Reply.json(ok("success", str(Catalog.smartDns())));
            case "get_secure_dns": return Reply.json(ok("success", str(Catalog.SECURE_DNS)));
            case "get_dns_list": return Reply.json(ok("success", str(Catalog.DNS_LIST)));
            case "vpn_get_ip_location": return ipLocation(p.get("ip"));
            case "get_openvpn_usage": return Reply.json(openvpnUsage(p, remote, subject));
            case "":
                return Reply.json(err("No command given"));
            default:
                break;
        }
        if (!AUTHED.contains(cmd)) return Reply.json(err("Unknown command: " + cmd));
        Account a = auth(p);
        if (a == null) return Reply.json(err(AUTH_FAILED));
        lastByAddr.put(remote, a.email);
        subject[0] = a;
        roll(a);
        switch (cmd) {
            case "save_device_token": return Reply.json(saveDeviceToken(a, p));
            case "setup_free_product": return Reply.json(setupFree(a));
            case "reactivate_free_vpn": return Reply.json(reactivateFree(a));
            case "vpn_refresh_data": return Reply.json(ok("success", refreshData(a)));
            case "vpn_update_dns": return Reply.json(updateDns(a, p));
            case "get_vpn_usage": return Reply.json(ok("success", str(String.format(Locale.ROOT, "%.2f", a.usageBytes / 1048576.0))));
            case "save_ip_setting": return Reply.json(saveIpSetting(a, p));
            case "update_ip": return Reply.json(updateIp(a, p));
            case "vpn_logout_client": return Reply.json(logout(a, p, remote));
            case "vpn_delete_client": return Reply.json(deleteClient(a, remote));
            case "vpn_change_password": return Reply.json(changePassword(a, p));
            case "vpn_cancel_plan": return Reply.json(cancelPlan(a, p));
            case "vpn_inapp_order": return Reply.json(inAppOrder(a, p));
            case "vpn_inapp_cancel": return Reply.json(a.inAppAndroid == 1 ? inAppCancel(a) : err("No in-app subscription on this account"));
            case "vpn_resend_verification": return Reply.json(resendVerification(a));
            default: return Reply.json(err("Unknown command: " + cmd));
        }
    }

    static final Set<String> AUTHED = Set.of("save_device_token", "setup_free_product", "reactivate_free_vpn",
            "vpn_refresh_data", "vpn_update_dns", "get_vpn_usage", "save_ip_setting", "update_ip", "vpn_logout_client",
            "vpn_delete_client", "vpn_change_password", "vpn_cancel_plan", "vpn_inapp_order", "vpn_inapp_cancel",
            "vpn_resend_verification");

    // ---- account area -----------------------------------------------------------------------

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private JsonObject addClient(Map<String, String> p) {
        String first = need(p, "firstname"), last = need(p, "lastname"), email = norm(need(p, "email"));
        String pw = p.getOrDefault("password2", ""), country = need(p, "country");
        if (first.length() > 64 || last.length() > 64) throw new BadRequest("Name is too long");
        if (!EMAIL.matcher(email).matches()) throw new BadRequest("A valid email address is required");
        if (pw.length() < 6 || pw.length() > 64) throw new BadRequest("The password must be 6 to 64 characters long");
        if (!country.matches("[A-Za-z]{2,3}")) throw new BadRequest("A valid country code is required");
        if (state.accounts.containsKey(email)) throw new BadRequest("A user already exists with that email address");
        Account a = newAccount(email, pw, first, last, country.toUpperCase(Locale.ROOT));
        sendVerification(a);
        JsonObject d = new JsonObject();
        d.addProperty("clientid", a.clientId);
        return ok("Client added successfully", d);
    }

    Account newAccount(String email, String pw, String first, String last, String country) {
        Account a = new Account();
        a.clientId = state.nextClientId++;
        a.email = email;
        a.firstname = first;
        a.lastname = last;
        a.country = country;
        a.passwordHash = Model.hashPassword(pw);
        state.accounts.put(email, a);
        dirty = true;
        return a;
    }

    private JsonObject signIn(Map<String, String> p, String remote, Object[] subject) {
        String email = norm(need(p, "email"));
        String pw = p.getOrDefault("password", "");
        String rtoken = p.get("rtoken");
        if (rtoken != null && !rtoken.startsWith("recaptcha-")) return err("reCAPTCHA verification failed");
        Account a = state.accounts.get(email);
        if (a == null || !Model.checkPassword(pw, a.passwordHash)) return err("Email or password is invalid");
        String token = Model.hex(32);
        a.tokens.add(token);
        while (a.tokens.size() > 20) a.tokens.remove(0);
        recordDevice(a, p.get("deviceid"), p.get("device_token"), p.getOrDefault("devicetype", p.get("device_type")));
        lastByAddr.put(remote, a.email);
        subject[0] = a;
        roll(a);
        dirty = true;
        JsonObject d = loginRes(a);
        d.addProperty("auth_token", token);
        return ok("Login successful", d);
    }

    private void recordDevice(Account a, String id, String token, String type) {
        if (id == null || id.isBlank()) id = "unknown";
        Device d = a.devices.computeIfAbsent(id, k -> new Device());
        d.deviceId = id;
        if (token != null && !token.isBlank()) d.token = token;
        if (type != null && !type.isBlank()) d.type = type;
        d.lastSeen = clock.millis();
        dirty = true;
    }

    private JsonObject saveDeviceToken(Account a, Map<String, String> p) {
        String token = need(p, "device_token");
        recordDevice(a, p.get("deviceid"), token, p.getOrDefault("device_type", p.get("devicetype")));
        return ok("Device token saved", null);
    }

    private JsonObject setupFree(Account a) {
        if (Catalog.FREE.equals(a.packageName) && !a.status.isEmpty() && !CANCELLED.equals(a.status))
            return err("The Free VPN product already exists on this account");
        if (ACTIVE.equals(a.status) || SUSPENDED.equals(a.status)) return err("This account already has a paid plan: " + a.packageName);
        startPlan(a, Catalog.FREE, 1, 1);
        return ok("Free VPN activated", null);
    }

    private JsonObject reactivateFree(Account a) {
        if (!Catalog.FREE.equals(a.packageName)) return err("There is no Free VPN plan on this account");
        if (ACTIVE.equals(a.status)) return err("Free VPN is already active");
        if (SUSPENDED.equals(a.status) && a.usageBytes >= Catalog.FREE_LIMIT_MB * 1048576L)
            return err("Bandwidth limit reached; Free VPN renews on " + a.nextDueDate);
        if (CANCELLED.equals(a.status) || a.slots.isEmpty()) startPlan(a, Catalog.FREE, 1, 1);
        else a.status = ACTIVE;
        dirty = true;
        return ok("Free VPN reactivated", null);
    }

    /** Starts (or restarts) a plan: new period, new slots; the first {@code configured} slots get a default location. */
    void startPlan(Account a, String pkg, int slots, int configured) {
        releaseSlots(a);
        a.packageName = pkg;
        a.status = ACTIVE;
        a.cancelAtPeriodEnd = false;
        a.nextDueDate = today().plusMonths(1).toString();
        a.usageBytes = 0;
        List<Kind> kinds = Catalog.allowed(pkg);
        for (int i = 1; i <= slots; i++) {
            Slot s = newSlot(a, i);
            a.slots.add(s);
            if (i <= configured && !kinds.isEmpty()) {
                Kind k = kinds.get((i - 1) % kinds.size());
                String cc = Catalog.countries(k).get(0);
                City c = Catalog.cities(cc).get(0);
                String isp = k.usesTime() ? "" : firstRealIsp(k).key();
                String err = applySetting(a, s, k, cc, c.key(), isp, k.usesTime() ? "10m" : "");
                if (err != null) throw new IllegalStateException(err);
            }
        }
        dirty = true;
    }

    private static Isp firstRealIsp(Kind k) {
        for (Isp i : Catalog.isps(k)) if (!i.key().equals(Catalog.RANDOM)) return i;
        throw new IllegalStateException("no ISP for " + k);
    }

    private Slot newSlot(Account a, int port) {
        Slot s = new Slot();
        s.port = port;
        s.vpnusername = "u" + a.clientId + "s" + port + Model.hex(2);
        s.vpnpassword = Model.password(16);
        s.wgprivatekey = Model.wgPrivateKey();
        int n = state.nextTunnel++;
        s.wgipv4 = "10.66." + (n / 250) + "." + (n % 250 + 2);
        s.wgipv6 = "fd66:66::" + Integer.toHexString(n);
        s.awgipv4 = "10.67." + (n / 250) + "." + (n % 250 + 2);
        s.awgipv6 = "fd67:67::" + Integer.toHexString(n);
        for (Kind k : Kind.values()) s.updatesLeft.put(k.quotaKey, Catalog.quota(a.packageName, k));
        return s;
    }

    private void releaseSlots(Account a) {
        a.slots.clear();
        a.selectedPort = 0;
    }

    /** Period bookkeeping: renews the plan at its due date (new quotas, usage reset) or ends it when cancelled at period end. */
    void roll(Account a) {
        if (a.packageName.isEmpty() || a.nextDueDate.isEmpty() || CANCELLED.equals(a.status)) return;
        LocalDate due = LocalDate.parse(a.nextDueDate);
        while (!today().isBefore(due)) {
            if (a.cancelAtPeriodEnd) {
                releaseSlots(a);
                a.status = CANCELLED;
                a.cancelAtPeriodEnd = false;
                dirty = true;
                return;
            }
            due = due.plusMonths(1);
            a.usageBytes = 0;
            for (Slot s : a.slots)
                for (Kind k : Kind.values()) s.updatesLeft.put(k.quotaKey, Catalog.quota(a.packageName, k));
            a.nextDueDate = due.toString();
            dirty = true;
        }
    }

    void accrue(Account a, long bytes) {
        a.usageBytes += bytes;
        if (Catalog.FREE.equals(a.packageName) && ACTIVE.equals(a.status) && a.usageBytes >= Catalog.FREE_LIMIT_MB * 1048576L)
            a.status = SUSPENDED;
        dirty = true;
    }

    JsonObject loginRes(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("email", a.email);
        d.addProperty("firstname", a.firstname);
        d.addProperty("lastname", a.lastname);
        d.addProperty("email_verified", a.emailVerified ? "yes" : "no");
        d.addProperty("auth_token", "");
        d.addProperty("stripe_customerid", "");
        d.addProperty("stripe_cardid", "");
        planFields(a, d);
        return d;
    }

    private JsonObject refreshData(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("email", a.email);
        d.addProperty("email_verified", a.emailVerified ? "yes" : "no");
        planFields(a, d);
        JsonObject rem = new JsonObject();
        for (Slot s : a.slots) {
            JsonObject o = new JsonObject();
            for (Kind k : Kind.values()) o.addProperty(k.quotaKey, s.updatesLeft.getOrDefault(k.quotaKey, 0));
            rem.add(String.valueOf(s.port), o);
        }
        d.add("remaining_ip_updates", rem);
        return d;
    }

    private void planFields(Account a, JsonObject d) {
        d.addProperty("package", a.packageName);
        d.addProperty("status", a.status);
        d.addProperty("nextduedate", a.nextDueDate);
        d.addProperty("inAppAndroid", a.inAppAndroid);
        d.addProperty("totalslots", a.slots.size());
        d.addProperty("upgrade_package_link", a.packageName.isEmpty() ? "" : WEB + "/dashboard/upgrade.php?id=" + a.clientId);
        JsonArray list = new JsonArray();
        for (Slot s : a.slots) list.add(slotJson(s));
        d.add("ip_types", list);
    }

    private JsonObject slotJson(Slot s) {
        JsonObject o = new JsonObject();
        Kind k = s.kind.isEmpty() ? null : Kind.valueOf(s.kind);
        o.addProperty("port", s.port);
        o.addProperty("ip_type", s.ipType);
        o.addProperty("ipTypeDisplay", k == null ? "" : k.display);
        o.addProperty("country", s.country);
        o.addProperty("countryName", s.countryName);
        o.addProperty("region", s.region);
        o.addProperty("regionName", s.regionName);
        o.addProperty("isp", s.isp);
        o.addProperty("ispName", s.ispName);
        o.addProperty("ti", s.ti);
        o.addProperty("tiName", s.tiName);
        o.addProperty("vpnusername", s.vpnusername);
        o.addProperty("vpnpassword", s.vpnpassword);
        o.addProperty("wgprivatekey", s.wgprivatekey);
        o.addProperty("wgipv4", s.wgipv4);
        o.addProperty("wgipv6", s.wgipv6);
        o.addProperty("awgipv4", s.awgipv4);
        o.addProperty("awgipv6", s.awgipv6);
        o.addProperty("isSelected", false);
        JsonArray dns = new JsonArray();
        if (k != null) {
            dns.add(dnsEntry("0", "Default DNS"));
            City c = Catalog.city(s.country, s.cityKey);
            if (c != null && s.ispKey.isEmpty()) dns.add(dnsEntry(Catalog.cityDns(c), c.name() + " DNS"));
            if (c != null && !s.ispKey.isEmpty()) {
                List<Isp> isps = Catalog.isps(k);
                for (int j = 0; j < isps.size(); j++)
                    if (isps.get(j).key().equals(s.ispKey)) dns.add(dnsEntry(Catalog.ispDns(c, j), isps.get(j).name() + " DNS"));
            }
        }
        o.add("dnsServers", dns);
        o.addProperty("dnsserver1", s.dnsserver1);
        o.addProperty("dnsserver2", s.dnsserver2);
        o.addProperty("ip_address", s.exitIp);
        return o;
    }

    private static JsonObject dnsEntry(String value, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("dnsValue", value);
        o.addProperty("dnsName", name);
        return o;
    }

    // ---- dashboard area ---------------------------------------------------------------------

    private JsonObject updateDns(Account a, Map<String, String> p) {
        // "" (no DNS server: the device's own resolver) or "0" (the default pair) or addresses
        String dns = p.getOrDefault("dnsserver1", "0").replace(" ", "");
        String tunnel = p.getOrDefault("dnstunnel", "1").trim();
        if (!tunnel.equals("0") && !tunnel.equals("1")) return err("dnstunnel must be 0 or 1");
        if (!dns.equals("0") && !dns.isEmpty())
            for (String part : dns.split(",")) if (!validIp(part)) return err("Invalid DNS server address: " + part);
        String port = p.get("port");
        int n = 0;
        for (Slot s : a.slots) {
            if (port != null && !port.isBlank() && !String.valueOf(s.port).equals(port.trim())) continue;
            s.dnsserver1 = dns;
            String[] parts = dns.split(",");
            s.dnsserver2 = parts.length > 1 ? parts[1] : "";
            s.dnstunnel = tunnel;
            n++;
        }
        if (n == 0) return err(a.slots.isEmpty() ? "No slots on this account" : "No such slot: " + port);
        dirty = true;
        return ok("DNS updated", null);
    }

    private Reply ipLocation(String ip) {
        if (ip == null || !validIp(ip.trim())) {
            return new Reply(400, "application/json; charset=utf-8", Model.GSON.toJson(err("A valid ip is required")));
        }
        ip = ip.trim();
        City city = null;
        String isp = null;
        for (Account a : state.accounts.values())
            for (Slot s : a.slots)
                if (ip.equals(s.exitIp)) {
                    city = Catalog.city(s.country, s.cityKey);
                    isp = s.ispName.isEmpty() || s.ispKey.isEmpty() ? Kind.valueOf(s.kind).display : ispName(Kind.valueOf(s.kind), s.ispKey);
                }
        if (city == null && ip.indexOf('.') > 0 && ip.indexOf(':') < 0) {
            Object[] loc = Catalog.locationOfBlock(ip.substring(0, ip.lastIndexOf('.')));
            if (loc != null) {
                city = (City) loc[1];
                isp = loc[2] == null ? ((Kind) loc[0]).display : ((Isp) loc[2]).name();
            }
        }
        if (city == null) {
            Catalog.Host h = Catalog.hostByIp(ip);
            if (h != null) {
                city = h.city();
                isp = "VPN Service Hosting";
            }
        }
        double jitterLat = 0, jitterLon = 0;
        if (city == null) {
            int h = ip.hashCode() & 0x7FFFFFFF;
            city = Catalog.CITIES.get(h % Catalog.CITIES.size());
            jitterLat = ((h >> 8) % 100 - 50) / 1000.0;
            jitterLon = ((h >> 16) % 100 - 50) / 1000.0;
            isp = "AS" + (64512 + h % 1000) + " Network";
        }
        JsonObject o = new JsonObject();
        o.addProperty("latitude", Math.round((city.lat() + jitterLat) * 10000) / 10000.0);
        o.addProperty("longitude", Math.round((city.lon() + jitterLon) * 10000) / 10000.0);
        o.addProperty("countryName", city.country());
        o.addProperty("countryCode", city.cc().toUpperCase(Locale.ROOT));
        o.addProperty("isp", isp);
        o.addProperty("cityName", city.name());
        o.addProperty("regionName", city.name());
        o.addProperty("ip", ip);
        return Reply.json(o);
    }

    private static String ispName(Kind k, String key) {
        for (Isp i : Catalog.isps(k)) if (i.key().equals(key)) return i.name();
        return k.display;
    }

    private JsonObject openvpnUsage(Map<String, String> p, String remote, Object[] subject) {
        JsonObject d = new JsonObject();
        if (!p.getOrDefault("auth_token", "").isBlank() || !p.getOrDefault("email", "").isBlank()) {
            Account a = auth(p);
            if (a == null) return err(AUTH_FAILED);
            lastByAddr.put(remote, a.email);
            subject[0] = a;
            roll(a);
            Slot s = a.slots.isEmpty() ? null : a.slots.get(0);
            for (Slot x : a.slots) if (x.port == a.selectedPort) s = x;
            d.addProperty("usage", String.valueOf(a.usageBytes / 1048576));
            d.addProperty("usage_limit", Catalog.FREE.equals(a.packageName) ? Catalog.FREE_LIMIT_MB : 0);
            d.addProperty("username_openvpn", s == null ? "" : s.vpnusername);
            d.addProperty("password_openvpn", s == null ? "" : s.vpnpassword);
            d.addProperty("renewal_date", a.nextDueDate);
            return ok("success", d);
        }
        String id = p.getOrDefault("deviceid", "").trim();
        if (id.isEmpty()) id = "addr:" + remote;
        Guest g = state.guests.get(id);
        if (g == null) {
            g = new Guest();
            g.deviceId = id;
            g.username = "guest" + Model.hex(4);
            g.password = Model.password(12);
            g.periodStart = today().toString();
            state.guests.put(id, g);
        }
        LocalDate start = LocalDate.parse(g.periodStart);
        while (!today().isBefore(start.plusMonths(1))) {
            start = start.plusMonths(1);
            g.usageBytes = 0;
        }
        g.periodStart = start.toString();
        subject[0] = g;
        dirty = true;
        d.addProperty("usage", String.valueOf(g.usageBytes / 1048576));
        d.addProperty("usage_limit", Catalog.FREE_LIMIT_MB);
        d.addProperty("username_openvpn", g.username);
        d.addProperty("password_openvpn", g.password);
        d.addProperty("renewal_date", start.plusMonths(1).toString());
        return ok("success", d);
    }

    private Slot slot(Account a, Map<String, String> p) {
        String port = need(p, "port");
        for (Slot s : a.slots) if (String.valueOf(s.port).equals(port.trim())) return s;
        throw new BadRequest("No such slot: " + port);
    }

    private Kind kindFor(Account a, Map<String, String> p) {
        Kind k = Kind.parse(need(p, "ip_type"));
        if (k == null) throw new BadRequest("Unknown IP type: " + p.get("ip_type"));
        if (!Catalog.allowed(a.packageName).contains(k)) throw new BadRequest(k.display + " IPs are not part of your plan");
        return k;
    }

    private JsonObject saveIpSetting(Account a, Map<String, String> p) {
        if (!ACTIVE.equals(a.status)) return err("No Active Subscriptions.");
        Slot s = slot(a, p);
        Kind k = kindFor(a, p);
        String e = applySetting(a, s, k, need(p, "country").toLowerCase(Locale.ROOT), need(p, "region"),
                p.getOrDefault("isp", "").trim(), p.getOrDefault("ti", "").trim());
        if (e != null) return err(e);
        a.selectedPort = s.port;
        return ok("IP settings saved", null);
    }

    /** Validates a location against the catalog, stores it on the slot and allocates an exit IP when it changed. */
    String applySetting(Account a, Slot s, Kind k, String cc, String regionKey, String ispKey, String ti) {
        if (!Catalog.countries(k).contains(cc)) return "Country not available for " + k.display + " IPs";
        regionKey = regionKey.trim();
        boolean randomRegion = regionKey.equals(Catalog.RANDOM) && Catalog.hasRandomRegion(k);
        City city = randomRegion ? null : Catalog.city(cc, regionKey);
        if (!randomRegion && city == null) return "Region not available";
        String ispName = "", tiName = "";
        if (k.usesTime()) {
            for (Map.Entry<String, String> t : Catalog.TIMES.entrySet()) if (t.getValue().equals(ti)) tiName = t.getKey();
            if (tiName.isEmpty()) return "Please select a rotation interval";
            ispKey = "";
        } else {
            for (Isp i : Catalog.isps(k)) if (i.key().equals(ispKey)) ispName = i.name();
            if (ispName.isEmpty()) return "Please select an ISP";
            ti = "";
        }
        boolean same = s.kind.equals(k.name()) && s.country.equals(cc) && s.region.equals(regionKey)
                && s.isp.equals(ispKey) && !s.exitIp.isEmpty();
        s.ti = ti;
        s.tiName = tiName;
        if (same) {
            dirty = true;
            return null;
        }
        if (randomRegion) {
            List<City> cs = Catalog.cities(cc);
            city = cs.get(Model.RND.nextInt(cs.size()));
        }
        String realIsp = ispKey;
        if (ispKey.equals(Catalog.RANDOM)) {
            List<Isp> real = new java.util.ArrayList<>();
            for (Isp i : Catalog.isps(k)) if (!i.key().equals(Catalog.RANDOM)) real.add(i);
            realIsp = real.get(Model.RND.nextInt(real.size())).key();
        }
        String ip = allocate(k, city, realIsp);
        if (ip == null) return "No free IP addresses in this location";
        s.kind = k.name();
        s.ipType = k.appName;
        s.country = cc;
        s.countryName = Catalog.countryName(cc);
        s.region = regionKey;
        s.regionName = randomRegion ? "Random Region" : city.name();
        s.isp = ispKey;
        s.ispName = ispName;
        s.cityKey = city.key();
        s.ispKey = realIsp;
        s.exitIp = ip;
        dirty = true;
        return null;
    }

    /** First free address of the location's /24 (the slot's current one counts as used). */
    private String allocate(Kind k, City c, String ispKey) {
        String prefix = Catalog.block(k, c, ispKey);
        if (prefix == null) return null;
        Set<String> used = new HashSet<>();
        for (Account a : state.accounts.values()) for (Slot s : a.slots) used.add(s.exitIp);
        for (int h = 2; h < 255; h++) if (!used.contains(prefix + "." + h)) return prefix + "." + h;
        return null;
    }

    private JsonObject updateIp(Account a, Map<String, String> p) {
        if (!ACTIVE.equals(a.status)) return err("No Active Subscriptions.");
        Slot s = slot(a, p);
        Kind k = kindFor(a, p);
        if (s.kind.isEmpty() || s.exitIp.isEmpty()) return err("Set up slot " + s.port + " before updating its IP");
        if (!s.kind.equals(k.name())) return err("Slot " + s.port + " is set to " + Kind.valueOf(s.kind).display + ", not " + k.display);
        int left = s.updatesLeft.getOrDefault(k.quotaKey, 0);
        if (left <= 0) return err("No " + k.quotaKey + " IP updates left for slot " + s.port + " until " + a.nextDueDate);
        String ip = allocate(k, Catalog.city(s.country, s.cityKey), s.ispKey);
        if (ip == null) return err("No free IP addresses in this location");
        s.exitIp = ip;
        s.updatesLeft.put(k.quotaKey, left - 1);
        a.selectedPort = s.port;
        dirty = true;
        return ok("IP updated", null);
    }

    // ---- profile area -----------------------------------------------------------------------

    private JsonObject logout(Account a, Map<String, String> p, String remote) {
        a.tokens.remove(p.get("auth_token"));
        String dev = p.get("deviceid");
        if (dev != null) a.devices.remove(dev);
        if (a.email.equals(lastByAddr.get(remote))) lastByAddr.remove(remote);
        dirty = true;
        return ok("Logged out", null);
    }

    private JsonObject deleteClient(Account a, String remote) {
        state.accounts.remove(a.email);
        lastByAddr.values().removeIf(a.email::equals);
        dirty = true;
        return ok("Account deleted", null);
    }

    private JsonObject changePassword(Account a, Map<String, String> p) {
        String cur = p.getOrDefault("current_password", ""), nw = p.getOrDefault("new_password", "");
        if (!Model.checkPassword(cur, a.passwordHash)) return err("The current password is incorrect");
        if (nw.length() < 6 || nw.length() > 64) return err("The password must be 6 to 64 characters long");
        if (nw.equals(cur)) return err("The new password must differ from the current one");
        a.passwordHash = Model.hashPassword(nw);
        a.tokens.removeIf(t -> !t.equals(p.get("auth_token")));
        dirty = true;
        return ok("Password changed", null);
    }

    private JsonObject cancelPlan(Account a, Map<String, String> p) {
        String type = need(p, "type").toLowerCase(Locale.ROOT);
        if (!ACTIVE.equals(a.status) && !SUSPENDED.equals(a.status)) return err("No active plan to cancel");
        if (type.contains("immediate")) {
            releaseSlots(a);
            a.status = CANCELLED;
            a.cancelAtPeriodEnd = false;
        } else if (type.contains("end")) {
            a.cancelAtPeriodEnd = true;
        } else return err("Unknown cancellation type: " + p.get("type"));
        dirty = true;
        return ok(a.cancelAtPeriodEnd ? "The plan ends on " + a.nextDueDate : "Plan cancelled", null);
    }

    private JsonObject inAppOrder(Account a, Map<String, String> p) {
        String token = need(p, "purchase_token");
        Model.Order o = new Model.Order();
        o.purchaseToken = token;
        o.time = clock.millis();
        o.status = billingStatus(token);
        a.orders.add(o);
        dirty = true;
        if (!"paid".equals(o.status)) return err("Payment not received for this purchase (status: " + o.status + ")");
        return ok("Order placed", null);
    }

    /** The billing stand-in: no purchase is ever paid on this machine. */
    private static String billingStatus(String purchaseToken) { return "unpaid"; }

    private JsonObject inAppCancel(Account a) {
        a.inAppAndroid = 0;
        a.cancelAtPeriodEnd = true;
        dirty = true;
        return ok("In-app subscription cancelled", null);
    }

    private JsonObject resendVerification(Account a) {
        if (a.emailVerified) return err("Email address is already verified");
        sendVerification(a);
        return ok("Verification email sent", null);
    }

    void sendVerification(Account a) {
        a.verifyToken = Model.hex(16);
        a.outbox.add("Verify your email: " + WEB + "/dashboard/clientarea.php?verificationId=" + a.verifyToken);
        dirty = true;
    }

    // ---- web pages (www.provider.example) ---------------------------------------------------

    synchronized void requestPasswordReset(String email) {
        Account a = state.accounts.get(norm(email == null ? "" : email));
        if (a == null) return;
        a.resetToken = Model.hex(16);
        a.outbox.add("Reset your password: " + WEB + "/dashboard/index.php?rp=/password/reset/redeem/" + a.resetToken);
        dirty = true;
        persist();
    }

    synchronized boolean knownResetToken(String token) { return byToken(token, false) != null; }

    /** Sets a new password from a reset link; returns an error text or null. */
    synchronized String redeemReset(String token, String pw) {
        Account a = byToken(token, false);
        if (a == null) return "This reset link is not valid";
        if (pw == null || pw.length() < 6 || pw.length() > 64) return "The password must be 6 to 64 characters long";
        a.passwordHash = Model.hashPassword(pw);
        a.resetToken = "";
        a.tokens.clear();
        dirty = true;
        persist();
        return null;
    }

    synchronized boolean verify(String token) {
        Account a = byToken(token, true);
        if (a == null) return false;
        a.emailVerified = true;
        a.verifyToken = "";
        dirty = true;
        persist();
        return true;
    }

    synchronized long openTicket(String email, String subject, String message) {
        Model.Ticket t = new Model.Ticket();
        t.id = 1000 + state.tickets.size() + 1;
        t.email = email;
        t.subject = subject;
        t.message = message;
        state.tickets.add(t);
        dirty = true;
        persist();
        return t.id;
    }

    private Account byToken(String token, boolean verify) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : state.accounts.values()) if (token.equals(verify ? a.verifyToken : a.resetToken)) return a;
        return null;
    }

    // ---- checkip / usage by address -----------------------------------------------------------

    /**
     * The caller's public IP as this server sees it. The caller is the account that last made an
     * authenticated call from this address; its selected slot is the one last saved / updated
     * (selectedPort), else slot 1, as the app auto-selects it; selectedPort -1 = disconnected.
     * Answer: that slot's exit IP when it has one, else the remote address.
     */
    synchronized String publicIp(String remote) {
        Account a = state.accounts.get(lastByAddr.getOrDefault(remote, ""));
        if (a != null && a.selectedPort >= 0 && ACTIVE.equals(a.status)) {
            int port = a.selectedPort == 0 ? 1 : a.selectedPort;
            for (Slot s : a.slots) if (s.port == port && !s.exitIp.isEmpty()) return s.exitIp;
        }
        return remote;
    }

    synchronized void accrueByAddr(String remote, long bytes) {
        Account a = state.accounts.get(lastByAddr.getOrDefault(remote, ""));
        if (a != null) {
            accrue(a, bytes);
            persist();
        }
    }

    synchronized void persist() {
        if (!dirty || stateFile == null) return;
        try {
            Model.save(state, stateFile);
            dirty = false;
        } catch (IOException e) {
            System.err.println("backend: cannot save state: " + e);
        }
    }

    // ---- small helpers ----------------------------------------------------------------------

    Account auth(Map<String, String> p) {
        Account a = state.accounts.get(norm(p.getOrDefault("email", "")));
        String token = p.get("auth_token");
        if (a == null || token == null || token.isEmpty() || !a.tokens.contains(token)) return null;
        return a;
    }

    static String norm(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw new BadRequest("Missing field: " + key);
        return v.trim();
    }

    static boolean validIp(String s) {
        if (s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")) return true;
        if (s.indexOf(':') < 0 || !s.matches("[0-9A-Fa-f:.]+")) return false;
        try {
            return InetAddress.getByName(s) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static com.google.gson.JsonPrimitive str(String s) { return new com.google.gson.JsonPrimitive(s); }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject err(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("message", message);
        return o;
    }

    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String m) { super(m); }
    }
}
