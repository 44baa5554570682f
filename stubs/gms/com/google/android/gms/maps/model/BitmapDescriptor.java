// Plain stand-in for Google Play services' BitmapDescriptor (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
