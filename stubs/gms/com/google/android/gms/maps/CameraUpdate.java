// Plain stand-in for Google Play services' CameraUpdate (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
