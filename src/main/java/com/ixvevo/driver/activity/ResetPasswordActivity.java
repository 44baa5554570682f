/*
 * Takes a mobile number, prefixes "+91", stores it under "mobNo" and posts it to the
 * forgot-password link with request id 1. getResponse then opens OtpActivity in one of two ways or
 * shows the server message in a dialog.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements WebInterface , IJsonParser {
    Button btnResetPassword;
    EditText etMobileNo;
    private  static String TAG="Hello";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        btnResetPassword = (Button)findViewById(R.id.btnResetPassword);
        etMobileNo = (EditText)findViewById(R.id.etMobileNo);
        // Attaches the click handler, so it must run after both views are found.
        findViews();
    }

    @Override
    public void getParsedResponse(IPaceModel s, int requestId) {

    }

    private void findViews(){
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String MobileNo = etMobileNo.getText().toString().trim();
                if (!CommonUtils.isValidPhone(MobileNo)) {
                    etMobileNo.setError("Required");
                } else {
                    // The number is saved before the request is sent, so the stored "mobNo"
                    // changes even if the request later fails.
                    SpInstance.getInstance(ResetPasswordActivity.this).setPrefData("mobNo", "+91" + MobileNo);

                    RequestParams params = new RequestParams();

                    params.put("phone", "+91" + MobileNo);

                    WebServiceController webServiceController = new WebServiceController(ResetPasswordActivity.this, ResetPasswordActivity.this);
                    webServiceController.sendRequest(Links.FORGOT_PASSWORD, params, 1);
                }
            }
        });
    }

    @Override
    public void getResponse(String response, int requestId) throws JSONException {
  Log.e(TAG, "getResponse: "+response );
        if (requestId == 1) {
            JSONObject jObj = new JSONObject(response);
            String status = jObj.getString("status");
            if (status.equals("true")) {
                Intent i = new Intent(ResetPasswordActivity.this, OtpActivity.class);
                i.putExtra("FROM", "FORGOT_PASS");
                i.putExtra("OTP", true); // sent to the phone, not in the answer
                startActivity(i);
            }else if(jObj.getString("message").matches("Mobile no is not verified")){
                Intent i = new Intent(ResetPasswordActivity.this, OtpActivity.class);
                i.putExtra("FORGOT_PASS", "OTP_VERIFY");
                startActivity(i);
            }

            else {
                CommonUtils.showAlertDialog(ResetPasswordActivity.this, jObj.getString("message"), "Error");

            }
        }
    }


    @Override
    public void failureResponse(int statusCode) throws JSONException {

        CommonUtils.serverErrorDisplay(statusCode,ResetPasswordActivity.this);

    }
}
