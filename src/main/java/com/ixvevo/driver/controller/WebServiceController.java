/*
 * Sends a form POST through an async HTTP client and reports to a WebInterface: the response text
 * with the caller's request id on success, or only the status code on failure. When the context is
 * an Activity, a non-cancelable progress dialog covers the wait and is dismissed before either
 * callback runs.
 */
package com.ixvevo.driver.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ixvevo.driver.interfaces.WebInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

/**
 * POSTs a request and hands the answer to the WebInterface with the caller's request id; a
 * progress dialog shows meanwhile when the context is an Activity.
 */
public class WebServiceController {

    private static final String TAG = "WebServiceController";
    private Context mCtx;
    private WebInterface webInterface;
    private ProgressDialog pDialog;

    public WebServiceController(Context context, WebInterface webInterface) {
        this.mCtx = context;
        this.webInterface = webInterface;
    }

    public void sendRequest(String url, RequestParams params, final int reqId) {
        // A non-Activity context such as a service cannot show a dialog, so requests made from
        // there run without one.
        if (mCtx instanceof Activity) {
            pDialog = new ProgressDialog(mCtx);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, that is 60 seconds, for both the connection and the response.
        client.setTimeout(60000);
        client.post(mCtx, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e(TAG, "onSuccess: " + reqId + " " + response);
                // The dialog goes away before the callback, so a slow or failing parse in the
                // interface never leaves it on screen; a JSONException from the callback is only
                // logged.
                hideProgress();
                try {
                    webInterface.getResponse(response, reqId);
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e(TAG, "onFailure: " + reqId + " " + statusCode);
                hideProgress();
                try {
                    webInterface.failureResponse(statusCode);
                } catch (JSONException e) {
                    Log.e(TAG, "onFailure: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
