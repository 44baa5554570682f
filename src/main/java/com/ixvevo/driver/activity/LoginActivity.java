/*
 * Signs a driver in by phone number and password, and asks for the device permissions the app
 * relies on. onCreate first opens a brand-specific auto-start settings screen once, then asks for
 * location and write-settings access, then wires the login, register and forgot-password buttons.
 * login validates the input, stores the full number under "mobNo" and posts it to the login
 * endpoint. getResponse then either saves the driver session and opens the home screen, or sends
 * an unverified driver to OtpActivity, which reads that same stored number. Permission answers
 * arrive in onRequestPermissionsResult or onActivityResult, depending on the API level.
 */
package com.ixvevo.driver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginActivity extends AppCompatActivity implements WebInterface, IJsonParser {

    Button btnLogin, btnForgotPassword;
    LinearLayout btnRegister;
    EditText etMobile, etPassword;
    TextView tvCountryCode;

    /**
     * Preference wrapper used for the auto-start flag, the entered number, the device id and the
     * driver session.
     */
    StoreData sp;
    private static String TAG = "Hello";
    /**
     * Both location permissions are requested together under PERMISSION_ALL, and a denial of
     * either one closes this screen.
     */
    String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int PERMISSION_ALL = 1;
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 93;
    public static final int REQ_CODE_AUTO_START_SERVICE = 94;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.e(TAG, "onCreate: Loging ****");
        sp = SpInstance.getInstance(this);
        // The auto-start screen is offered only while the stored flag is false. addAutoStartup
        // sets the flag once it finds a screen to open, so later launches skip this step.
        if (sp != null){
            Log.e(TAG, "onCreate: Login" + sp.getAutoStartVal("key_auto_start_for_xiomi"));
            if (!sp.getAutoStartVal("key_auto_start_for_xiomi")){
                addAutoStartup();
            }
        }
        checkPermisssions();
        requestWriteSettingsPermission(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        btnRegister = (LinearLayout) findViewById(R.id.btnRegister);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegister();
            }
        });

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToResetPassword();
            }
        });
    }

    /**
     * Chooses an explicit settings component for a few device brands, matching Build.BRAND without
     * regard to case. For any other brand the intent stays null, so nothing is opened or stored.
     * The flag is written before startActivity, so if the component does not exist and the start
     * throws, the catch only logs it and the step still counts as done.
     */
    private void addAutoStartup() {
        Intent intent = null;
        try {
            String manufacturer = android.os.Build.BRAND;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                startActivity(intent);
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            if (intent != null) {
                sp.setAutoStartKey("key_auto_start_for_xiomi", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    private void goToRegister() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    private void goToResetPassword() {
        startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
    }

    /**
     * From API 23, write-settings access is granted through a system settings screen rather than a
     * runtime dialog. So the check uses Settings.System.canWrite and opens that screen for this
     * package, and the answer returns to onActivityResult with code 93. Earlier versions check and
     * request WRITE_SETTINGS as an ordinary permission, answered in onRequestPermissionsResult. If
     * access is already granted, nothing is requested.
     */
    public static void requestWriteSettingsPermission(Activity context) {
        boolean permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
        if (!permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
            }
        }
    }

    private void checkPermisssions() {
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Request code for the overlay settings screen; onActivityResult uses it to recognise the
     * answer.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * From API 23, opens the system overlay screen for this package when drawing over other apps
     * is not yet allowed. Below API 23 it does nothing.
     */
    public void checkPermissionWindowAlert() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns false as soon as one listed permission is not granted. It returns true when the
     * context or the list is null, when the list is empty, and always below API 23, where
     * permissions are granted at install time.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL:
                // Every requested permission must be granted. The first denial shows a toast,
                // finishes the activity and leaves the loop. An empty grantResults array is
                // treated as a denial of the first permission.
                for (int i = 0; i <= permissions.length - 1; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("PERMISSION_GRANTED", String.valueOf(grantResults[i]));
                    } else {
                        Toast.makeText(this, "Permission denied ,cannot proceed Further", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    }
                }
                break;
            case CODE_WRITE_SETTINGS_PERMISSION:
                // Only logs the grant; nothing else here depends on it.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onRequestPermissionsResult: **CODE_WRITE_SETTINGS_PERMISSION******");
                }
                break;
        }
    }

    private void login() {
        String mob = etMobile.getText().toString().trim();
        String pass = etPassword.getText().toString().trim();
        String countryCode = tvCountryCode.getText().toString().trim();
        // The number is saved before validation runs, so even a rejected attempt overwrites
        // "mobNo", which OtpActivity reads later. For example, code "+1" with "5550100" is stored
        // as "+15550100".
        sp.setPrefData("mobNo", countryCode + mob);
        if (mob.equals("")) {
            etMobile.setError("Required");
            return;
        }
        // A number that is present but invalid gets the same "Required" error text as an empty
        // one.
        if (!CommonUtils.isValidPhone(mob)) {
            etMobile.setError("Required");
            return;
        }
        if (pass.equals("")) {
            etPassword.setError("Required");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", countryCode + mob);
        // device_type is sent as the fixed value 1, together with the device id stored under
        // "udid".
        params.put("device_type", 1);
        params.put("device_id", sp.getPrefData("udid"));
        params.put("password", pass);

        WebServiceController web = new WebServiceController(this, this);
        web.sendRequest(Links.LOGIN, params, 1);
    }

    @Override
    public void getResponse(String response, int reqCode) throws JSONException {

        // The status is compared as the strings "true" and "false". Any other value leaves the
        // screen unchanged, and a missing key throws JSONException before any navigation.
        JSONObject jObject = new JSONObject(response);
        if (jObject.getString("status").equals("true")) {
            JSONObject driverInfo = jObject.getJSONObject("response");
            String driver_id = driverInfo.getString("driver_id");
            String driver_name = driverInfo.getString("driver_name");
            String driver_email = driverInfo.getString("driver_email");
            String driver_mobile = driverInfo.getString("driver_mobile");
            String driver_wallet = driverInfo.getString("driver_wallet");
            String driver_profile_image = driverInfo.getString("driver_profile_image");
            driverInfo.getString("driver_verification");
            String driver_vechile_number = driverInfo.getString("driver_vechile_number");
            // Every field read above must be present in "response", because getString throws on a
            // missing key and the session is created only after all of them are read.
            sp.createSession(driver_name, driver_email, driver_mobile, driver_id, driver_wallet, driver_profile_image, driver_vechile_number);
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            // Clearing the task leaves the home screen as the only activity, so back does not
            // return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (jObject.getString("status").equals("false")) {
            // Only this exact message, with a "response" object that holds driver_verification,
            // leads to OtpActivity. It starts with no extras, so that screen requests a fresh OTP
            // for the number login stored. Any other failure message is shown in an alert.
            if (jObject.getString("message").equals("Otp is not verified.")) {
                if (jObject.has("response")) {
                    Intent i = new Intent(LoginActivity.this, OtpActivity.class);
                    JSONObject respObj = jObject.getJSONObject("response");
                    if (respObj != null && respObj.has("driver_verification")) {
                        startActivity(i);
                    }
                }
            } else {
                CommonUtils.showAlertDialog(this, jObject.getString("message"), "Error");
            }
        }
    }


    @Override
    public void failureResponse(int statusCode) throws JSONException {
        CommonUtils.serverErrorDisplay(statusCode, this);
    }

    @Override
    public void getParsedResponse(IPaceModel obj, int reqCode) {

    }

    /**
     * Handles the two settings screens opened for a result. Both are opened only from API 23,
     * which is also the level canDrawOverlays and canWrite need.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            //Check if the permission is granted or not.
            if (!Settings.canDrawOverlays(this)) {
                // Reopens the overlay screen each time it returns without the grant.
                checkPermissionWindowAlert();
            }
        }
        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION) {
            if (Settings.System.canWrite(this)) {
                Log.e("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
            }
        }
    }
}
