package com.ixvevo.driver.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixvevo.driver.BroadCastReceiver.NetworkChangeReceiver;

/**
 * Keeps the application instance, whether HomeActivity is in the foreground, and the listener
 * that NetworkChangeReceiver tells about connectivity changes.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    // Only one listener at a time: the last one set gets the changes
    public void setNetworkStatusListener(NetworkChangeReceiver.NetworkStatusListener listener) {
        NetworkChangeReceiver.listener = listener;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
