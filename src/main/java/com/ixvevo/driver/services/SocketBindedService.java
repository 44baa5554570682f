package com.ixvevo.driver.services;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvevo.driver.BroadCastReceiver.NetworkChangeReceiver;
import com.ixvevo.driver.R;
import com.ixvevo.driver.helper.ConnectionDetector;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.SocketInterface;
import com.ixvevo.driver.network.NetworkStatus;
import com.ixvevo.driver.utils.MyApplication;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Service establishes a socket connection with the server, sends data to it and
 * passes the received responses to the bound activity
 *
 * */

public class SocketBindedService extends Service implements NetworkChangeReceiver.NetworkStatusListener {

  private String TAG = "Hello";
  WebSocketClient mWebSocketClient;
  URI uri;
  int dialogFlag = 0;
  Context context;
  Boolean isInternetPresent = false;
  ConnectionDetector cd = null;
  SocketInterface socketInterface;
  Dialog pDialog, dialog = null;

  // socket bind
  private final IBinder mBinder = new LocalBinder();

  //Receives network connection change updates and logs them
  @Override
  public void onNetworkConnectionChanged(boolean isConnected) {
    Log.e(TAG, "onNetworkConnectionChanged: Service " + isConnected);
  }

  //When Activity binds to this service this method will be called
  @Override
  public IBinder onBind(Intent intent) {
    try {
      uri = new URI(Links.SOCKET_URL);
    } catch (URISyntaxException e1) {
      e1.printStackTrace();
    }
    return mBinder;
  }

  //Activity calls this method to set up the response listener, network listener and progress dialog
  public void connect_to_port(Context context) {
    this.context = context;
    cd = new ConnectionDetector(context);
    socketInterface = (SocketInterface) context;
    MyApplication.getInstance().setNetworkStatusListener(this);
    pDialog = new Dialog(context, android.R.style.Theme_Translucent);
  }

  public class LocalBinder extends Binder {
    public SocketBindedService getService() {
      return SocketBindedService.this;
    }
  }

  //Activity calls this method to (re)connect with socket
  public void connectWebSocket() {
    if (context != null) {
      if (NetworkStatus.isNetwrokAvailable(context)) {
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
        try {
          // the client this one replaces is closed, so it delivers nothing more
          if (mWebSocketClient != null) {
            mWebSocketClient.close();
          }
          mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
              StoreData storeData = SpInstance.getInstance(context);
              JSONObject jsonObject = new JSONObject();
              try {
                jsonObject.put("driver_id", storeData.getPrefData("customer_id"));
                jsonObject.put("case_value", 1);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              mWebSocketClient.send(jsonObject.toString());
              Log.e("Websocket", "Opened " + "initialData" + jsonObject.toString());
            }

            @Override
            public void onMessage(String message) {
              Log.e(TAG, "onMessage: " + message);
              //Send the message to the activity
              parseDatatoMainActivity(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
              Log.e("Websocket", "Closed " + reason);
              // a replaced client's close says nothing of the current socket
              if (this != mWebSocketClient) {
                return;
              }
              try {
                if (code == CloseFrame.ABNORMAL_CLOSE) {
                  sendCloseResponse("socket_disconnected_status_code_1006");
                } else {
                  sendCloseResponse("socket_disconnected");
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onError(Exception ex) {
              Log.e("Websocket", "Error " + ex.getMessage());
              try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "socket_error_from_android");
                parseDatatoMainActivity(jsonObject.toString());
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          };
          if (!mWebSocketClient.getConnection().isOpen() && !mWebSocketClient
              .getConnection().isConnecting()) {
            mWebSocketClient.connectBlocking();
          } else if (mWebSocketClient.getConnection().isOpen() && mWebSocketClient
              .getConnection().isConnecting()) {
            Log.e("Socket", "connect initiated trying to connect");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        if (dialogFlag == 0)
          showIntenetErrorDialog();
      }
    }
  }

  private void sendCloseResponse(String key) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("key", key);
    parseDatatoMainActivity(jsonObject.toString());
  }

  //This Method dismisses the progress dialog and passes the data received from server to the activity
  // on the main thread
  private void parseDatatoMainActivity(final String response) {
    if (pDialog != null) {
      if (pDialog.isShowing()) {
        pDialog.dismiss();
      }
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        socketInterface.socketresponse(response);
      }
    });
  }

  //Whenever we need to send data to server this method will be called; if the socket is not open,
  // an error key is passed to the activity instead
  public void sendDataToServer(String sendData, int action) {
    if (context != null) {
      if (NetworkStatus.isNetwrokAvailable(context)) {
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
        if (action == 1) {
          showProgress();
        }

          if (mWebSocketClient != null && mWebSocketClient.getConnection().isOpen()) {
              mWebSocketClient.send(sendData);
              Log.e("sent_to_server", sendData);
          } else {
              JSONObject jsonObject = new JSONObject();
              try {
                jsonObject.put("key", "socket_connection_not_established_android_log");
              } catch (JSONException e) {
                Log.e(TAG, "sendDataToServer: " + e);
                e.printStackTrace();
              }
              parseDatatoMainActivity(jsonObject.toString());
          }

      } else {
        if (dialogFlag == 0)
          showIntenetErrorDialog();
      }
    }
  }

  //This method will disconnect socket
  public void disconnectSocket() {
    if (mWebSocketClient != null) {
      mWebSocketClient.close();
      Log.e("SOCKET DISCONNECTED", "true");
    }
  }

  //When ever the internet is not available this dialog will be shown
  public void showIntenetErrorDialog() {
    dialogFlag = 1;
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.no_internet_layout);
    dialog.setCancelable(true);
    // however it is dismissed (OK, back, outside or a later connect), it may show again
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface d) {
        dialogFlag = 0;
      }
    });
    dialog.show();

    TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
    tv_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        dialogFlag = 0;
      }
    });
  }

  private void showProgress() {
    pDialog.setContentView(R.layout.activity_indicator_layout);
    pDialog.setCancelable(true);
    pDialog.show();
  }

  //This method will get called when the service will be destroyed
  @Override
  public void onDestroy() {
    stopSelf();
    Log.e("SocketService", "SocketService stopped");
    super.onDestroy();
  }
}
