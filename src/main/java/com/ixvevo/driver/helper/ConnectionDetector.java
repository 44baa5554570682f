/*
 * Lets callers ask NetworkStatus, through a kept context, whether the active network is connected.
 */
package com.ixvevo.driver.helper;

import android.content.Context;

import com.ixvevo.driver.network.NetworkStatus;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        return NetworkStatus.isNetwrokAvailable(_context);
    }
}
