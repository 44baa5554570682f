package com.ixvevo.driver.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvevo.driver.network.NetworkStatus;

/**
 * Registered by MyApplication for connectivity changes; tells the listener set through
 * MyApplication.setNetworkStatusListener whether the device is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static NetworkStatusListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkConnectionChanged(NetworkStatus.isNetwrokAvailable(context));
        }
    }

    public interface NetworkStatusListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
