/*
 * Reports whether the device's active network is connected; ConnectionDetector and the socket
 * service both use it.
 */
package com.ixvevo.driver.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    // True when the active network is connected
    public static boolean isNetwrokAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
