/*
 * Callback pair for request results: a response string with its request id, or a failure status
 * code.
 */
package com.ixvevo.driver.interfaces;

import org.json.JSONException;

public interface WebInterface {
    void getResponse(String response, int reqId) throws JSONException;

    void failureResponse(int statusCode) throws JSONException;
}
