/*
 * Sets a new password for a phone number after the OTP step. The submit button checks that both
 * fields are filled and equal, then posts the new password to the update-password endpoint along
 * with the phone and OTP from the launching intent. The controller passes the server's JSON to
 * getResponse. On status "true" it clears the task and returns to login; on "false" it shows the
 * server message in an alert.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.custom.CustomEditText;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements WebInterface, IJsonParser {
    private CustomEditText passwordEt, confirmPassEt;
    private CustomTextView submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViews();
    }

    private void findViews() {
        passwordEt = (CustomEditText) findViewById(R.id.passwordEt);
        confirmPassEt = (CustomEditText) findViewById(R.id.confirmPassEt);
        submitBtn = (CustomTextView) findViewById(R.id.submitBtnTv);

        // Validation stops at the first failure: an empty password, then an empty confirmation,
        // then a mismatch. A request is sent only when all three checks pass. Both values are
        // trimmed first, so "abc " and "abc" count as equal.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEt.getText().toString().trim();
                String confirm_password = confirmPassEt.getText().toString().trim();

                if (password.equals("")) {
                    passwordEt.setError("Required");
                    return;
                }
                if (confirm_password.equals("")) {
                    confirmPassEt.setError("Required");
                    return;
                }

                if (!password.equals(confirm_password)) {
                    CommonUtils.displayToastMsg(ChangePassword.this, "Password Mismatch");
                    return;
                }
                RequestParams params = new RequestParams();
                // MOB_NO and OTP are read from the launching intent, where OtpActivity puts them
                // before starting this screen.
                params.put("phone", getIntent().getStringExtra("MOB_NO"));
                params.put("password", password);
                params.put("otp", getIntent().getStringExtra("OTP"));
                WebServiceController web = new WebServiceController(ChangePassword.this, ChangePassword.this);
                // Request code 1 is the only code this screen sends, so getResponse does not
                // branch on it.
                web.sendRequest(Links.UPDATE_PASSWORD, params, 1);
            }
        });
    }

    @Override
    public void getResponse(String response, int reqCode) throws JSONException {
        // A missing "status" or "message" key makes getString throw JSONException before any
        // navigation. A status other than "true" or "false" leaves the screen unchanged.
        JSONObject jObject = new JSONObject(response);
        if (jObject.getString("status").equals("true")) {
            Intent i = new Intent(ChangePassword.this, LoginActivity.class);
            // Clearing the task removes the OTP and password screens from the back stack, so
            // pressing back on login does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            CommonUtils.displayToastMsg(ChangePassword.this, jObject.getString("message"));

        } else if (jObject.getString("status").equals("false")) {
            CommonUtils.showAlertDialog(this, jObject.getString("message"), "Error");
        }
    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
        // Failed requests are passed with their status code to the shared server-error display.
        CommonUtils.serverErrorDisplay(statusCode, this);
    }

    @Override
    public void getParsedResponse(IPaceModel obj, int reqCode) {

    }
}
