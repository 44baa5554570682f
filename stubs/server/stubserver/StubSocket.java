// Stand-in for the app's server, for tests and local runs: the WebSocket. The app sends JSON with
// case_value; answers go out as {"key":..., "response":{...}}. State lives in StubServer.
package stubserver;

import com.google.gson.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import static stubserver.StubServer.*;

final class StubSocket extends WebSocketServer {

    private static final Set<String> ACTIVE = Set.of("accepted", "arrived", "started");
    private final StubServer s;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    StubSocket(StubServer server, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        s = server;
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure != null) throw new IOException("WebSocket could not listen", failure);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (s) {
            String id = conn.getAttachment();
            if (id != null && s.sockets.get(id) == conn) s.sockets.remove(id);
        }
    }

    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject m, String key) {
        try {
            return Double.parseDouble(str(m, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (s) {
            try {
                JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                String me = str(m, "driver_id").isEmpty() ? Objects.requireNonNullElse(conn.getAttachment(), "") : str(m, "driver_id");
                s.received.computeIfAbsent(me, k -> new ArrayList<>()).add(text);
                handle(conn, m, me, s.rides.get(str(m, "crn")));
            } catch (RuntimeException e) {
                System.err.println("Stand-in server ignored " + text + ": " + e);
            }
        }
    }

    private void handle(WebSocket conn, JsonObject m, String me, Ride r) {
        String crn = str(m, "crn");
        boolean mine = r != null && !me.isEmpty() && me.equals(r.driverId) && ACTIVE.contains(r.status);
        switch (str(m, "case_value")) {
            case "1" -> {
                conn.setAttachment(me);
                WebSocket old = s.sockets.put(me, conn);
                if (old != null && old != conn) send(old, "disconnect", obj("status", "false", "message", "You are logged in on another device"));
                send(conn, "socket_connected", obj("status", "true", "message", "Driver is online"));
            }
            case "3" -> s.locations.put(me, new double[]{num(m, "lat"), num(m, "lng"), num(m, "bearing")});
            case "15", "37" -> accept(conn, me, r, crn, str(m, "case_value").equals("37"));
            case "28" -> {
                if (r != null) r.offered.remove(me);
            }
            case "17" -> {
                if (mine && r.status.equals("accepted")) r.status = "arrived";
            }
            case "7" -> {
                if (mine) {
                    r.status = "started";
                    r.started = System.currentTimeMillis();
                }
                send(conn, "ongoing_ride", mine ? ongoing(r) : fail("No ride " + crn + " to start"));
            }
            case "8" -> end(conn, m, mine ? r : null, crn);
            case "9" -> {
                if (mine) {
                    r.status = "driver_cancelled";
                    r.cancelReason = str(m, "cancel_reason_response_id");
                }
                send(conn, "ride_canceled", mine ? obj("status", "true", "crn", crn, "message", "Ride " + crn + " is cancelled") : fail("No ride " + crn + " to cancel"));
            }
            case "11" -> send(conn, "acknowledged", obj("status", "true", "crn", crn));
            case "27" -> send(conn, "ongoing_ride", mine ? ongoing(r) : fail("No ongoing ride"));
            case "38" -> {
                boolean open = r != null && r.status.equals("requested");
                if (open) {
                    r.status = "customer_cancelled";
                    for (String d : r.offered)
                        s.push(d, "remove_request", obj("status", "true", "crn", crn, "message", "The request was withdrawn"));
                }
                send(conn, "job_canceled", open ? obj("status", "true", "crn", crn, "message", "Your request " + crn + " is cancelled")
                        : obj("status", "false", "crn", crn, "message", "No open request " + crn));
            }
            case "39" -> {
                JsonObject trip = m.deepCopy();
                trip.remove("case_value");
                s.trips.computeIfAbsent(me, k -> new JsonArray()).add(trip);
                int stops = m.has("destinations") ? m.getAsJsonArray("destinations").size() : 0;
                send(conn, "pooling_booking", obj("status", "true", "message", String.format(Locale.ROOT,
                        "Your trip from %s to %s on %s for %s passengers (%d stops) is published", str(m, "from_address"),
                        str(m, "to_address"), str(m, "travel_date_time"), str(m, "passengers_allowed"), stops)));
            }
            default -> {
            }
        }
    }

    /** The ride's customer and places, as new_request_details and ongoing_ride carry them. */
    private static JsonObject details(Ride r, String status) {
        return obj("status", status, "crn", r.crn, "customer_id", r.customerId, "customer_name", r.customerName,
                "customer_mobile", r.customerMobile, "customer_image", "", "cus_pickup_add", r.pickAdd, "cus_drop_add", r.dropAdd,
                "cus_lat_start", String.valueOf(r.pickLat), "cus_lng_start", String.valueOf(r.pickLng),
                "cus_lat_end", String.valueOf(r.dropLat), "cus_lng_end", String.valueOf(r.dropLng));
    }

    private static JsonObject ongoing(Ride r) {
        JsonObject o = details(r, "true");
        o.addProperty("ride_status", r.status);
        return o;
    }

    private void accept(WebSocket conn, String me, Ride r, String crn, boolean pass) {
        if (r == null || me.isEmpty() || !r.status.equals("requested")) {
            send(conn, "job_already_assigned", obj("status", "false", "crn", crn, "message", r == null ? "No request " + crn
                    : r.status.equals("customer_cancelled") ? "The customer cancelled this request" : "Another driver took this request"));
            return;
        }
        r.driverId = me;
        r.status = "accepted";
        for (String d : r.offered)
            if (!d.equals(me)) s.push(d, "remove_request", obj("status", "true", "crn", crn, "message", "Another driver took this request"));
        if (pass) {
            send(conn, "driver_response", obj("status", "true", "crn", crn, "message", "You accepted the outstation ride " + crn,
                    "driver_name", r.customerName, "mobile_no", r.customerMobile));
        } else {
            JsonObject o = details(r, null);
            o.addProperty("status", true);
            o.addProperty("outstation", r.type.equals("OUT") ? "1" : "0");
            o.addProperty("message", "Ride " + crn + " accepted, pick up " + r.customerName + " at " + r.pickAdd);
            send(conn, "new_request_details", o);
        }
    }

    /** Ends the ride: distance over the points sent, fare from it, end address sent or geocoded. */
    private void end(WebSocket conn, JsonObject m, Ride r, String crn) {
        if (r == null) {
            send(conn, "ride_completed", obj("status", "false", "crn", crn, "message", "No ride " + crn + " in progress"));
            return;
        }
        List<double[]> pts = new ArrayList<>();
        if (m.has("latlng") && m.get("latlng").isJsonArray())
            for (JsonElement e : m.getAsJsonArray("latlng")) pts.add(new double[]{num(e.getAsJsonObject(), "lat"), num(e.getAsJsonObject(), "lng")});
        double km = 0;
        for (int i = 1; i < pts.size(); i++) km += Geo.km(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
        long now = System.currentTimeMillis();
        r.km = km;
        r.ended = now;
        if (r.started == 0) r.started = now;
        r.status = "completed";
        r.endAddress = str(m, "end_add");
        if (r.endAddress.isEmpty() && m.has("end_lat")) r.endAddress = Geo.addressOf(num(m, "end_lat"), num(m, "end_lng"));
        send(conn, "ride_completed", obj("status", "true", "crn", r.crn, "start_address", r.pickAdd,
                "end_address", r.endAddress.isEmpty() ? r.dropAdd : r.endAddress, "customer_name", r.customerName, "customer_image", "",
                "start_ride_time", time(r.started), "final_amount", money(finalFare(km)), "total_distance", money(km)));
    }
}
