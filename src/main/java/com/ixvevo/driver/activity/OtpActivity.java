/*
 * Handles the OTP step for several flows, chosen by extras on the launching intent. "FROM" goes
 * straight to the password change, "TYPE" updates the phone number, "FORGOT_PASS" verifies the
 * code before the password change, and no extra at all runs a plain verification. Each flow sends
 * its own request code to the web controller, and getResponse branches on that code: 1 for plain
 * verification, 2 for resend, 3 for phone update and 4 for forgot-password verification. Unless
 * "MOBNO" is given, the phone number comes from the "mobNo" preference that LoginActivity writes.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements WebInterface, View.OnClickListener, IJsonParser {

    Button btnVerifyOtp;
    EditText etOtp;
    /**
     * Preference store that supplies "mobNo" and "customer_id".
     */
    StoreData sp;
    TextView resendOtpBtn;

    private static String TAG = "Hello";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        btnVerifyOtp = (Button) findViewById(R.id.btnVerifyOtp);
        etOtp = (EditText) findViewById(R.id.etOtp);
        resendOtpBtn = (TextView) findViewById(R.id.resendOtpTv);
        resendOtpBtn.setOnClickListener(this);
        btnVerifyOtp.setOnClickListener(this);
        sp = SpInstance.getInstance(this);
        // Without an "OTP" extra, as when LoginActivity sends an unverified driver here, a fresh
        // code is requested at once for the stored number.
        if (getIntent().hasExtra("OTP")) {
            // the server has sent the OTP to the phone already; it checks what the driver types
            Log.e(TAG, "onCreate: if otp*******");
        } else {
            Log.e(TAG, "onCreate: else otp********");
            getOtp(sp.getPrefData("mobNo"));
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, which dispatches by view id.
        switch (v.getId()) {
            case R.id.btnVerifyOtp:
                verifyOpt();
                break;
            case R.id.resendOtpTv:
                // Clearing the field first means a code typed for the previous OTP is not
                // submitted after a resend.
                if (etOtp != null && !TextUtils.isEmpty(etOtp.getText().toString()))
                    etOtp.getText().clear();
                // The phone-update flow resends to the new number passed as "MOBNO"; every other
                // flow uses the stored number.
                if (getIntent().hasExtra("TYPE")) {
                    getOtp(getIntent().getExtras().getString("MOBNO"));
                } else {
                    getOtp(sp.getPrefData("mobNo"));
                }
                break;
        }

    }

    /**
     * Sends a resend request under request code 2. The reply only shows the server message, as a
     * toast on success or an alert on failure.
     */
    private void getOtp(String mob) {
        RequestParams params = new RequestParams();
        params.put("phone", mob);
        WebServiceController web = new WebServiceController(this, this);
        web.sendRequest(Links.RESEND_OTP, params, 2);
    }

    /**
     * An empty field stops here with an error. The extras are checked in a fixed order, so if
     * several are present the first of FROM, TYPE and FORGOT_PASS decides the flow.
     */
    private void verifyOpt() {
        String otp = etOtp.getText().toString();
        if (otp.equals("")) {
            etOtp.setError("Required");
        } else {
            // In the FROM flow the server checks nothing at this point: the typed code goes to
            // ChangePassword, which sends it along with the new password.
            if (getIntent().hasExtra("FROM")) {
                Intent intent = new Intent(OtpActivity.this, ChangePassword.class);
                intent.putExtra("OTP", etOtp.getText().toString().trim());
                intent.putExtra("MOB_NO", sp.getPrefData("mobNo"));
                startActivity(intent);
                finish();
            } else if (getIntent().hasExtra("TYPE")) {
                RequestParams params = new RequestParams();
                params.put("phone", getIntent().getStringExtra("MOBNO"));
                params.put("otp", otp);
                // The id comes from the "customer_id" preference.
                params.put("id", sp.getPrefData("customer_id"));
                WebServiceController web = new WebServiceController(OtpActivity.this, OtpActivity.this);
                web.sendRequest(Links.UPDATE_PHONE, params, 3);
            } else if (getIntent().hasExtra("FORGOT_PASS")) {
                try {
                    RequestParams params = new RequestParams();
                    params.put("phone", sp.getPrefData("mobNo"));
                    params.put("otp", otp);
                    WebServiceController web = new WebServiceController(this, this);
                    web.sendRequest(Links.VERIFY_OTP, params, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                RequestParams params = new RequestParams();
                params.put("phone", sp.getPrefData("mobNo"));
                params.put("otp", otp);
                WebServiceController web = new WebServiceController(this, this);
                web.sendRequest(Links.VERIFY_OTP, params, 1);
            }
        }
    }

    @Override
    public void getResponse(String response, int reqCode) throws JSONException {
        // Request code 1: on success the driver goes to a fresh login screen and sees the server
        // message as a toast; on failure the message is shown in an alert.
        if (reqCode == 1) {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getString("status").equals("true")) {

                if (getIntent().hasExtra("FROM")) {
                    Intent intent = new Intent(OtpActivity.this, ChangePassword.class);
                    intent.putExtra("OTP", etOtp.getText().toString().trim());
                    intent.putExtra("MOB_NO", sp.getPrefData("mobNo"));
                    startActivity(intent);
                    finish();
                } else {
                    Intent i = new Intent(OtpActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();

                    CommonUtils.displayToastMsg(this, jObject.getString("message"));
                }
            } else if (jObject.getString("status").equals("false")) {
                CommonUtils.showAlertDialog(this, jObject.getString("message"), "Alert");
            }
        }
        if (reqCode == 2) {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getString("status").equals("true")) {
                CommonUtils.displayToastMsg(this, jObject.getString("message"));
            } else if (jObject.getString("status").equals("false")) {
                CommonUtils.showAlertDialog(this, jObject.getString("message"), "Alert");
            }
        }

        // Request code 3: the returned profile replaces the stored number, email, name and image,
        // so later reads of "mobNo" see the new number, and then the screen closes.
        if (reqCode == 3) {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getString("status").equals("true")) {
                JSONObject jsonObject = jObject.getJSONObject("response");
                String name = jsonObject.getString("driver_name");
                String email = jsonObject.getString("driver_email");
                String phone = jsonObject.getString("driver_mobile");
                String profileImage = jsonObject.getString("driver_profile_image");

                StoreData sp = new StoreData(this);
                sp.setPrefData("mobNo", phone);
                sp.setPrefData("email", email);
                sp.setPrefData("name", name);
                sp.setPrefData("profileImg", profileImage);
                CommonUtils.displayToastMsg(this, "Profile Updated Successfully");
                finish();
            } else if (jObject.getString("status").equals("false")) {
                CommonUtils.showAlertDialog(this, jObject.getString("message"), "Alert");
            }
        }

        // Request code 4: only a "true" status moves on to ChangePassword with the typed code and
        // the stored number. Any other status just shows the message, and the driver can try
        // again.
        if (reqCode == 4) {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getString("status").equals("true")) {
                CommonUtils.displayToastMsg(this, jObject.getString("message"));

                Intent intent = new Intent(OtpActivity.this, ChangePassword.class);
                intent.putExtra("OTP", etOtp.getText().toString().trim());
                intent.putExtra("MOB_NO", sp.getPrefData("mobNo"));
                startActivity(intent);
                finish();
            } else {
                CommonUtils.displayToastMsg(this, jObject.getString("message"));
            }
        }

    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
        // Failed requests under every request code share one server-error display.
        CommonUtils.serverErrorDisplay(statusCode, this);
    }

    @Override
    public void getParsedResponse(IPaceModel obj, int reqCode) {

    }

}
