// Plain stand-in for Google Play services' OnMapReadyCallback (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
