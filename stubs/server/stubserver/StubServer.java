// Stand-in for the app's server, for tests and local runs: the HTTP API under /ats/, the maps web
// APIs under /maps/api/, a control API under /stub/ (a simulated customer), and the WebSocket
// (StubSocket). All state is kept in memory in the instance.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import org.java_websocket.WebSocket;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final class Driver {
        String id, name, email, phone, password, image = "", pendingPhone;
        boolean verified;
    }

    static final class Ride {
        String crn, type, laterId, customerId, customerName, customerMobile, pickAdd, dropAdd, driverId;
        String status = "requested", endAddress = "", startDateTime, cancelReason;
        double pickLat, pickLng, dropLat, dropLng, km;
        long created = System.currentTimeMillis(), started, ended;
        final Set<String> offered = new LinkedHashSet<>();
    }

    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> ORDER_STATUS = Map.of("accepted", "Upcoming Ride", "arrived", "Reached Location",
            "started", "Start Ride", "completed", "Completed", "driver_cancelled", "Driver Cancelled", "customer_cancelled", "Customer Cancelled");
    private static final String[] PAGES = {null, "About us", "Contact us", "FAQ", null, null, "Help"};

    final Random random = new Random();
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Ride> rides = new LinkedHashMap<>();
    final Map<String, WebSocket> sockets = new LinkedHashMap<>();
    final Map<String, double[]> locations = new HashMap<>();
    final Map<String, List<String>> received = new HashMap<>();
    final Map<String, JsonArray> trips = new HashMap<>();
    private int nextDriver = 1, nextCustomer = 1001;
    private HttpServer http;
    private StubSocket socket;

    public static StubServer start(int httpPort, int wsPort) throws IOException {
        StubServer s = new StubServer();
        try {
            s.socket = new StubSocket(s, wsPort);
            s.socket.startAndWait();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.http = https;
            s.http.createContext("/", s::serve);
            s.http.start();
            return s;
        } catch (IOException | GeneralSecurityException e) {
            s.stop();
            throw new IOException(e);
        }
    }

    /** TLS with the key that the build makes in target/stub.p12 (the tests trust its certificate). */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (socket != null) socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080, wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 19400;
        start(httpPort, wsPort);
        System.out.println("Stand-in server: https://127.0.0.1:" + httpPort + "/ (/ats/, /maps/api/, /stub/), ws://127.0.0.1:" + wsPort);
    }

    /** The last OTP made for the phone, or null. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    /** {lat, lng, bearing} of the driver's last case_value 3, or null. */
    public synchronized double[] lastLocation(String driverId) {
        double[] l = locations.get(driverId);
        return l == null ? null : l.clone();
    }

    /** The raw messages the WebSocket received from the driver, oldest first. */
    public synchronized List<String> received(String driverId) {
        return new ArrayList<>(received.getOrDefault(driverId, List.of()));
    }

    // ---- JSON and formatting helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e
                    : v instanceof Boolean b ? new JsonPrimitive(b) : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject fail(String message) {
        return obj("status", "false", "message", message);
    }

    static JsonObject ok(String message, Object response) {
        JsonObject o = obj("status", "true");
        if (message != null) o.addProperty("message", message);
        if (response != null) o.add("response", obj("r", response).get("r"));
        return o;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Base fare: 50 plus 12 per km; the final fare adds 5% tax. */
    static double fare(double km) {
        return 50 + 12 * km;
    }

    static double finalFare(double km) {
        return fare(km) * 1.05;
    }

    static String time(long ms) {
        return ms == 0 ? "0000-00-00 00:00:00" : LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(FMT);
    }

    /** Sends {key, response} to the driver's socket; false when the driver is not connected. */
    boolean push(String driverId, String key, JsonObject response) {
        return send(sockets.get(driverId), key, response);
    }

    static boolean send(WebSocket conn, String key, JsonObject response) {
        if (conn == null || !conn.isOpen()) return false;
        conn.send(obj("key", key, "response", response).toString());
        return true;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            JsonObject r = null;
            if (path.startsWith("/ats/api/getPageContent/")) {
                page(ex, path.substring(path.lastIndexOf('/') + 1));
                return;
            } else if (path.startsWith("/maps/api/geocode/json")) {
                r = Geo.geocode(p);
            } else if (path.startsWith("/maps/api/directions/json")) {
                r = Geo.directions(p);
            } else synchronized (this) {
                if (path.startsWith("/ats/driverapi/")) r = api(path.substring(15), p);
                else if (path.startsWith("/stub/")) r = control(path.substring(6), p);
            }
            json(ex, r == null ? 404 : 200, r == null ? fail("Not found") : r);
        } catch (IllegalArgumentException e) {
            json(ex, 400, fail(e.getMessage()));
        } catch (RuntimeException e) {
            json(ex, 500, fail(e.toString()));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        respond(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void page(HttpExchange ex, String n) throws IOException {
        int i = n.matches("\\d+") ? Integer.parseInt(n) : 0;
        String title = i < PAGES.length ? PAGES[i] : null;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (title == null ? "Not found" : title)
                + "</title></head><body><h1>" + (title == null ? "Page " + n + " not found" : title) + "</h1>"
                + (title == null ? "" : "<p>Page " + i + " of the driver's information pages.</p>") + "</body></html>";
        respond(ex, title == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Query string plus a form-encoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- /ats/driverapi/

    private String newOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        return otp;
    }

    private Driver byPhone(String phone) {
        for (Driver d : drivers.values()) if (d.phone.equals(phone)) return d;
        return null;
    }

    private static JsonObject profile(Driver d) {
        return obj("driver_name", d.name, "driver_email", d.email, "driver_mobile", d.phone, "driver_profile_image", d.image);
    }

    private JsonObject api(String name, Map<String, String> p) {
        String phone = p.getOrDefault("phone", ""), otp = p.getOrDefault("otp", "");
        Driver d = name.equals("update_profile") || name.equals("update_phoneno") ? drivers.get(p.get("id")) : byPhone(phone);
        switch (name) {
            case "registration":
                if (phone.isEmpty() || p.getOrDefault("password", "").isEmpty()) return fail("Phone and password are required");
                if (d != null) return fail("Mobile number is already registered");
                d = new Driver();
                d.id = String.valueOf(nextDriver++);
                d.name = (p.getOrDefault("first_name", "") + " " + p.getOrDefault("last_name", "")).trim();
                d.email = p.getOrDefault("email", "");
                d.phone = phone;
                d.password = p.get("password");
                drivers.put(d.id, d);
                newOtp(phone); // the OTPs go to the phone (read them with lastOtp), never into an answer
                return ok("Registered, please verify the OTP", obj("driver_mobile", phone));
            case "typeotp":
                if (d == null) return fail("Mobile number is not registered");
                if (!otp.equals(otps.get(phone))) return fail("Invalid OTP");
                d.verified = true;
                return ok("OTP verified", null);
            case "resend_otp":
                if (d == null) return fail("Mobile number is not registered");
                newOtp(phone);
                return ok("OTP sent to " + phone, null);
            case "login":
                if (d == null) return fail("Mobile number is not registered");
                if (!d.password.equals(p.get("password"))) return fail("Invalid password");
                if (!d.verified) {
                    JsonObject o = fail("Otp is not verified.");
                    o.add("response", obj("driver_verification", "0"));
                    return o;
                }
                JsonObject r = profile(d);
                r.addProperty("driver_id", d.id);
                r.addProperty("driver_wallet", "0");
                r.addProperty("driver_verification", "1");
                r.addProperty("driver_vechile_number", "");
                return ok("Logged in", r);
            case "forgot_password":
                if (d == null) return fail("Mobile number is not registered");
                if (!d.verified) return fail("Mobile no is not verified");
                newOtp(phone);
                return ok("OTP sent to " + phone, null);
            case "update_password":
                if (d == null) return fail("Mobile number is not registered");
                if (!otp.equals(otps.get(phone))) return fail("OTP does not match");
                d.password = p.getOrDefault("password", "");
                d.verified = true;
                return ok("Password updated", null);
            case "update_profile": {
                if (d == null) return fail("Driver not found");
                Driver other = byPhone(phone);
                boolean newPhone = "1".equals(p.get("phone_status"));
                if (newPhone && other != null && other != d) return fail("Mobile number is used by another driver");
                if (!p.getOrDefault("name", "").isEmpty()) d.name = p.get("name");
                d.email = p.getOrDefault("email", d.email);
                if (!p.getOrDefault("image", "").isEmpty()) d.image = p.get("image");
                if (!newPhone) return ok(null, profile(d));
                d.pendingPhone = phone;
                newOtp(phone);
                return ok("OTP sent to " + phone, null);
            }
            case "update_phoneno":
                if (d == null) return fail("Driver not found");
                if (!phone.equals(d.pendingPhone) || !otp.equals(otps.get(phone))) return fail("Invalid OTP");
                d.phone = phone;
                d.pendingPhone = null;
                return ok("Mobile number updated", profile(d));
            case "driver_History":
                JsonObject o = ok(null, null);
                o.add("past", history(p.getOrDefault("driver_id", "")));
                return o;
            case "get_dashboard_details": {
                long now = System.currentTimeMillis(), day = 86_400_000L;
                Long since = switch (p.getOrDefault("period", "")) {
                    case "today" -> LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    case "previous_week" -> now - 7 * day;
                    case "one_year" -> now - 365 * day;
                    default -> null;
                };
                if (since == null) return fail("Unknown period");
                int count = 0;
                double total = 0;
                for (Ride ride : rides.values()) {
                    if (ride.status.equals("completed") && ride.ended >= since && ride.driverId.equals(String.valueOf(p.get("driver_id")))) {
                        count++;
                        total += finalFare(ride.km);
                    }
                }
                return obj("status", "true", "total_orders", String.valueOf(count), "total_fare", money(total));
            }
            case "cancel_reasons": {
                JsonArray a = new JsonArray();
                String[] reasons = {"Customer not reachable", "Customer did not come", "Vehicle problem", "Wrong pick-up location"};
                for (int i = 0; i < reasons.length; i++) a.add(obj("id", String.valueOf(i + 1), "reason", reasons[i]));
                return ok(null, a);
            }
            default:
                return null;
        }
    }

    private JsonArray history(String driverId) {
        List<JsonObject> rows = new ArrayList<>();
        for (Ride r : rides.values()) {
            if (!driverId.equals(r.driverId)) continue;
            boolean done = r.status.equals("completed");
            double base = done ? fare(r.km) : 0, tax = base * 0.05, total = base + tax, company = base * 0.2;
            JsonObject o = obj("order_id", r.crn, "customer_id", r.customerId, "final_fare", money(total),
                    "drop_area_name", done && !r.endAddress.isEmpty() ? r.endAddress : r.dropAdd, "pickup_area_name", r.pickAdd,
                    "pickup_coordinates", r.pickLat + "," + r.pickLng, "order_status", ORDER_STATUS.get(r.status),
                    "customer_name", r.customerName, "customer_mobile", r.customerMobile, "created_on", time(r.created),
                    "customer_image", "", "total_fare", money(base), "drop_date_time", time(r.ended),
                    "pickup_date_time", time(r.started), "total_distance_traveled", money(r.km),
                    "total_time_traveled", String.valueOf(done ? Math.round((r.ended - r.started) / 60000.0) : 0),
                    "payment_type", "Cash", "total_tax", money(tax), "total_company_commission", money(company),
                    "total_driver_commission", money(total - company), "wallet_amount_paid", "0", "cash_amount_paid", money(total),
                    "ride_start_time", r.started == 0 ? null : time(r.started));
            if (r.type.equals("OUT")) {
                double km = Geo.km(r.pickLat, r.pickLng, r.dropLat, r.dropLng);
                o.addProperty("estimated_price", money(finalFare(km)));
                o.addProperty("estimated_distance", money(km));
            }
            rows.add(o);
        }
        Collections.reverse(rows);
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    // ---- /stub/ control API (the simulated customer)

    /** Coordinates or a place name; the default when empty. */
    private static double[] where(String s, double[] dflt) {
        if (s == null || s.isBlank()) return dflt;
        double[] pt = Geo.point(s);
        if (pt == null) throw new IllegalArgumentException("Unknown place: " + s);
        return pt;
    }

    private double[] randomPlace(double[] not) {
        while (true) {
            Geo.Place pl = Geo.PLACES.get(random.nextInt(Geo.PLACES.size()));
            if (not == null || Geo.km(pl.lat(), pl.lng(), not[0], not[1]) > 0.1) return new double[]{pl.lat(), pl.lng()};
        }
    }

    private Ride newRide(Map<String, String> p, String type, double[] near) {
        Ride r = new Ride();
        do r.crn = "CRN" + String.format("%06d", random.nextInt(1_000_000)); while (rides.containsKey(r.crn));
        r.type = type;
        r.laterId = p.getOrDefault("ride_later_order_id", "");
        r.customerId = p.getOrDefault("customer_id", String.valueOf(nextCustomer++));
        r.customerName = p.getOrDefault("customer_name", "Customer " + r.customerId);
        r.customerMobile = p.getOrDefault("customer_mobile", "+919" + String.format("%09d", random.nextInt(1_000_000_000)));
        Geo.Place close = near == null ? null : Geo.nearest(near[0], near[1]);
        double[] a = where(p.get("pickup"), close == null ? randomPlace(null) : new double[]{close.lat(), close.lng()});
        double[] b = where(p.get("drop"), randomPlace(a));
        r.pickLat = a[0];
        r.pickLng = a[1];
        r.dropLat = b[0];
        r.dropLng = b[1];
        r.pickAdd = Geo.addressOf(a[0], a[1]);
        r.dropAdd = Geo.addressOf(b[0], b[1]);
        rides.put(r.crn, r);
        return r;
    }

    private static JsonObject request(Ride r) {
        return obj("status", "true", "order_id", r.crn, "customer_id", r.customerId, "customer_name", r.customerName,
                "pickup_area_name", r.pickAdd, "drop_area_name", r.dropAdd, "pickup_coordinates", r.pickLat + "," + r.pickLng,
                "drop_coordinates", r.dropLat + "," + r.dropLng, "customer_profile_image", "", "ride_type", r.type,
                "ride_later_order_id", r.laterId);
    }

    private JsonObject control(String name, Map<String, String> p) {
        String driver = p.getOrDefault("driver_id", "");
        Ride r = rides.get(p.getOrDefault("crn", ""));
        switch (name) {
            case "book": {
                List<String> to = driver.isEmpty() ? new ArrayList<>(sockets.keySet()) : Arrays.asList(driver.split(","));
                r = newRide(p, "OUT".equalsIgnoreCase(p.get("ride_type")) ? "OUT" : "NOW", to.isEmpty() ? null : locations.get(to.get(0)));
                JsonArray sent = new JsonArray();
                for (String d : to) {
                    if (!d.isBlank() && push(d, "new_ride_request", request(r))) {
                        r.offered.add(d);
                        sent.add(d);
                    }
                }
                JsonObject o = request(r);
                o.addProperty("crn", r.crn);
                o.addProperty("customer_mobile", r.customerMobile);
                o.add("sent_to", sent);
                return o;
            }
            case "cancel": {
                if (r == null) throw new IllegalArgumentException("No ride " + p.get("crn"));
                boolean before = r.status.equals("requested");
                if (!before && !Set.of("accepted", "arrived", "started").contains(r.status))
                    throw new IllegalArgumentException("Ride " + r.crn + " is already " + r.status);
                r.status = "customer_cancelled";
                JsonArray sent = new JsonArray();
                String key = before ? "remove_request" : "cancel_request";
                for (String d : before ? r.offered : Set.of(r.driverId))
                    if (push(d, key, obj("status", "true", "crn", r.crn, "message", "The customer cancelled the ride"))) sent.add(d);
                return obj("status", "true", "crn", r.crn, "pushed", key, "sent_to", sent);
            }
            case "assign": {
                if (driver.isEmpty()) throw new IllegalArgumentException("driver_id is required");
                if (r == null) r = p.containsKey("crn") ? null : newRide(p, "OUT", locations.get(driver));
                if (r == null || !r.type.equals("OUT") || !(r.status.equals("requested") || r.status.equals("accepted") && driver.equals(r.driverId)))
                    throw new IllegalArgumentException("No outstation booking " + p.get("crn") + " to assign");
                r.driverId = driver;
                r.status = "accepted";
                r.startDateTime = p.getOrDefault("ride_start_date_time", time(System.currentTimeMillis() + 86_400_000L));
                double km = Geo.km(r.pickLat, r.pickLng, r.dropLat, r.dropLng);
                boolean sent = push(driver, "driver_assigned", obj("status", true,
                        "message", "Outstation ride " + r.crn + " on " + r.startDateTime + " is assigned to you",
                        "cus_pickup_add", r.pickAdd, "cus_drop_add", r.dropAdd, "customer_name", r.customerName,
                        "customer_mobile", r.customerMobile, "ride_start_date_time", r.startDateTime,
                        "estimated_price", money(finalFare(km)), "estimated_distance", money(km)));
                return obj("status", "true", "crn", r.crn, "driver_id", driver, "delivered", sent);
            }
            case "notify": {
                boolean sent = push(driver, "notification", obj("status", true, "message", p.getOrDefault("message", "")));
                return obj("status", "true", "driver_id", driver, "delivered", sent);
            }
            case "state": {
                if (driver.isEmpty()) throw new IllegalArgumentException("driver_id is required");
                double[] l = locations.get(driver);
                JsonArray got = new JsonArray();
                for (String m : received.getOrDefault(driver, List.of())) got.add(JsonParser.parseString(m));
                return obj("status", "true", "driver_id", driver, "online", sockets.containsKey(driver),
                        "location", l == null ? null : obj("lat", l[0], "lng", l[1], "bearing", l[2]),
                        "rides", history(driver), "trips", trips.getOrDefault(driver, new JsonArray()), "received", got);
            }
            default:
                return null;
        }
    }
}
