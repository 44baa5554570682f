// Plain stand-in for Google Play services' BitmapDescriptorFactory (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
