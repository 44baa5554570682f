/*
 * Checks the location path end to end: a fix simulated after Home opens must reach the server as a
 * socket message, and it is also written to the local track table that Crud reads back, but only
 * while the ride_started preference is "1". The second test works on Crud directly: it inserts
 * rows, checks that they come back in insertion order, and checks that delete_records empties the
 * table.
 */
package com.ixvevo.driver;

import android.location.Location;

import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.database.LatLngTable;
import com.ixvevo.driver.helper.SpInstance;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Location fixes go out over the socket and, during a ride, into the track table. */
public class LocationTest extends AppTestBase {

    @Test
    public void fixesReachServerAndDuringRideTheTrack() throws Exception {
        String id = loggedInDriver("+919000000301");
        launch(HomeActivity.class);
        // The server must already have heard from this driver before the fix is simulated, so the
        // fix goes out over a link that has been shown to work.
        waitFor(() -> !server.received(id).isEmpty());
        simulateFix(12.9716, 77.5946);
        waitFor(() -> server.lastLocation(id) != null);
        List<String> sent = server.received(id);
        JSONObject fix = new JSONObject(sent.get(sent.size() - 1));
        // The newest received message is taken as the fix, and its fields set the wire format:
        // case_value 3, the driver id, lat and lng as numbers, and bearing as the string "0.0".
        assertEquals(3, fix.getInt("case_value"));
        assertEquals(id, fix.getString("driver_id"));
        assertEquals(12.9716, fix.getDouble("lat"), 1e-9);
        assertEquals(77.5946, fix.getDouble("lng"), 1e-9);
        assertEquals("0.0", fix.getString("bearing"));
        Crud crud = new Crud(app);
        // Outside a ride a fix is sent but not stored, so the track table is still empty here.
        assertTrue(crud.getLatLngDetails().isEmpty());

        // Setting ride_started to "1" turns on track storage, so the next fix must both reach the
        // server and become the table's only row, with lat in column 1 and lng in column 2 as
        // strings.
        SpInstance.getInstance(app).setPrefData("ride_started", "1");
        simulateFix(12.9816, 77.6046);
        // The wait is on the new latitude because lastLocation is already non-null from the first
        // fix.
        waitFor(() -> server.lastLocation(id)[0] == 12.9816);
        List<String[]> track = crud.getLatLngDetails();
        assertEquals(1, track.size());
        assertEquals("12.9816", track.get(0)[1]);
        assertEquals("77.6046", track.get(0)[2]);
    }

    @Test
    public void trackKeepsInsertionOrderUntilDeleted() {
        Crud crud = new Crud(app);
        for (String lat : new String[]{"12.99", "12.91", "12.95"}) {
            LatLngTable row = new LatLngTable();
            row.lat = lat;
            row.lng = "77.5";
            crud.insert_row(row);
        }
        List<String[]> rows = crud.getLatLngDetails();
        assertEquals(3, rows.size());
        // Rows come back as 12.99, 12.91, 12.95, which is insertion order and not sorted by
        // latitude; column 1 holds lat.
        for (int i = 0; i < 3; i++) assertEquals(new String[]{"12.99", "12.91", "12.95"}[i], rows.get(i)[1]);
        crud.delete_records();
        assertTrue(crud.getLatLngDetails().isEmpty());
    }
}
