// Plain stand-in for Google Play services' UiSettings (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButton = true, compass = true, mapToolbar = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
