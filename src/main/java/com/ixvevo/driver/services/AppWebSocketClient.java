/*
 * Keeps a WebSocket connection whose context must implement SocketInterface, because the
 * constructor casts it. When the socket opens, it sends a case_value 1 message that carries the
 * stored customer_id as driver_id. Each incoming message is passed through
 * parseDatatoMainActivity. On close or error, a small JSON with key socket_disconnected or
 * socket_error takes the same path. That method hides the progress dialog and posts the string to
 * the main thread. connectedStatus is set in onOpen and cleared on close or error, so
 * connectSocket skips connecting while the socket is open.
 */
package com.ixvevo.driver.services;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.SocketInterface;
import com.ixvevo.driver.utils.StoreData;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWebSocketClient extends WebSocketClient {
    private static String TAG = "Hello";
    SocketInterface socketInterface;
    private Context mCtx;
    private Dialog pDialog;
    boolean connectedStatus=false;
    /**
     * The cast throws ClassCastException if mCtx does not implement SocketInterface; pDialog may
     * be null.
     */
    public AppWebSocketClient(URI serverURI, Context mCtx, Dialog pDialog) {
        super(serverURI);
        Log.e(TAG, "AppWebSocketClient: Constructor********" );
        this.mCtx = mCtx;
        this.pDialog = pDialog;
        socketInterface = (SocketInterface) mCtx;
    }

    /**
     * Announces this driver to the server with case_value 1 and the customer_id read from
     * preferences.
     */
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e(TAG, "onOpen: " );
        connectedStatus=true;
        StoreData storeData=SpInstance.getInstance(mCtx);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("driver_id",storeData.getPrefData("customer_id"));
            jsonObject.put("case_value",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(jsonObject.toString());
    }

    /**
     * Hides the dialog if it is showing, then posts the string to the main looper, so
     * socketresponse runs on the UI thread; any exception the listener throws is caught and only
     * printed.
     */
    private void parseDatatoMainActivity(final String response) {

        Log.e(TAG, "parseDatatoMainActivity: in AppWebSocketClient");
        if (pDialog!=null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    socketInterface.socketresponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onMessage(String message) {
        Log.e("WebSocket_Response", message);
        parseDatatoMainActivity(message);
    }

    /**
     * Clears connectedStatus so a later connectSocket call reconnects, and tells the listener with
     * {"key":"socket_disconnected"}.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        connectedStatus=false;
        Log.e("Websocket", "Closed *********" + reason);
        try{
            JSONObject errordata=new JSONObject();
            errordata.put("key","socket_disconnected");
            parseDatatoMainActivity(errordata.toString());
        }catch (JSONException jsonExcep){
            jsonExcep.printStackTrace();
        }
    }

    /**
     * Same path as onClose, but the listener gets {"key":"socket_error"}.
     */
    @Override
    public void onError(Exception ex) {
        connectedStatus=false;
        Log.e(TAG, "onError: Exception "+ex );
        Log.e("Websocket", "Error " + ex.getMessage());
        try{
            JSONObject errordata=new JSONObject();
            errordata.put("key","socket_error");
            parseDatatoMainActivity(errordata.toString());
        }catch (JSONException jsonExcep){
            jsonExcep.printStackTrace();
        }

    }
    public void connectSocket(){
        Log.e(TAG, "connectSocket: " );
        // connectedStatus stops a second connect while the socket is open. A client that was
        // connected before reconnects, as the library connects each client only once. Both block
        // the calling thread until the handshake ends.
        if (!connectedStatus){
            Log.e(TAG, "connectSocket: if" );
            try {
                if (getReadyState() == READYSTATE.NOT_YET_CONNECTED) {
                    connectBlocking();
                } else {
                    reconnectBlocking();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "connect: already connection is there");
        }
    }
}
