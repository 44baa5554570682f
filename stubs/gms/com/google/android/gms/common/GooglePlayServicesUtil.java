// Plain stand-in for Google Play services' GooglePlayServicesUtil (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** These stand-ins are compiled into the app, so the services they provide are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error arises here, so none is one a user could resolve. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** As with the real class, there is no dialog for an error a user cannot resolve. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
