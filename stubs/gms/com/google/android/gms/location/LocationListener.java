// Plain stand-in for Google Play services' LocationListener (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
