package com.ixvevo.driver.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixvevo.driver.interfaces.LocationUpdateInterface;
import com.ixvevo.driver.interfaces.SocketInterface;
import com.ixvevo.driver.network.NetworkStatus;

import org.java_websocket.WebSocket;

/**
 * The started (sticky) socket service HomeActivity binds. It reuses SocketBindedService's
 * connect, send and disconnect, and binds LocationService to pass on the location callback.
 */
public class SocketStickyService extends SocketBindedService {

    private static final String TAG = "SocketStickyService";
    private final IBinder mStickyBinder = new LocalBinder();
    private LocationUpdateInterface locUpdateCallback;
    private boolean locBound;

    public SocketStickyService() {
    }

    // A placeholder instance: the context is not kept, so sends through it are dropped
    public SocketStickyService(Context context) {
        Log.e(TAG, "SocketStickyService: placeholder for " + context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    // The parent sets the socket uri
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return mStickyBinder;
    }

    public class LocalBinder extends Binder {
        public SocketStickyService getStickyService() {
            return SocketStickyService.this;
        }
    }

    // Where socket messages go
    public void initCallBack(SocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    // Binds LocationService and gives it the callback for its fixes
    public void callback(LocationUpdateInterface locationUpdateInterface) {
        locUpdateCallback = locationUpdateInterface;
        locBound = bindService(new Intent(this, LocationService.class), mLocConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mLocConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((LocationService.LocalBinder) service).getService().callback(locUpdateCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected: LocationService");
        }
    };

    // Also connects, off the main thread, unless the socket is already open or connecting (a new
    // client stays NOT_YET_CONNECTED until its handshake ends)
    @Override
    public void connect_to_port(Context context) {
        super.connect_to_port(context);
        if (mWebSocketClient != null && (mWebSocketClient.isOpen()
                || mWebSocketClient.getReadyState() == WebSocket.READYSTATE.NOT_YET_CONNECTED)) {
            return;
        }
        if (!NetworkStatus.isNetwrokAvailable(context)) {
            // shows the no-internet dialog, which needs this (main) thread
            connectWebSocket();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectWebSocket();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        if (locBound) {
            unbindService(mLocConnection);
            locBound = false;
        }
        super.onDestroy();
    }
}
