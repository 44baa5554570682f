/*
 * Fetches a directions response off the main thread and, back on the main thread, turns its first
 * route into a blue polyline for the listener. doInBackground returns the body as a UTF-8 string,
 * or null on any IOException. onPostExecute drops the result if the activity is gone; otherwise it
 * decodes the route's encoded points and always passes the options together with the raw JSON. The
 * options are null when the download or parsing failed.
 */
package com.ixvevo.driver.directions;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a directions API response and hands its route to the listener as a polyline.
 */
public class ReadTask extends AsyncTask<String, Void, String> {

    private static String TAG = "Hello";
    /**
     * Used only to check that the requesting screen is still alive before calling the listener.
     */
    private Activity activity;
    private PolyLineInterface listener;

    public ReadTask(Activity activity, PolyLineInterface listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            // Only the first URL argument is fetched.
            HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                // Runs whether or not the read succeeded, so the connection is released on errors
                // too.
                connection.disconnect();
            }
        } catch (IOException e) {
            // An error status also ends here, because getInputStream throws for it, so the
            // listener receives null JSON.
            Log.e(TAG, "ReadTask: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // the screen that asked for the route is gone
        if (activity == null || activity.isFinishing()) return;
        PolylineOptions options = null;
        if (json != null) {
            try {
                // Only routes[0] is used; an empty routes array or a missing key throws, leaving
                // options null.
                String points = new JSONObject(json).getJSONArray("routes").getJSONObject(0)
                        .getJSONObject("overview_polyline").getString("points");
                options = new PolylineOptions().addAll(decodePoly(points)).width(10).color(Color.BLUE).geodesic(true);
            } catch (JSONException e) {
                Log.e(TAG, "ReadTask: " + e);
            }
        }
        // The listener is called even when json is null or parsing failed, so it must accept null
        // options.
        listener.poliyLine(options, json);
    }

    // Google's encoded polyline format: zig-zag varints of 5-bit chunks, lat/lng deltas in 1e-5 degrees
    private static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // Each point is stored as a delta from the previous one, so lat and lng are running
        // totals.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decoding puts the sign in the low bit: result 4 gives 2, and result 3
                // gives ~1, which is -2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Totals are in 1e-5 degrees, so a lat total of 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
