// Stand-in for the app's server, for tests and local runs: distances, Google's polyline encoding,
// a small list of places, and the two maps web APIs (geocode, directions) answered from them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.obj;

final class Geo {

    record Place(String name, double lat, double lng) {
        String address() { return name + ", Bengaluru, Karnataka, India"; }
    }

    static final List<Place> PLACES = List.of(
            new Place("MG Road", 12.9756, 77.6050),
            new Place("Majestic Bus Station", 12.9767, 77.5713),
            new Place("Indiranagar", 12.9784, 77.6408),
            new Place("Koramangala", 12.9352, 77.6245),
            new Place("Jayanagar", 12.9308, 77.5838),
            new Place("Hebbal", 13.0358, 77.5970),
            new Place("Whitefield", 12.9698, 77.7500),
            new Place("Electronic City", 12.8452, 77.6602));

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Place nearest(double lat, double lng) {
        Place best = PLACES.get(0);
        for (Place p : PLACES) if (km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) best = p;
        return best;
    }

    /** The place's address when one is within 3 km, else the coordinates as text. */
    static String addressOf(double lat, double lng) {
        Place p = nearest(lat, lng);
        return km(lat, lng, p.lat, p.lng) <= 3 ? p.address() : String.format(Locale.ROOT, "%.6f, %.6f", lat, lng);
    }

    static List<Place> search(String text) {
        List<Place> out = new ArrayList<>();
        for (Place p : PLACES) if (p.name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) out.add(p);
        return out;
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Coordinates, or the first place whose name matches. */
    static double[] point(String s) {
        double[] p = latLng(s);
        if (p != null || s == null || s.isBlank()) return p;
        List<Place> found = search(s);
        return found.isEmpty() ? null : new double[]{found.get(0).lat, found.get(0).lng};
    }

    static String encode(List<double[]> path) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static JsonObject location(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    /** geocode/json: latlng= gives the nearest place's address (or the coordinates), address= the matching places. */
    static JsonObject geocode(Map<String, String> q) {
        // The geocode answers come only from the eight listed places, and each result holds just
        // formatted_address and geometry.location, unlike Google's Geocoding API, which searches
        // its own worldwide data and also returns fields such as address_components and place_id.
        JsonArray results = new JsonArray();
        double[] ll = latLng(q.get("latlng"));
        if (ll != null) results.add(obj("formatted_address", addressOf(ll[0], ll[1]), "geometry", obj("location", location(ll[0], ll[1]))));
        else if (q.get("address") != null)
            for (Place p : search(q.get("address"))) results.add(obj("formatted_address", p.address(), "geometry", obj("location", location(p.lat, p.lng))));
        String status = results.size() > 0 ? "OK" : ll == null && q.get("address") == null ? "INVALID_REQUEST" : "ZERO_RESULTS";
        return obj("results", results, "status", status);
    }

    /** directions/json: one route along a straight path of a few points, at 30 km/h. */
    static JsonObject directions(Map<String, String> q) {
        double[] a = point(q.get("origin")), b = point(q.get("destination"));
        JsonArray routes = new JsonArray();
        if (a == null || b == null) return obj("routes", routes, "status", "NOT_FOUND");
        List<double[]> path = new ArrayList<>();
        // The route is a straight line cut into nine points and given as one leg with a single
        // step, unlike Google's Directions API, which follows roads and splits a leg into
        // turn-by-turn steps.
        for (int i = 0; i <= 8; i++) path.add(new double[]{a[0] + (b[0] - a[0]) * i / 8, a[1] + (b[1] - a[1]) * i / 8});
        long meters = Math.round(km(a[0], a[1], b[0], b[1]) * 1000), seconds = Math.round(meters / (30 / 3.6));
        JsonObject polyline = obj("points", encode(path)), ends = obj("start_location", location(a[0], a[1]), "end_location", location(b[0], b[1]),
                "distance", obj("text", meters >= 1000 ? String.format(Locale.ROOT, "%.1f km", meters / 1000.0) : meters + " m", "value", meters),
                "duration", obj("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds));
        JsonObject step = ends.deepCopy(), leg = ends.deepCopy();
        step.add("polyline", polyline);
        JsonArray steps = new JsonArray(), legs = new JsonArray();
        steps.add(step);
        leg.addProperty("start_address", addressOf(a[0], a[1]));
        leg.addProperty("end_address", addressOf(b[0], b[1]));
        leg.add("steps", steps);
        legs.add(leg);
        routes.add(obj("legs", legs, "overview_polyline", polyline));
        return obj("routes", routes, "status", "OK");
    }
}
