// Plain stand-in for Google Play services' ConnectionResult (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
