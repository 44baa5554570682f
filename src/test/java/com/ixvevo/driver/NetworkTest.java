/*
 * Covers two network paths. With a new request on screen, a connectivity broadcast with no active
 * network sends Home back to the dashboard with a "No Internet" toast. A fix that arrives while
 * offline then raises a no-internet dialog, and a later fix raises a new one even after the first
 * was dismissed with back. The second test calls the restarter receiver directly and checks that
 * it starts SocketStickyService.
 */
package com.ixvevo.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvevo.driver.BroadCastReceiver.SocketServiceRestarterBroadcastReceiver;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.services.SocketStickyService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lost network while a request shows, and the receiver that restarts the socket service. */
public class NetworkTest extends AppTestBase {

    @Test
    public void networkLostOnNewRequestGoesToDashboard() throws Exception {
        String id = loggedInDriver("+919000000401");
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> "Driver is online".equals(ShadowToast.getTextOfLatestToast()));
        // The booking is posted only after the "Driver is online" toast, so the request goes to a
        // driver the app already reports as online.
        post("/stub/book", "driver_id", id);
        waitFor(() -> home.getVisibleFragment().equals("NewRequest"));

        // Clearing the active network does nothing by itself; the CONNECTIVITY_ACTION broadcast
        // below is what lets receivers react to the loss.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> home.getVisibleFragment().equals("DashboardFragment"));
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());

        simulateFix(12.9716, 77.5946); // a fix to send, with no network: the no-internet dialog
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertNotNull(noInternet.findViewById(R.id.tv_ok));
        // Dismissing with back must not block later dialogs: the next offline fix has to show a
        // different dialog instance, and that instance must be showing.
        noInternet.onBackPressed();
        simulateFix(12.9816, 77.6046);
        assertTrue(ShadowDialog.getLatestDialog() != noInternet && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restarterStartsTheSocketService() {
        new SocketServiceRestarterBroadcastReceiver().onReceive(app, new Intent());
        // Robolectric records started services instead of running them, so the check reads the
        // component of the next started intent.
        assertEquals(SocketStickyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
