/*
 * Drives booked rides through HomeActivity's fragments NewRequest, CustomerDirection, StartRide,
 * EndRide and RideCompleted, finding each one by its fragment-manager tag. The helpers are
 * chained: onDutyWithFix brings the driver online with a stored fix, book posts a booking and
 * waits for its row, and acceptRide, arrive and startRide each move one screen forward, so every
 * step needs the ones before it. What the app sent is checked through last, which picks the newest
 * message with a given case_value.
 */
package com.ixvevo.driver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.services.FetchAddressIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A booked ride from the request to the summary; cancelling it; continuing it from the dashboard. */
public class RideTest extends AppTestBase {
    /**
     * Set by onDutyWithFix at the start of each test; fragment, view and text all read through it,
     * so they throw a NullPointerException if they run first.
     */
    private HomeActivity home;

    @Test
    public void bookedRideRunsToTheSummary() throws Exception {
        onDutyWithFix("+919000000071");
        String crn = acceptRide("Asha");
        // A one-element array lets the getMapAsync lambda hand the map out to the test.
        GoogleMap[] map = new GoogleMap[1];
        Fragment direction = fragment("CustomerDirection");
        ((SupportMapFragment) direction.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits for two markers and one polyline; the checks below expect the pick-up marker
        // first, then the driver marker, and a route that starts at the driver's latitude and ends
        // at the pick-up's longitude.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2 && map[0].getPolylines().size() == 1);
        // The message with case_value 15 must carry this ride's crn.
        assertEquals(crn, last("15").getString("crn"));
        // pick-up and driver markers; the route runs from the driver to the pick-up
        assertEquals(new LatLng(12.9784, 77.6408), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(12.9756, 77.6050), map[0].getMarkers().get(1).getPosition());
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(12.9756, route.get(0).latitude, 1e-4);
        assertEquals(77.6408, route.get(route.size() - 1).longitude, 1e-4);

        arrive(crn);
        startRide(crn, "Asha");
        simulateFix(12.9784, 77.6408); // the track: start point, then these fixes
        simulateFix(12.9352, 77.6245);
        view("EndRide", R.id.endRideTv).performClick();
        ((AlertDialog) Screens.dialog("Are you sure you want to End Ride")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Ok"
        Intent[] fetch = new Intent[1]; // started services do not run by themselves here
        waitFor(() -> (fetch[0] = shadowOf(app).getNextStartedService()) != null
                && fetch[0].getComponent().getClassName().equals(FetchAddressIntentService.class.getName()));
        // The captured intent for FetchAddressIntentService is run by hand, create and then
        // startCommand, before the wait for RideCompleted with a non-empty trip cost.
        Robolectric.buildService(FetchAddressIntentService.class, fetch[0]).create().startCommand(0, 1);
        waitFor(() -> "RideCompleted".equals(home.getVisibleFragment()) && text("RideCompleted", R.id.tripCostTv).length() > 0);

        // Three points are expected: the start point plus the two fixes simulated during the ride.
        assertEquals(3, last("8").getJSONArray("latlng").length());
        JSONObject ride = post("/stub/state", "driver_id", driverId).getJSONArray("rides").getJSONObject(0);
        // The shown fare must equal the server's final_fare after "Trip Cost", two spaces and the
        // rupee sign, and the server's distance for the ride must exceed 5.
        assertEquals("Trip Cost  \u20B9" + ride.getString("final_fare"), text("RideCompleted", R.id.tripCostTv));
        assertTrue(Double.parseDouble(ride.getString("total_distance_traveled")) > 5);
        view("RideCompleted", R.id.submit_btn).performClick();
        waitFor(() -> "DashboardFragment".equals(home.getVisibleFragment()));
        assertEquals(View.GONE, view("DashboardFragment", R.id.rideStatusTv).getVisibility()); // no ride to continue
    }

    @Test
    public void rideWithoutAStoredTrackEndsToo() throws Exception {
        onDutyWithFix("+919000000076");
        String crn = acceptRide("Asha");
        arrive(crn);
        startRide(crn, "Asha");
        new Crud(app).delete_records(); // the phone holds no track point
        // With the track table emptied after the ride started, ending the ride must still send a
        // case_value 8 message with this crn and an empty latlng array.
        view("EndRide", R.id.endRideTv).performClick();
        ((AlertDialog) Screens.dialog("Are you sure you want to End Ride")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Ok"
        waitFor(() -> "RideCompleted".equals(home.getVisibleFragment()));
        assertEquals(crn, last("8").getString("crn"));
        assertEquals(0, last("8").getJSONArray("latlng").length());
    }

    @Test
    public void requestsLeaveTheListOnDeclineWithdrawalAndTimeout() throws Exception {
        onDutyWithFix("+919000000072");
        String declined = book("Asha"), withdrawn = book("Bala"), timedOut = book("Chitra");
        row("Asha").findViewById(R.id.declineBtn).performClick();
        waitFor(() -> declined.equals(last("28").optString("crn")) && row("Asha") == null);
        post("/stub/cancel", "crn", withdrawn);
        waitFor(() -> row("Bala") == null);
        assertTrue(row("Chitra") != null);
        // Timeline: Asha, Bala and Chitra are booked at 0 s, the clock runs 40 s, Dev is booked,
        // and 10 more seconds pass. That puts Chitra at 50 s, so she is declined, while Dev is at
        // 10 s and stays.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        String late = book("Dev");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // NewRequest's automatic decline, 50 s after each request
        waitFor(() -> timedOut.equals(last("28").optString("crn")) && row("Chitra") == null);
        assertTrue(row("Dev") != null);
        // Another 40 s brings Dev to 50 s; his decline empties the list and the app returns to the
        // dashboard.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        waitFor(() -> late.equals(last("28").optString("crn")) && "DashboardFragment".equals(home.getVisibleFragment()));
    }

    @Test
    public void driverCancelsWithAReasonOnEachRideScreen() throws Exception {
        onDutyWithFix("+919000000073");
        int[] cancelViews = {R.id.cancelLlyt, R.id.cancelRideLlyt, R.id.cancelRideTv};
        String[] screens = {"CustomerDirection", "StartRide", "EndRide"};
        // Each pass cancels from a later screen: s = 0 on CustomerDirection, s = 1 after arriving
        // on StartRide, and s = 2 after starting on EndRide, each through its own cancel view id.
        for (int s = 0; s < 3; s++) {
            String crn = acceptRide("Asha");
            if (s > 0) arrive(crn);
            if (s > 1) startRide(crn, "Asha");
            view(screens[s], cancelViews[s]).performClick();
            waitFor(() -> fragment("dialog") != null && fragment("dialog").getView() != null);
            ListView reasons = (ListView) fragment("dialog").getView().findViewById(R.id.listView);
            waitFor(() -> reasons.getAdapter() != null);
            // The reason at position 2 is "Vehicle problem", and picking it must send case_value 9
            // with cancel_reason_response_id "3", which is one above its list index.
            View row = reasons.getAdapter().getView(2, null, reasons);
            assertEquals("[Vehicle problem]", Screens.texts(row).toString());
            reasons.performItemClick(row, 2, 2);
            // Each pass ends on the dashboard with a dialog naming the crn, so the next pass can
            // book and accept again.
            waitFor(() -> "DashboardFragment".equals(home.getVisibleFragment()) && Screens.dialog("Ride " + crn + " is cancelled") != null);
            assertEquals("3", last("9").getString("cancel_reason_response_id"));
            assertEquals(crn, last("9").getString("crn"));
        }
    }

    @Test
    public void customerCancelsAfterAcceptance() throws Exception {
        onDutyWithFix("+919000000074");
        String crn = acceptRide("Asha");
        post("/stub/cancel", "crn", crn);
        String alert = "The customer cancelled the ride  CRN NO" + crn;
        waitFor(() -> Screens.dialog(alert) != null);
        ((AlertDialog) Screens.dialog(alert)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Canceled Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(crn, last("11").getString("crn"));
        assertEquals("DashBoard", home.getVisibleFragment());
    }

    @Test
    public void continueRideOpensTheScreenOfTheRideState() throws Exception {
        onDutyWithFix("+919000000075");
        assertEquals(View.GONE, view("DashboardFragment", R.id.rideStatusTv).getVisibility());
        String crn = acceptRide("Asha");
        arrive(crn);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_dashboard));
        waitFor(() -> "DashboardFragment".equals(home.getVisibleFragment()));
        view("DashboardFragment", R.id.rideStatusTv).performClick();
        waitFor(() -> "StartRide".equals(home.getVisibleFragment()) && text("StartRide", R.id.crnNumberTv).length() > 4);
        assertEquals(crn, last("27").getString("crn"));
        assertEquals("CRN " + crn.substring(0, crn.length() - 4), text("StartRide", R.id.crnNumberTv));
    }

    @Test
    public void screensAskedForInTheBackgroundShowOnResume() throws Exception {
        onDutyWithFix("+919000000076");
        String crn = acceptRide("Asha");
        arrive(crn);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_dashboard));
        waitFor(() -> "DashboardFragment".equals(home.getVisibleFragment()));
        view("DashboardFragment", R.id.rideStatusTv).performClick(); // continue the ride
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop(); // the state is saved before the answer comes
        waitFor(() -> !progress.isShowing());
        // One more second of main-looper time lets queued work run while the activity is still
        // stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().resume(); // the screen asked for, StartRide, with its ride
        waitFor(() -> "StartRide".equals(home.getVisibleFragment()) && text("StartRide", R.id.crnNumberTv).length() > 4);

        // Kept so the check below can prove that resume left the same StartRide instance in place.
        Fragment startRide = fragment("StartRide");
        String booked = new JSONObject().put("key", "pooling_booking").put("response", new JSONObject().put("message", "Trip booked")).toString();
        controller.pause().stop(); // a replace that fails later replays no old message
        // A pooling_booking socket message is delivered while the activity is stopped.
        home.socketresponse(booked);
        controller.restart().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The fragment shown is still the same object, so nothing was put in its place on resume.
        assertTrue(startRide == fragment("StartRide"));

        controller.pause().stop(); // a request after such a failure still reaches its screen
        home.socketresponse(booked);
        // book returns only once Bala's row shows in NewRequest, so this call is itself the check.
        book("Bala");
        controller.restart().resume();
    }

    /** A logged-in driver whom the server sees online, with a GPS fix stored. */
    private void onDutyWithFix(String phone) throws Exception {
        home = onDuty(phone);
        simulateFix(12.9756, 77.6050);
        // Waits until the fix is stored in the lat preference, so later steps start with a known
        // position.
        waitFor(() -> !SpInstance.getInstance(app).getPrefData("lat").isEmpty());
    }

    /** A customer books a ride from Indiranagar to Koramangala; waits for it in NewRequest. */
    private String book(String name) throws Exception {
        // Returns the crn the server gave the booking, after waiting for the customer's row so
        // callers can act on it at once.
        String crn = post("/stub/book", "driver_id", driverId, "customer_name", name, "pickup", "Indiranagar", "drop", "Koramangala").getString("crn");
        waitFor(() -> row(name) != null);
        return crn;
    }

    /** Books a ride, accepts it in NewRequest and waits for CustomerDirection with the customer. */
    private String acceptRide(String name) throws Exception {
        String crn = book(name);
        row(name).findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> "CustomerDirection".equals(home.getVisibleFragment()) && text("CustomerDirection", R.id.custNameTv).equals(name));
        return crn;
    }

    private void arrive(String crn) throws Exception {
        view("CustomerDirection", R.id.arrivedLlyt).performClick();
        // Arriving must both show StartRide and send case_value 17 with this crn; optString keeps
        // the check false, rather than throwing, until such a message exists.
        waitFor(() -> "StartRide".equals(home.getVisibleFragment()) && crn.equals(last("17").optString("crn")));
    }

    /** Types the CRN's last four digits (a wrong number first) and waits for EndRide with the ride. */
    private void startRide(String crn, String name) {
        // The first attempt types the last four digits plus one, wrapped with % 10000 and padded
        // to four digits: 1234 becomes 1235 and 9999 becomes 0000. It is therefore always wrong
        // and must raise the "Invalid CRN Number" toast.
        String digits = crn.substring(crn.length() - 4);
        ((EditText) view("StartRide", R.id.crnNoEt)).setText(String.format("%04d", (Integer.parseInt(digits) + 1) % 10000));
        view("StartRide", R.id.startRideTv).performClick();
        assertEquals("Invalid CRN Number", ShadowToast.getTextOfLatestToast());
        ((EditText) view("StartRide", R.id.crnNoEt)).setText(digits);
        view("StartRide", R.id.startRideTv).performClick();
        waitFor(() -> "EndRide".equals(home.getVisibleFragment()) && text("EndRide", R.id.custNameTv).equals(name));
    }

    private Fragment fragment(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View view(String tag, int id) {
        return fragment(tag).getView().findViewById(id);
    }

    private String text(String tag, int id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    /** NewRequest's row of this customer, or null. */
    private View row(String name) {
        Fragment f = fragment("NewRequest");
        // Returns null while NewRequest is absent or has no view yet, so waits on row(name) can
        // poll before the screen exists.
        if (f == null || f.getView() == null) return null;
        ListView lv = (ListView) f.getView().findViewById(R.id.requestsLv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built through the adapter rather than read from the visible children, so
            // rows off screen are found too; a row matches when any of its visible texts contains
            // the name.
            View row = lv.getAdapter().getView(i, null, lv);
            if (Screens.texts(row).contains(name)) return row;
        }
        return null;
    }

    /** The last message with this case_value that the server received from the driver, or {}. */
    private JSONObject last(String caseValue) {
        JSONObject found = new JSONObject();
        try {
            for (String m : server.received(driverId)) {
                JSONObject o = new JSONObject(m);
                // Later matches overwrite earlier ones, so the newest message wins; a message with
                // no case_value makes getString throw, and that fails the test as an
                // AssertionError.
                if (o.getString("case_value").equals(caseValue)) found = o;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }
}
