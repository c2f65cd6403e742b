// Replacement of the app's back-end server, for runs and tests on this machine. One HTTP server
// on 127.0.0.1 answers for every host the app calls: the client rewrites
// scheme://HOST/PATH?QUERY to http://127.0.0.1:PORT/HOST/PATH?QUERY, so the original host is the
// first path segment. State lives in memory and, with a state file, is saved as JSON.
package backend;

import backend.Model.Account;
import backend.Model.Slot;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    static final Set<String> API_HOSTS = Set.of("api2.vpnhome.example", "api2.vpnservice.example", "api.dnsservice.example");
    static final Set<String> HOSTS = Set.of("api2.vpnhome.example", "api2.vpnservice.example", "api.dnsservice.example",
            "checkip.amazonaws.com", "files.vpn.example", "vpnportal.example", "www.provider.example");

    private final int requestedPort;
    private final Commands commands;
    private HttpServer server;
    private ExecutorService pool;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastAnswered;

    /** @param port 0 = any free port */
    public BackendServer(int port) { this(port, null); }

    /** @param stateFile JSON file to load at start and save after each change; null = memory only */
    public BackendServer(int port, Path stateFile) {
        this.requestedPort = port;
        try {
            this.commands = new Commands(Model.load(stateFile), stateFile);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read state file " + stateFile, e);
        }
        commands.persist();
    }

    public BackendServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + requestedPort, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() { return server == null ? requestedPort : server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The client-side rewrite, for tests: https://HOST/PATH?Q → http://127.0.0.1:PORT/HOST/PATH?Q. */
    public String rewrite(String url) {
        URI u = URI.create(url);
        String path = u.getRawPath() == null ? "" : u.getRawPath();
        return baseUrl() + "/" + u.getHost() + path + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    }

    /**
     * Lets the requests being answered finish and waits for a quiet 50 ms (up to 2 s in all), so no
     * client reads a cut-off answer; then stops.
     */
    public void stop() {
        for (long end = System.currentTimeMillis() + 2000; (inFlight.get() > 0
                || System.currentTimeMillis() - lastAnswered < 50) && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        commands.persist();
    }

    // ---- seeding and state views for tests ------------------------------------------------------

    /** Creates (or resets) a verified account with a plan and {@code slots} slots, all configured with a default location. */
    public void seedAccount(String email, String password, String packageName, int slots) {
        seedAccount(email, password, packageName, slots, slots);
    }

    /** As above; only the first {@code configuredSlots} slots get a location, the rest stay to be set up. */
    public void seedAccount(String email, String password, String packageName, int slots, int configuredSlots) {
        String pkg = packageName(packageName);
        synchronized (commands) {
            String key = Commands.norm(email);
            Account a = commands.state.accounts.get(key);
            if (a == null) {
                String local = key.contains("@") ? key.substring(0, key.indexOf('@')) : key;
                a = commands.newAccount(key, password, local.isEmpty() ? "Test" : local, "Tester", "US");
            } else a.passwordHash = Model.hashPassword(password);
            a.emailVerified = true;
            if (pkg.isEmpty()) {
                a.slots.clear();
                a.packageName = "";
                a.status = "";
                a.nextDueDate = "";
            } else commands.startPlan(a, pkg, slots, Math.min(configuredSlots, slots));
            commands.persist();
        }
    }

    private static String packageName(String s) {
        String v = s == null ? "" : s.trim();
        if (v.isEmpty()) return "";
        for (String p : Catalog.PACKAGES)
            if (p.equalsIgnoreCase(v) || p.toLowerCase(Locale.ROOT).startsWith(v.toLowerCase(Locale.ROOT))) return p;
        throw new IllegalArgumentException("unknown package " + s + " (one of " + Catalog.PACKAGES + ")");
    }

    public record SlotView(int port, String ipType, String country, String region, String isp, String ti, String exitIp,
                           String vpnUsername, String vpnPassword, String wgPrivateKey, String wgIpv4, String dnsserver1,
                           Map<String, Integer> updatesLeft) {}

    public record AccountView(String email, String firstName, String lastName, String country, boolean emailVerified,
                              String packageName, String status, String nextDueDate, boolean cancelAtPeriodEnd,
                              int totalSlots, List<SlotView> slots, int selectedPort, int activeTokens,
                              Map<String, String> deviceTokens, long usageBytes, int orders) {}

    /** A read-only snapshot of an account, or null. */
    public AccountView account(String email) {
        synchronized (commands) {
            Account a = commands.state.accounts.get(Commands.norm(email));
            if (a == null) return null;
            commands.roll(a);
            List<SlotView> slots = new ArrayList<>();
            for (Slot s : a.slots)
                slots.add(new SlotView(s.port, s.ipType, s.country, s.region, s.isp, s.ti, s.exitIp, s.vpnusername,
                        s.vpnpassword, s.wgprivatekey, s.wgipv4, s.dnsserver1, Map.copyOf(s.updatesLeft)));
            Map<String, String> devices = new LinkedHashMap<>();
            a.devices.forEach((k, d) -> devices.put(k, d.token));
            return new AccountView(a.email, a.firstname, a.lastname, a.country, a.emailVerified, a.packageName, a.status,
                    a.nextDueDate, a.cancelAtPeriodEnd, a.slots.size(), List.copyOf(slots), a.selectedPort, a.tokens.size(),
                    Map.copyOf(devices), a.usageBytes, a.orders.size());
        }
    }

    public boolean passwordMatches(String email, String password) {
        synchronized (commands) {
            Account a = commands.state.accounts.get(Commands.norm(email));
            return a != null && Model.checkPassword(password, a.passwordHash);
        }
    }

    /** Mails the server "sent" to this address (verification and reset links), oldest first. */
    public List<String> outbox(String email) {
        synchronized (commands) {
            Account a = commands.state.accounts.get(Commands.norm(email));
            return a == null ? List.of() : List.copyOf(a.outbox);
        }
    }

    /** Counts VPN traffic for an account (by e-mail) or a guest (by device id). */
    public void recordUsage(String emailOrDeviceId, long bytes) {
        synchronized (commands) {
            Account a = commands.state.accounts.get(Commands.norm(emailOrDeviceId));
            if (a != null) commands.accrue(a, bytes);
            else {
                Model.Guest g = commands.state.guests.get(emailOrDeviceId);
                if (g == null) throw new IllegalArgumentException("no account or guest " + emailOrDeviceId);
                g.usageBytes += bytes;
            }
            commands.persist();
        }
    }

    /**
     * Marks a slot as the connected one and this account as the caller from 127.0.0.1; checkip then
     * answers the slot's exit IP. port 0 = default (slot 1), -1 = disconnected (checkip answers the
     * remote address).
     */
    public void selectSlot(String email, int port) {
        synchronized (commands) {
            Account a = commands.state.accounts.get(Commands.norm(email));
            if (a == null) throw new IllegalArgumentException("no account " + email);
            a.selectedPort = Math.max(port, -1);
            commands.lastByAddr.put("127.0.0.1", a.email);
            commands.persist();
        }
    }

    /** Replaces the clock used for due dates and usage periods. */
    public void setClock(Clock clock) { commands.clock = clock; }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            String raw = ex.getRequestURI().getRawPath() == null ? "/" : ex.getRequestURI().getRawPath();
            String t = raw.startsWith("/") ? raw.substring(1) : raw;
            int i = t.indexOf('/');
            String first = decode(i < 0 ? t : t.substring(0, i)).toLowerCase(Locale.ROOT);
            String rest = i < 0 ? "/" : t.substring(i);
            String host = first;
            if (!HOSTS.contains(first)) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                rest = raw;
            }
            String remote = ex.getRemoteAddress().getAddress().getHostAddress();
            String query = ex.getRequestURI().getRawQuery();
            if (API_HOSTS.contains(host)) api(ex, query, remote);
            else if (host.equals("checkip.amazonaws.com")) {
                // The real checkip.amazonaws.com answers the caller's own public address; here
                // commands.publicIp picks the answer, and its length is then counted as the
                // caller's traffic.
                String body = commands.publicIp(remote) + "\n";
                send(ex, 200, "text/plain; charset=utf-8", body);
                commands.accrueByAddr(remote, body.length());
            } else if (host.equals("files.vpn.example")) files(ex, rest, remote);
            else if (host.equals("vpnportal.example")) {
                if (rest.equals("/dashboard/modules/addons/whmcsapimodule/vpn_hostnames_free_ip.txt"))
                    send(ex, 200, "text/plain; charset=utf-8", Catalog.freeHostList());
                else send(ex, 404, "text/plain; charset=utf-8", "not found\n");
            } else if (host.equals("www.provider.example")) web(ex, rest, query);
            else if (rest.equals("/") || rest.isEmpty())
                send(ex, 200, "text/plain; charset=utf-8", "backend stand-in; hosts: " + String.join(", ", HOSTS) + "\n");
            else send(ex, 404, "text/plain; charset=utf-8", "unknown host " + first + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "internal error: " + e + "\n");
        } finally {
            ex.close();
            lastAnswered = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void api(HttpExchange ex, String query, String remote) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new LinkedHashMap<>(form(query));
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.contains("json") && !text.isBlank()) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject())
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                    p.put(m.getKey(), m.getValue().isJsonPrimitive() ? m.getValue().getAsString() : m.getValue().toString());
        } else p.putAll(form(text));
        Commands.Reply r = commands.run(p, remote, body.length + (query == null ? 0 : query.length()));
        send(ex, r.code(), r.type(), r.body());
    }

    private void files(HttpExchange ex, String path, String remote) throws IOException {
        Model.Keys k = commands.state.keys;
        String body;
        switch (path) {
            case "/downloads/wg/wg_vpn.conf": body = Catalog.wgTemplate(k); break;
            case "/downloads/wg/awg_vpn.conf": body = Catalog.awgTemplate(k); break;
            case "/downloads/ovpn/vpn-app.tcp.vpn.example.ovpn": body = Catalog.ovpnTemplate(k, true, false); break;
            case "/downloads/ovpn/vpn-app.udp.vpn.example.ovpn": body = Catalog.ovpnTemplate(k, false, false); break;
            case "/downloads/ovpn/vpn-app-free.tcp.vpn.example.ovpn": body = Catalog.ovpnTemplate(k, true, true); break;
            case "/downloads/ovpn/vpn-app-free.udp.vpn.example.ovpn": body = Catalog.ovpnTemplate(k, false, true); break;
            default:
                send(ex, 404, "text/plain; charset=utf-8", "not found\n");
                return;
        }
        send(ex, 200, "text/plain; charset=utf-8", body);
        commands.accrueByAddr(remote, body.length());
    }

    // ---- www.provider.example pages -------------------------------------------------------------

    private void web(HttpExchange ex, String path, String query) throws IOException {
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        Map<String, String> f = post ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : Map.of();
        Map<String, String> q = form(query);
        String html;
        switch (path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path) {
            case "/dashboard/pwreset.php":
                if (post) {
                    commands.requestPasswordReset(f.get("email"));
                    String host = ex.getRequestHeaders().getFirst("Host");
                    String base = host == null ? baseUrl() : "http://" + host;
                    ex.getResponseHeaders().set("Location", base + "/www.provider.example/dashboard/index.php?rp=/password/reset/email/validate");
                    send(ex, 302, "text/html; charset=utf-8", "");
                    return;
                }
                html = page("Reset your password", "<p>Enter your e-mail address and we will send you a link to choose a new password.</p>"
                        + "<form method=\"post\" action=\"pwreset.php\"><input type=\"email\" name=\"email\" required>"
                        + " <button type=\"submit\">Send reset link</button></form>");
                break;
            case "/dashboard/index.php": {
                String rp = q.getOrDefault("rp", "");
                if (rp.equals("/password/reset/email/validate")) {
                    html = page("Check your e-mail", "<p>If an account exists for that address, a link to reset the password is on its way.</p>");
                } else if (rp.startsWith("/password/reset/redeem/")) {
                    String token = rp.substring("/password/reset/redeem/".length());
                    if (post) {
                        String e = commands.redeemReset(token, f.get("password"));
                        html = page(e == null ? "Password changed" : "Password not changed",
                                "<p>" + esc(e == null ? "Your password was changed. Sign in with the new one." : e) + "</p>");
                    } else if (commands.knownResetToken(token)) {
                        html = page("Choose a new password", "<form method=\"post\" action=\"index.php?rp=" + esc(rp) + "\">"
                                + "<input type=\"password\" name=\"password\" minlength=\"6\" required> <button type=\"submit\">Save</button></form>");
                    } else html = page("Link expired", "<p>This reset link is not valid.</p>");
                } else html = page("Client area", "<p>Nothing here.</p>");
                break;
            }
            case "/dashboard/clientarea.php":
                html = commands.verify(q.get("verificationId"))
                        ? page("E-mail verified", "<p>Thank you, your e-mail address is verified.</p>")
                        : page("Client area", "<p>This verification link is not valid.</p>");
                break;
            case "/dashboard/supporttickets.php":
                if (post) {
                    long id = commands.openTicket(f.getOrDefault("email", ""), f.getOrDefault("subject", ""), f.getOrDefault("message", ""));
                    html = page("Ticket opened", "<p>Ticket #" + id + " is open. We will answer by e-mail.</p>");
                } else html = page("Support tickets", "<form method=\"post\" action=\"supporttickets.php\">"
                        + "<p><input type=\"email\" name=\"email\" placeholder=\"E-mail\" required></p>"
                        + "<p><input name=\"subject\" placeholder=\"Subject\" required></p>"
                        + "<p><textarea name=\"message\" required></textarea></p><button type=\"submit\">Open ticket</button></form>");
                break;
            case "/dashboard/upgrade.php":
                html = page("Upgrade", "<ul><li>Datacenter VPN: $4.99/month</li><li>Business Residential VPN: $14.99/month</li>"
                        + "<li>Premium Residential VPN: $29.99/month</li></ul><p>Plans are bought in the app.</p>");
                break;
            case "/terms-of-service":
                html = page("Terms of Service", "<p>The service is provided as is. Do not use it for unlawful traffic."
                        + " Plans renew monthly until cancelled; a cancelled plan ends immediately or at the end of the billing period.</p>");
                break;
            case "/privacy-policy":
                html = page("Privacy Policy", "<p>We store your name, e-mail address, country, device tokens and the amount of"
                        + " traffic per billing period. We do not log the sites you visit.</p>");
                break;
            default:
                send(ex, 404, "text/html; charset=utf-8", page("Not found", "<p>No such page.</p>"));
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- plumbing ------------------------------------------------------------------------------

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, b.length == 0 || head ? -1 : b.length);
        if (b.length > 0 && !head) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- command line --------------------------------------------------------------------------

    /** --port N (default 8080), --state FILE. Paid accounts come only from a test's own seedAccount call. */
    public static void main(String[] args) {
        int port = 8080;
        Path state = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--port": port = Integer.parseInt(need(a, v)); i++; break;
                case "--state": state = Path.of(need(a, v)); i++; break;
                default:
                    System.err.println("usage: BackendServer [--port N] [--state FILE]");
                    System.exit(2);
            }
        }
        BackendServer s = new BackendServer(port, state);
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend listening on " + s.baseUrl());
    }

    private static String need(String opt, String v) {
        if (v == null) throw new IllegalArgumentException(opt + " needs a value");
        return v;
    }
}
