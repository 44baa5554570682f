/*
 * Bound service that streams fused location fixes at high accuracy. onCreate builds and connects
 * the GoogleApiClient, and onBind sets context and creates the LocationRequest. Once the client
 * connects, startLocationUpdates registers this service as listener with that request. For each
 * fix, the service saves it to preferences and sends it as JSON to the callback set through
 * callback(). It then broadcasts the fix with action CAB_LOC and, while ride_started is "1",
 * inserts it as a row through Crud. onDestroy disconnects the client.
 */
package com.ixvevo.driver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.database.LatLngTable;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.LocationUpdateInterface;
import com.ixvevo.driver.utils.StoreData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LOCATION_UPDATE";
    /**
     * Both intervals are 5000 ms, so updates are requested every five seconds and never delivered
     * faster than that.
     */
    private static final long INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Returned from onBind; getService hands clients this instance so they can call callback().
     */
    private final IBinder mBinder = new LocalBinder();
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Context context;
    /**
     * Set only by callback(); until then, updateLocation's call to it fails inside its catch and
     * the fix is only logged.
     */
    LocationUpdateInterface locUpdateCallback;
    /**
     * Created on the first fix recorded during a ride and kept for the life of the service.
     */
    Crud crud = null;
    /**
     * One row object reused for every insert, with lat and lng overwritten each time.
     */
    LatLngTable tableinfo;

    @Override
    public void onCreate() {
        super.onCreate();
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.e(TAG, "on  Bind command LocationService");
        // updateLocation reads preferences through this field, so it must be set before the first
        // fix arrives.
        context = this;

        // Built once; a later bind keeps the existing request that startLocationUpdates uses.
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        return mBinder;
    }

    public void callback(LocationUpdateInterface locUpdateCallback) {
        this.locUpdateCallback = locUpdateCallback;
    }


    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected: ");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "connection suspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "onLocationChanged: ");
        updateLocation(location);
        StoreData storeData = SpInstance.getInstance(this);
        // Only an action is set, with no target, so any receiver registered for CAB_LOC gets lat,
        // lng and bearing.
        Intent intent = new Intent();
        double l_lat = location.getLatitude(), l_lng = location.getLongitude();
        float new_bearing = location.getBearing();
        intent.putExtra("lat", l_lat);
        intent.putExtra("lng", l_lng);
        intent.putExtra("bearing", new_bearing);
        intent.setAction("CAB_LOC");
        sendBroadcast(intent);
        insertLatLngListIntoDatabase(storeData, l_lat, l_lng);
    }

    private void insertLatLngListIntoDatabase(StoreData storeData, double l_lat, double l_lng) {
        // Only the exact value "1" records a point; any other stored value skips the insert.
        if (storeData.getPrefData("ride_started").equals("1")) {

            if (crud==null || tableinfo==null){
                if (crud==null){
                    crud = new Crud(getApplicationContext());
                }
                if (tableinfo==null){
                    tableinfo = new LatLngTable();
                }
            }
            // Coordinates are stored as strings, so 12.5 becomes "12.5".
            tableinfo.lat = String.valueOf(l_lat);
            tableinfo.lng = String.valueOf(l_lng);
            crud.insert_row(tableinfo);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "connection failed");
    }

    protected void startLocationUpdates() {

        try {
            // A SecurityException when location permission is missing is caught and only printed,
            // and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void updateLocation(Location location) {

        try {
            StoreData storeData = SpInstance.getInstance(context);
            // The latest fix is saved as strings under lat and lng before the message is built.
            storeData.setPrefData("lat", String.valueOf(location.getLatitude()));
            storeData.setPrefData("lng", String.valueOf(location.getLongitude()));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", location.getLatitude());
            jsonObject.put("lng", location.getLongitude());
            jsonObject.put("driver_id", storeData.getPrefData("customer_id"));
            // Uses the same driver_id field as the case_value 1 message AppWebSocketClient sends
            // on open; bearing goes as a string, while lat and lng stay numbers.
            jsonObject.put("case_value", 3);
            jsonObject.put("bearing",String.valueOf(location.getBearing()));
            try {
                // Any failure here, including no callback being set yet, is logged and this fix's
                // JSON is dropped.
                locUpdateCallback.updateLoc(jsonObject.toString());
            } catch (Exception e) {
                Log.e(TAG, "updateLocation: " + e);
                e.printStackTrace();
            }

        } catch (JSONException e) {
            Log.e(TAG, "updateLocation: JSONException", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Releases the Play services connection before the service goes away.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        Log.e(TAG, "location update stopped");
        stopSelf();
        super.onDestroy();
    }

    /**
     * Clients in the same process cast the IBinder from onBind to this type and call getService to
     * use the instance directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }
}
