/*
 * Collects sign-up details, checks them, and posts them to the registration link through
 * WebServiceController with request id 1. getResponse then either stores the returned mobile
 * number and opens OtpActivity or shows the server's message in a dialog. The activity is the
 * controller's callback target and the radio group's listener; the radio choice is only logged and
 * is not sent with the request. sp is assigned at the end of onCreate and is read both when the
 * request is built and when a response arrives.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class RegisterActivity extends AppCompatActivity implements WebInterface, IJsonParser, RadioGroup.OnCheckedChangeListener {

    EditText etFullName, etEmailAddress, etMobile, etPassword;
    LinearLayout btnLogin;

    /**
     * Preference store, assigned at the end of onCreate; registerUser and getResponse both use it,
     * and they are reached only after a tap, by which time it is set.
     */
    StoreData sp;
    Button btnSignUp;
    TextView tvCountryCode;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioBtnDriverWithCab, mRadioBtnIndividual;
    private String TAG = RegisterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioBtnDriverWithCab = (RadioButton) findViewById(R.id.radio_driver_with_cabs);
        mRadioBtnIndividual = (RadioButton) findViewById(R.id.radio_individual);
        addListener();
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login link only finishes this screen, returning to the previous activity in
                // the task.
                finish();
            }
        });
        sp = SpInstance.getInstance(RegisterActivity.this);
    }

    @Override
    public void getParsedResponse(IPaceModel s, int requestId) {

    }

    private void addListener() {
        if (mRadioGroup != null) {

            mRadioGroup.setOnCheckedChangeListener(this);
        }
    }

    private void registerUser() {
        // Every field is trimmed first, so input made only of spaces counts as empty.
        String fullName = etFullName.getText().toString().trim();
        String emailaddress = etEmailAddress.getText().toString().trim();
        String mobileno = etMobile.getText().toString().trim();
        String countrycode = tvCountryCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Name, mobile and password are all required and are checked together with a single toast;
        // email is the only optional field.
        if (fullName.equals("") || mobileno.equals("") || password.equals("")) {
            CommonUtils.displayToastMsg(RegisterActivity.this, "All the fields are Required except Email");
        } else {
            if (fullName.equals("")) {
                etFullName.setError("Required");
            } else {
                if (emailaddress != null && TextUtils.isEmpty(emailaddress)) {
                    emailaddress = "";
                }

                if (mobileno.isEmpty()) {
                    etMobile.setError("Required");
                    etMobile.requestFocus();
                } else if (!CommonUtils.isValidPhone(mobileno)) {
                    etMobile.setError("Please Enter valid mobile no.");
                } else {
                    if (password.equals("")) {
                        etPassword.setError("Required");
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("first_name", fullName);
                        params.put("last_name", "");
                        params.put("email", emailaddress);
                        // The country code text is joined directly to the digits, e.g. code "C"
                        // and number "N" are sent as "CN".
                        params.put("phone", countrycode + mobileno);
                        params.put("password", password);
                        // device_id comes from the preference stored under "udid"; device_type is
                        // always sent as 1.
                        params.put("device_id", sp.getPrefData("udid"));
                        params.put("device_type", 1);
                        WebServiceController webServiceController = new WebServiceController(RegisterActivity.this, this);
                        // Request id 1 ties this call to the requestId == 1 branch in getResponse.
                        webServiceController.sendRequest(Links.REGISTRATION, params, 1);
                    }
                }
            }
        }
    }


    @Override
    public void getResponse(String response, int requestId) throws JSONException {

        if (requestId == 1) {
            JSONObject jObj = new JSONObject(response);
            String status = jObj.getString("status");
            if (status.equals("true")) {
                JSONObject jresponse = jObj.getJSONObject("response");
                sp.setPrefData("mobNo", jresponse.getString("driver_mobile"));
                Intent i = new Intent(RegisterActivity.this, OtpActivity.class);
                i.putExtra("OTP", true); // sent to the phone, not in the answer
                startActivity(i);

            } else if (status.equals("false")) {
                CommonUtils.showAlertDialog(RegisterActivity.this, jObj.getString("message"), "Error");

            }
        }
    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {

        // The HTTP status code is passed to CommonUtils.serverErrorDisplay, which shows the error
        // to the user.
        CommonUtils.serverErrorDisplay(statusCode, RegisterActivity.this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only logs the state of both radio buttons; the selection has no other effect in this
        // class.
        Log.e(TAG, "onCheckedChanged: mRadioBtnDriverWithCab  " + mRadioBtnDriverWithCab.isChecked());
        Log.e(TAG, "onCheckedChanged: mRadioBtnIndividual  " + mRadioBtnIndividual.isChecked());
    }
}
