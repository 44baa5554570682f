// Plain stand-in for Google Play services' LocationServices (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /** Hands on the platform LocationManager's GPS fixes while the client stays connected. */
    public static final class FusedLocationProviderApi {
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (client.isConnected()) listener.onLocationChanged(location);
                            else lm.removeUpdates(this);
                        }
                    }, Looper.getMainLooper());
        }
    }
}
