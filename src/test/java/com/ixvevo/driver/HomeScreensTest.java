/*
 * Drives the screens reached from HomeActivity's drawer, each test with its own phone number so
 * registrations on the class-wide test server do not collide. Tests set up data through the
 * server's /stub endpoints or a separate SocketClient. They then run the main looper until the
 * fragment found under its tag shows that data, and compare it with the server's own records.
 * Helpers open drawer items, choose places through the search dialog, turn the date and time
 * pickers as a scroll would, and move the default time zone so that the current hour is a chosen
 * one.
 */
package com.ixvevo.driver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.OtpActivity;
import com.ixvevo.driver.activity.OutstationPoolingTrevellingDetailsActivity;
import com.ixvevo.driver.activity.RideDetailsActivity;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.services.GCMNotificationIntentService;
import com.ixvevo.driver.utils.Links;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens inside Home: ride history, profile, information pages, outstation rides, notifications. */
public class HomeScreensTest extends AppTestBase {

    /** Home for a freshly logged-in driver. */
    private HomeActivity home(String phone) throws Exception {
        // Registers the driver and stores its session before launch, so Home starts as for a
        // logged-in driver.
        driverId = loggedInDriver(phone);
        return launch(HomeActivity.class);
    }

    /** Picks a drawer item as the driver would; returns the fragment shown under the tag. */
    private static Fragment open(HomeActivity a, int item, String tag) {
        // Calls the activity's own selection handler with the real menu item, as a tap in the
        // drawer would.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // Waits on the visible fragment's tag, so the lookup below finds the fragment that was
        // just shown.
        waitFor(() -> tag.equals(a.getVisibleFragment()));
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> texts(HomeActivity a, String tag) {
        // Texts of every view in the fragment, for checks that only care what is shown, not where.
        return Screens.texts(a.getSupportFragmentManager().findFragmentByTag(tag).getView());
    }

    @Test
    public void myRidesListsHistoryAndOpensRideDetails() throws Exception {
        HomeActivity a = home("+919000000101");
        Fragment rides = open(a, R.id.nav_my_rides, "MyRides");
        // With no history yet, MyRides shows its empty-state layout.
        waitFor(() -> rides.getView().findViewById(R.id.noDataLlyt).getVisibility() == View.VISIBLE);

        JSONObject done = completeRide(driverId, "Asha");
        String crn = done.getString("crn");

        // Leaving for the dashboard and opening MyRides again gives a listing made after the ride
        // was completed, which must then hold exactly that one ride.
        open(a, R.id.nav_dashboard, "DashboardFragment");
        ListView list = open(a, R.id.nav_my_rides, "MyRides").getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Builds row 0 straight from the adapter, so its texts and its click can be tested without
        // the list laying rows out.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.texts(row).contains("Asha"));
        row.performClick();
        Activity details = follow(a);
        assertEquals(RideDetailsActivity.class, details.getClass());
        // The server's own history entry supplies the fare and tax that the details screen must
        // show beside the final amount.
        JSONObject past = post("/ats/driverapi/driver_History", "driver_id", driverId).getJSONArray("past").getJSONObject(0);
        List<String> shown = Screens.texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("CRN " + crn));
        assertTrue(shown.contains("\u20b9" + done.getString("final_amount")));
        assertTrue(shown.contains("\u20b9" + past.getString("total_fare")));
        assertTrue(shown.contains("\u20b9" + past.getString("total_tax")));

        // an accepted ride is listed as upcoming and opens the way to its pick-up (Indiranagar)
        simulateFix(12.9756, 77.6050);
        // Booked with no driver, then taken by this driver over a socket of its own. The poll
        // waits up to 10 s for the server's reply before closing, and the reply itself is not
        // checked.
        String upcoming = post("/stub/book", "driver_id", "none", "customer_name", "Bala", "pickup", "Indiranagar", "drop", "Koramangala").getString("crn");
        SocketClient c = new SocketClient();
        c.send(new JSONObject().put("case_value", 15).put("crn", upcoming).put("driver_id", driverId).toString());
        c.messages.poll(10, TimeUnit.SECONDS);
        c.closeBlocking();
        open(a, R.id.nav_dashboard, "DashboardFragment");
        ListView again = open(a, R.id.nav_my_rides, "MyRides").getView().findViewById(R.id.listview);
        // Two rows now: the completed ride and the accepted one. Row 0 is the accepted one, whose
        // tap opens CustomerDirection.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        again.getAdapter().getView(0, null, again).performClick();
        waitFor(() -> "CustomerDirection".equals(a.getVisibleFragment()));
        // The overlay permission is granted before the tap. The navigation intent must target the
        // pick-up point (12.9784, 77.6408), the second point of the earlier ride, while the fix
        // sits at its first.
        ShadowSettings.setCanDrawOverlays(true);
        a.getSupportFragmentManager().findFragmentByTag("CustomerDirection").getView().findViewById(R.id.navigationIv).performClick();
        assertEquals("google.navigation:q=12.9784,77.6408&mode=d", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void profileChangesNameAtOnceAndPhoneThroughOtp() throws Exception {
        HomeActivity a = home("+919000000102");
        View profile = open(a, R.id.nav_profile, "ProfileFragment").getView();
        // The edit button opens the name field for typing; the name is saved without any further
        // step.
        profile.findViewById(R.id.user_name_edit).performClick();
        ((EditText) profile.findViewById(R.id.user_name)).setText("Ravi Kumar");
        profile.findViewById(R.id.updateProfBtn).performClick();
        waitFor(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer header reads the stored session, so it must show the new name once the update
        // succeeds.
        assertEquals("Ravi Kumar", ((TextView) a.findViewById(R.id.driverNameTv)).getText().toString());

        // Unlike the name, a new phone number is not saved at once: the update starts OtpActivity
        // for the number.
        profile.findViewById(R.id.phone_edit).performClick();
        ((EditText) profile.findViewById(R.id.phone_number)).setText("9000000199");
        profile.findViewById(R.id.updateProfBtn).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity otp = follow(a);
        assertEquals(OtpActivity.class, otp.getClass());
        // The server files the code under the number in its +91 form.
        String code = server.lastOtp("+919000000199");
        ((EditText) otp.findViewById(R.id.etOtp)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        waitFor(() -> Screens.dialog("Invalid OTP") != null);
        ((EditText) otp.findViewById(R.id.etOtp)).setText(code);
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        // With the right code the OTP screen finishes, and the session then holds the new number
        // while the name set earlier stays.
        waitFor(otp::isFinishing);
        assertEquals("+919000000199", SpInstance.getInstance(app).getPrefData("mobNo"));
        assertEquals("Ravi Kumar", SpInstance.getInstance(app).getPrefData("name"));
    }

    @Test
    public void informationPagesLoadTheirUrls() throws Exception {
        HomeActivity a = home("+919000000103");
        // Each row holds a drawer item, the tag of its fragment and the URL its WebView must load.
        Object[][] pages = {{R.id.nav_faq, "FAQ", Links.FAQ_URL}, {R.id.nav_abt_us, "AboutUs", Links.ABOUT_US_URL},
                {R.id.nav_contact_us, "ContactUs", Links.CONTACT_US_URL}, {R.id.nav_help, "Help", Links.HELP_URL}};
        for (Object[] p : pages) {
            WebView web = open(a, (Integer) p[0], (String) p[1]).getView().findViewById(R.id.webview);
            assertEquals(p[2], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void driverAssignedShowsTheCustomer() throws Exception {
        HomeActivity a = onDuty("+919000000104");
        JSONObject r = post("/stub/assign", "driver_id", driverId, "customer_name", "Meera", "pickup", "MG Road", "drop", "Hebbal");
        // onDuty made sure the server lists the driver online, so the assignment can reach the
        // app; the server must report it delivered.
        assertTrue(r.getBoolean("delivered"));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("OUT_STATION_CUSTOMER_DETAILS_FRAGMENT") != null);
        List<String> shown = texts(a, "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT");
        assertTrue(shown.toString(), shown.contains("Meera"));
        // The screen shows the full addresses the server returns for the place names given.
        assertTrue(shown.contains("Pick-up: MG Road, Bengaluru, Karnataka, India"));
        assertTrue(shown.contains("Drop: Hebbal, Bengaluru, Karnataka, India"));
    }

    @Test
    public void acceptedPassRequestShowsThePassenger() throws Exception {
        HomeActivity a = onDuty("+919000000105");
        // A booking for this driver with ride_type OUT, whose customer mobile is read back from
        // the answer for the check below.
        JSONObject book = post("/stub/book", "driver_id", driverId, "ride_type", "OUT", "customer_name", "Kiran");
        waitFor(() -> "NewRequest".equals(a.getVisibleFragment()));
        ListView list = a.getSupportFragmentManager().findFragmentByTag("NewRequest").getView().findViewById(R.id.requestsLv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Accepting from the first request row must open the passenger's screen and also send the
        // server a message with case_value 37.
        list.getAdapter().getView(0, null, list).findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("PASS_FRAGMENT_NAME") != null);
        List<String> shown = texts(a, "PASS_FRAGMENT_NAME");
        assertTrue(shown.toString(), shown.contains("Kiran"));
        assertTrue(shown.contains(book.getString("customer_mobile")));
        assertTrue(server.received(driverId).stream().anyMatch(m -> m.contains("\"case_value\":37")));
    }

    @Test
    public void poolingTripIsPosted() throws Exception {
        HomeActivity a = onDuty("+919000000106");
        View pooling = open(a, R.id.nav_outstation_pooling, "OutstationPooling").getView();
        // From, to and one added stop each go through the place search dialog.
        pick(a, pooling, R.id.txt_from_loc, "MG Road");
        pick(a, pooling, R.id.txt_to_loc, "Hebbal");
        pick(a, pooling, R.id.btn_add_loc, "Jayanagar");
        pooling.findViewById(R.id.lyt_select_date_and_time).performClick();
        // OK is pressed with the dialog's own date and time, so the trip gets whatever the pickers
        // start at.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name")).getView()
                .findViewById(R.id.ok_tv).performClick();
        pooling.findViewById(R.id.btn_sub_passenger).performClick(); // no passengers yet: stays at none
        pooling.findViewById(R.id.btn_next).performClick();
        // With no passengers, Next stays on the screen with this toast; two taps on add then give
        // 2 passengers.
        assertEquals("Please Provide No. Of Passengers", ShadowToast.getTextOfLatestToast());
        pooling.findViewById(R.id.btn_add_passengers).performClick();
        pooling.findViewById(R.id.btn_add_passengers).performClick();
        pooling.findViewById(R.id.btn_next).performClick();
        Activity details = follow(a);
        assertEquals(OutstationPoolingTrevellingDetailsActivity.class, details.getClass());
        details.findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> Screens.dialog("is published") != null);
        // The trip as the server stored it, so each value typed or picked on screen can be checked
        // as posted.
        JSONObject trip = post("/stub/state", "driver_id", driverId).getJSONArray("trips").getJSONObject(0);
        assertEquals("MG Road, Bengaluru, Karnataka, India", trip.getString("from_address"));
        assertEquals("Hebbal, Bengaluru, Karnataka, India", trip.getString("to_address"));
        assertEquals("2", trip.getString("passengers_allowed"));
        // The seconds are always 00, since the dialog picks only hours and minutes.
        assertTrue(trip.getString("travel_date_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00"));
        JSONArray drops = trip.getJSONArray("destinations");
        assertEquals(1, drops.length());
        // The one destination is the stop added as Jayanagar, with the latitude the place search
        // gave it.
        assertEquals(12.9308, drops.getJSONObject(0).getDouble("lat"), 1e-6);
    }

    @Test
    public void dateAndTimeDialogReturnsTheHalfDayPicked() throws Exception {
        // Robolectric's clock is set to the real time, so the pickers' idea of today matches
        // Calendar's in the app.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's today is the app's
        HomeActivity a = home("+919000000108");
        View pooling = open(a, R.id.nav_outstation_pooling, "OutstationPooling").getView();
        TimeZone zone = TimeZone.getDefault();
        try {
            atHour(9); // this morning, the afternoon can still be picked
            DialogFragment d = dateAndTime(a, pooling);
            // Index 1 of the am/pm picker is pm, so the 24-hour time shown must start at 12 or
            // later.
            scroll(d, R.id.am_pm_picker, 1);
            assertTrue(Integer.parseInt(ok(a, d, pooling).substring(0, 2)) >= 12);

            atHour(15); // in the afternoon, for tomorrow: 11 pm turns to 12 am, and pm then is noon
            d = dateAndTime(a, pooling);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            ((DatePicker) d.getView().findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                    tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            scroll(d, R.id.hour_picker, 11);
            scroll(d, R.id.hour_picker, 12);
            // Going from 11 to 12 on the hour picker flips the am/pm picker back to 0, which is
            // am.
            assertEquals(0, ((NumberPicker) d.getView().findViewById(R.id.am_pm_picker)).getValue());
            scroll(d, R.id.am_pm_picker, 1);
            assertEquals("12:", ok(a, d, pooling).substring(0, 3));
        } finally {
            // The default zone is put back even when an assertion fails, so later tests do not run
            // in a shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    /** Sets the default time zone to the one where it is now hour h of the day. */
    private static void atHour(int h) {
        // The +36 keeps the sum positive, as Java's % can be negative, and gives an offset from
        // -12 to 11. With h = 9 at 20:00 UTC: 9 - 20 = -11, (-11 + 36) % 24 = 1, 1 - 12 = -11, so
        // the zone is UTC-11, where it is 09:00.
        int offset = ((h - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
        // Etc/GMT names carry the opposite sign, so an offset of -11 becomes Etc/GMT+11.
        TimeZone.setDefault(TimeZone.getTimeZone(offset >= 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset));
    }

    private static DialogFragment dateAndTime(HomeActivity a, View pooling) {
        // Opens the date and time dialog from the pooling screen and returns it once its fragment
        // is attached.
        pooling.findViewById(R.id.lyt_select_date_and_time).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name") != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name");
    }

    /** Turns a picker of the dialog as a scroll does, telling its listener. */
    private static void scroll(DialogFragment d, int id, int value) {
        NumberPicker p = d.getView().findViewById(id);
        int old = p.getValue();
        // setValue alone does not call the value-change listener, so the listener is called by
        // hand with the old and new values.
        p.setValue(value);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    /** Presses OK; returns the time that the pooling screen then shows. */
    private static String ok(HomeActivity a, DialogFragment d, View pooling) {
        d.getView().findViewById(R.id.ok_tv).performClick();
        // Waits for the dialog to be removed, so the pooling screen's text is read after it was
        // updated.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("date_time_dialog_name") == null);
        // The second space-separated word is the time; callers read its first digits as the
        // 24-hour hour.
        return ((TextView) pooling.findViewById(R.id.txt_date_time)).getText().toString().split(" ")[1];
    }

    /** Opens the place search from the view, types the name and picks the first result. */
    private static void pick(HomeActivity a, View from, int id, String place) {
        from.findViewById(id).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("location_search_fragment_name") != null);
        View search = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("location_search_fragment_name")).getView();
        ((EditText) search.findViewById(R.id.edt_search)).setText(place);
        ListView results = search.findViewById(R.id.search_results);
        // Each place name must give exactly one result; position 0 is then picked through the
        // list's item-click path.
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("location_search_fragment_name") == null);
    }

    @Test
    public void serverNotificationShowsAlert() throws Exception {
        onDuty("+919000000107");
        // The server pushes the message to the online driver, and the app must show it as an alert
        // dialog.
        post("/stub/notify", "driver_id", driverId, "message", "Documents expire soon");
        waitFor(() -> Screens.dialog("Documents expire soon") != null);
    }

    @Test
    public void gcmMessageShowsNotification() {
        // The broadcast must start GCMNotificationIntentService, which Robolectric only records,
        // so it is built and run by hand below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Fares change tomorrow"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(GCMNotificationIntentService.notifyID) != null);
        Notification n = shadowOf(nm).getNotification(GCMNotificationIntentService.notifyID);
        // The notification uses a custom content view and must carry the broadcast's message as
        // its text.
        assertNotNull(n.contentView);
        assertEquals("Fares change tomorrow", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
