package com.ixvevo.driver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.services.LocationService;
import com.ixvevo.driver.services.SocketStickyService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server (started in-process on the ports that
 * surefire's ixvevo.* settings name), with the real services' binders handed to bindService.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: Conscrypt as first provider breaks the JDK's TLS server
public abstract class AppTestBase {
    protected static StubServer server;
    protected Application app;
    protected SocketStickyService sticky;
    protected LocationService locationService;
    protected String driverId;
    protected ActivityController<? extends Activity> controller;
    private long fixNanos;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(port("ixvevo.server"), port("ixvevo.socket"));
    }

    private static int port(String setting) {
        String hostPort = System.getProperty(setting);
        return Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpServices() {
        app = RuntimeEnvironment.getApplication();
        SpInstance.sp_instance = null; // a new process holds no shared StoreData yet
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sticky = Robolectric.buildService(SocketStickyService.class).create().get();
        bind(SocketStickyService.class, sticky.onBind(new Intent(app, SocketStickyService.class)));
        // LocationService builds its request in onBind, which comes before the fused client connects
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class);
        locationService = location.get();
        bind(LocationService.class, locationService.onBind(new Intent(app, LocationService.class)));
        location.create();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        sticky.disconnectSocket();
    }

    private void bind(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Starts an activity as the system would, and keeps it for tearDown. */
    protected <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controller = c;
        return c.get();
    }

    /** Starts the activity that the given one asked for last. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started");
        ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(next), next).setup();
        controller = c;
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A GPS fix, 5 s after the last one: LocationService asks for one every 5 s at most. */
    protected void simulateFix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(fixNanos += TimeUnit.SECONDS.toNanos(5));
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in server (API or control API) and returns its JSON answer. */
    protected static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + System.getProperty("ixvevo.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Registers and verifies a driver on the server; returns the login response. */
    protected static JSONObject registerDriver(String phone, String password) throws Exception {
        post("/ats/driverapi/registration", "first_name", "Ravi", "last_name", "", "email", "ravi@example.com",
                "phone", phone, "password", password, "device_id", "", "device_type", "1");
        post("/ats/driverapi/typeotp", "phone", phone, "otp", server.lastOtp(phone));
        return post("/ats/driverapi/login", "phone", phone, "password", password, "device_type", "1", "device_id", "")
                .getJSONObject("response");
    }

    /** HomeActivity of a logged-in driver, once the server has the driver online. */
    protected HomeActivity onDuty(String phone) throws Exception {
        driverId = loggedInDriver(phone);
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> online(driverId));
        return home;
    }

    protected static boolean online(String id) {
        try {
            return post("/stub/state", "driver_id", id).getBoolean("online");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A registered driver with a stored session, as after a login. */
    protected String loggedInDriver(String phone) throws Exception {
        JSONObject d = registerDriver(phone, "secret");
        SpInstance.getInstance(app).createSession(d.getString("driver_name"), d.getString("driver_email"),
                d.getString("driver_mobile"), d.getString("driver_id"), d.getString("driver_wallet"),
                d.getString("driver_profile_image"), d.getString("driver_vechile_number"));
        return d.getString("driver_id");
    }

    /**
     * A ride booked with the driver that runs to its end over a socket of its own, not the app's
     * (MG Road to Indiranagar); returns ride_completed's response.
     */
    protected static JSONObject completeRide(String driverId, String customer) throws Exception {
        String crn = post("/stub/book", "driver_id", "none", "customer_name", customer, "pickup", "MG Road", "drop", "Indiranagar").getString("crn");
        SocketClient c = new SocketClient();
        c.send(new JSONObject().put("case_value", 15).put("crn", crn).put("driver_id", driverId).toString());
        c.send(new JSONObject().put("case_value", 7).put("crn", crn).put("driver_id", driverId).toString());
        c.send(new JSONObject().put("case_value", 8).put("crn", crn).put("driver_id", driverId).put("latlng", new JSONArray()
                .put(new JSONObject().put("lat", 12.9756).put("lng", 77.6050)).put(new JSONObject().put("lat", 12.9784).put("lng", 77.6408))).toString());
        JSONObject done;
        do done = new JSONObject(c.messages.poll(10, TimeUnit.SECONDS)); while (!done.getString("key").equals("ride_completed"));
        c.closeBlocking();
        return done.getJSONObject("response");
    }

    /** A WebSocket client of the server of its own, as another device. */
    protected static final class SocketClient extends WebSocketClient {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        SocketClient() throws Exception {
            super(new URI("ws://" + System.getProperty("ixvevo.socket")));
            connectBlocking();
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) { messages.add(m); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }
}
