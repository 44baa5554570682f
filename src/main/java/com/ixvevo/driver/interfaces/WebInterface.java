package com.ixvevo.driver.interfaces;

import org.json.JSONException;

/**
 * Both callbacks may throw JSONException, so every caller must handle it.
 */
public interface WebInterface {
    void getResponse(String response, int REQID) throws JSONException;

    void failureResponse(int i) throws JSONException;
}
