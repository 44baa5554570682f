/*
 * Checks HomeActivity's dashboard against the test server: the totals after one completed ride for
 * each period button, the two cards that lead to MyRides, and the duty switch with its socket.
 * Rides are completed and logins from elsewhere are made over separate SocketClient connections.
 * Each check then runs the main looper until the screen, a toast or the server's /stub/state
 * answer shows the result.
 */
package com.ixvevo.driver;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.interfaces.SocketInterface;
import com.ixvevo.driver.services.AppWebSocketClient;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard: the driver's totals from the server, the cards, and the duty switch. */
public class DashboardTest extends AppTestBase {

    @Test
    public void totalsForEachPeriodAndCardsOpenMyRides() throws Exception {
        // The ride is completed before Home starts, so every period's totals should count it: one
        // booking, with its final_amount as earnings.
        String id = loggedInDriver("+919000000201");
        String fare = completeRide(id, "Asha").getString("final_amount");
        HomeActivity home = launch(HomeActivity.class);
        TextView bookings = home.findViewById(R.id.tvTotalBookings), earnings = home.findViewById(R.id.tvTotalEarnings);
        for (int period : new int[]{R.id.btnToday, R.id.btnLastWeek, R.id.btnOneYear}) {
            // Today's totals load with the screen. For the other periods the bookings text is
            // cleared first, so the wait cannot pass on the figures left from the period before.
            if (period != R.id.btnToday) {
                bookings.setText("");
                home.findViewById(period).performClick();
            }
            waitFor(() -> bookings.getText().toString().equals("1") && earnings.getText().toString().equals("₹ " + fare));
        }

        // Both cards lead to MyRides. Between the two taps, the drawer's dashboard item brings the
        // dashboard back.
        home.findViewById(R.id.cardTotalBooking).performClick();
        waitFor(() -> home.getVisibleFragment().equals("MyRides") && home.<ListView>findViewById(R.id.listview).getAdapter() != null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        waitFor(() -> home.getVisibleFragment().equals("DashboardFragment"));
        home.findViewById(R.id.cardTotalEarnings).performClick();
        waitFor(() -> home.getVisibleFragment().equals("MyRides") && home.<ListView>findViewById(R.id.listview).getAdapter() != null);
    }

    @Test
    public void dutyOnOffOnAndLoginElsewhereTurnsItOff() throws Exception {
        HomeActivity home = onDuty("+919000000202");
        String id = driverId;
        waitFor(() -> "Driver is online".equals(ShadowToast.getTextOfLatestToast()));
        SwitchCompat duty = home.findViewById(R.id.btn_switch);
        // onDuty already waited for the server to list the driver online; the toast and the switch
        // confirm the app's side.
        assertTrue(duty.isChecked());

        duty.performClick();
        waitFor(() -> "Driver is offline".equals(ShadowToast.getTextOfLatestToast()) && !online(id));
        duty.performClick();
        waitFor(() -> "Driver is online".equals(ShadowToast.getTextOfLatestToast()) && online(id));
        // Counts what the server has had from this driver, so the wait below passes only once the
        // new socket has sent something more.
        int sent = server.received(id).size();
        // Reads the private client before connectWebSocket replaces it; the assertion after the
        // call needs the old one closing or closed, not left open beside the new one.
        WebSocketClient replaced = ReflectionHelpers.getField(sticky, "mWebSocketClient");
        sticky.connectWebSocket(); // as the reconnect loop does, while the socket is open
        assertTrue(replaced.isClosing() || replaced.isClosed());
        waitFor(() -> server.received(id).size() > sent);

        SocketClient other = new SocketClient();
        // A second device sends a message carrying this driver's id. The app must answer with the
        // alert and turn the duty switch off.
        other.send(new JSONObject().put("case_value", 1).put("driver_id", id).toString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !duty.isChecked());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are logged in on another device", shadowOf(alert).getMessage().toString());
        other.closeBlocking();

        // off duty, an abnormal close starts no reconnect loop
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The ten seconds idled just before drain tasks left from earlier, so an empty schedule
        // after this key is handled means the close queued nothing.
        home.socketresponse(new JSONObject().put("key", "socket_disconnected_status_code_1006").toString());
        ShadowLooper.idleMainLooper();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A client built apart from the screens, with Listener for its messages, puts the driver
        // online on connect and offline on close, as /stub/state reports.
        AppWebSocketClient client = new AppWebSocketClient(new URI("ws://" + System.getProperty("ixvevo.socket")), new Listener(), null);
        client.connectSocket();
        waitFor(() -> online(id));
        client.closeBlocking();
        waitFor(() -> !online(id));
        client.connectSocket(); // the same client connects again
        waitFor(() -> online(id));
        client.closeBlocking();
    }

    /** Where AppWebSocketClient hands the server's messages, apart from the screens. */
    private class Listener extends ContextWrapper implements SocketInterface {
        /**
         * Wrapping the test application gives the client a Context without any activity.
         */
        Listener() {
            super(app);
        }

        /**
         * Messages are dropped; this part of the test watches only the server's state.
         */
        @Override
        public void socketresponse(String s) {
        }
    }
}
