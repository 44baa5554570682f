/*
 * Checks two rules. The phone check accepts exactly ten digits and nothing else.
 * WebServiceController passes a server answer to getResponse together with the caller's request
 * id, and passes a failing status code to failureResponse.
 */
package com.ixvevo.driver;

import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the account screens and every server call rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void validPhoneIsTenDigits() {
        assertTrue(CommonUtils.isValidPhone("9876543210"));
        assertFalse(CommonUtils.isValidPhone(""));
        assertFalse(CommonUtils.isValidPhone("987654321"));
        assertFalse(CommonUtils.isValidPhone("98765432101"));
        assertFalse(CommonUtils.isValidPhone("98765abcde"));
    }

    @Test
    public void webServiceControllerHandsBackAnswersAndFailures() throws Exception {
        // The phone is registered first, so the OTP call below has an account to answer for.
        registerDriver("+919877777777", "pw");
        List<String> got = new ArrayList<>();
        WebServiceController web = new WebServiceController(app, new WebInterface() {
            @Override
            public void getResponse(String response, int reqId) {
                got.add(reqId + " " + response);
            }

            @Override
            public void failureResponse(int code) {
                got.add("failure " + code);
            }
        });
        RequestParams params = new RequestParams();
        params.put("phone", "+919877777777");
        web.sendRequest(Links.RESEND_OTP, params, 7);
        waitFor(() -> got.size() == 1);
        String answer = got.get(0);
        // Entries are recorded as the request id, a space, then the body, so the 7 passed in comes
        // first and the JSON starts at index 2.
        assertTrue(answer.startsWith("7 "));
        assertEquals("OTP sent to +919877777777", new JSONObject(answer.substring(2)).getString("message"));
        // An unknown path under BASE_URL answers 404, which must arrive through failureResponse
        // and not through getResponse.
        web.sendRequest(Links.BASE_URL + "no_such_call", params, 8);
        waitFor(() -> got.size() == 2);
        assertEquals("failure 404", got.get(1));
    }
}
