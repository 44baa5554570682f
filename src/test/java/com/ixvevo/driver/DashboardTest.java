package com.ixvevo.driver;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.ixvevo.driver.activity.HomeActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard: the driver's totals from the server, the cards, and the duty switch. */
public class DashboardTest extends AppTestBase {

    @Test
    public void totalsForEachPeriodAndCardsOpenMyRides() throws Exception {
        String id = loggedInDriver("+919000000201");
        String fare = completeRide(id);
        HomeActivity home = launch(HomeActivity.class);
        TextView bookings = home.findViewById(R.id.tvTotalBookings), earnings = home.findViewById(R.id.tvTotalEarnings);
        for (int period : new int[]{R.id.btnToday, R.id.btnLastWeek, R.id.btnOneYear}) {
            if (period != R.id.btnToday) {
                bookings.setText("");
                home.findViewById(period).performClick();
            }
            waitFor(() -> bookings.getText().toString().equals("1") && earnings.getText().toString().equals("₹ " + fare));
        }

        home.findViewById(R.id.cardTotalBooking).performClick();
        waitFor(() -> home.getVisibleFragment().equals("MyRides"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        waitFor(() -> home.getVisibleFragment().equals("DashboardFragment"));
        home.findViewById(R.id.cardTotalEarnings).performClick();
        waitFor(() -> home.getVisibleFragment().equals("MyRides"));
    }

    @Test
    public void dutyOnOffOnAndLoginElsewhereTurnsItOff() throws Exception {
        String id = loggedInDriver("+919000000202");
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> "Driver is online".equals(ShadowToast.getTextOfLatestToast()) && online(id));
        SwitchCompat duty = home.findViewById(R.id.btn_switch);
        assertTrue(duty.isChecked());

        duty.performClick();
        waitFor(() -> "Driver is offline".equals(ShadowToast.getTextOfLatestToast()) && !online(id));
        duty.performClick();
        waitFor(() -> "Driver is online".equals(ShadowToast.getTextOfLatestToast()) && online(id));

        Client other = new Client();
        other.send(new JSONObject().put("case_value", 1).put("driver_id", id));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !duty.isChecked());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are logged in on another device", shadowOf(alert).getMessage().toString());
        other.closeBlocking();
    }

    private static boolean online(String id) {
        try {
            return post("/stub/state", "driver_id", id).getBoolean("online");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Books a ride for the driver and runs it over a socket of its own to the end; returns the fare. */
    private static String completeRide(String id) throws Exception {
        String crn = post("/stub/book", "driver_id", id).getString("crn");
        Client c = new Client();
        c.send(new JSONObject().put("case_value", 15).put("crn", crn).put("driver_id", id));
        c.send(new JSONObject().put("case_value", 7).put("crn", crn).put("driver_id", id));
        c.send(new JSONObject().put("case_value", 8).put("crn", crn).put("driver_id", id).put("latlng", new JSONArray()
                .put(new JSONObject().put("lat", 12.9716).put("lng", 77.5946)).put(new JSONObject().put("lat", 12.9816).put("lng", 77.5946))));
        JSONObject done;
        do done = new JSONObject(c.messages.poll(10, TimeUnit.SECONDS)); while (!done.getString("key").equals("ride_completed"));
        c.closeBlocking();
        return done.getJSONObject("response").getString("final_amount");
    }

    /** A second WebSocket client of the server, as another device. */
    private static final class Client extends WebSocketClient {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        Client() throws Exception {
            super(new URI("ws://" + System.getProperty("ixvevo.socket")));
            connectBlocking();
        }

        void send(JSONObject o) {
            send(o.toString());
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) { messages.add(m); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }
}
