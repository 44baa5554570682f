/*
 * Robolectric tests that drive the account screens through clicks and typed text, starting from
 * SplashActivity. open clicks a view, waits until the activity has asked for the expected screen,
 * then follows to it. Server replies arrive asynchronously, so results are awaited with waitFor
 * before asserting. OTPs are read back with server.lastOtp, and some phones are registered
 * directly through post or registerDriver.
 */
package com.ixvevo.driver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvevo.driver.activity.ChangePassword;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.LoginActivity;
import com.ixvevo.driver.activity.OtpActivity;
import com.ixvevo.driver.activity.RegisterActivity;
import com.ixvevo.driver.activity.ResetPasswordActivity;
import com.ixvevo.driver.activity.SplashActivity;
import com.ixvevo.driver.helper.SpInstance;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Register, OTP, login, forgot password and logout, from the start screen. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerVerifyOtpThenLogin() {
        Activity register = open(start(), R.id.btnRegister, RegisterActivity.class);
        type(register, R.id.etFullName, "Asha Rao");
        type(register, R.id.etMobile, "9811111111");
        register.findViewById(R.id.btnSignUp).performClick();
        // The password field is still empty, so the register screen refuses the form with the
        // required-fields toast.
        assertEquals("All the fields are Required except Email", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etPassword, "pw1");
        Activity otp = open(register, R.id.btnSignUp, OtpActivity.class);
        String first = server.lastOtp("+919811111111");
        // Types whichever of two codes differs from the one sent, so the first attempt is certain
        // to be wrong.
        type(otp, R.id.etOtp, first.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        waitFor(() -> Screens.dialog("Invalid OTP") != null);
        otp.findViewById(R.id.resendOtpTv).performClick();
        // The toast shows the number with +91 added to the ten typed digits.
        waitFor(() -> "OTP sent to +919811111111".equals(ShadowToast.getTextOfLatestToast()));
        // After the resend, the latest OTP for the phone is the one that must verify.
        type(otp, R.id.etOtp, server.lastOtp("+919811111111"));
        assertEquals(LoginActivity.class, open(otp, R.id.btnVerifyOtp, LoginActivity.class).getClass());
        assertEquals("OTP verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginShowsDriverNameInDrawer() throws Exception {
        registerDriver("+919822222222", "pw2");
        Activity home = login(start(), "9822222222", "pw2", HomeActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Ravi", ((TextView) nav.getHeaderView(0).findViewById(R.id.driverNameTv)).getText().toString());
    }

    @Test
    public void loginRefusalsWrongPasswordAndUnverifiedPhone() throws Exception {
        registerDriver("+919833333333", "pw3");
        Activity login = start();
        type(login, R.id.etMobile, "9833333333");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A registered phone with a wrong password yields the Invalid password dialog, not a new
        // screen.
        waitFor(() -> Screens.dialog("Invalid password") != null);
        // This registers through the API without ever verifying an OTP. Logging in with this phone
        // then leads to OtpActivity rather than home.
        post("/ats/driverapi/registration", "first_name", "Uma", "email", "", "phone", "+919844444444",
                "password", "pw4", "device_id", "", "device_type", "1");
        login(login, "9844444444", "pw4", OtpActivity.class);
    }

    @Test
    public void forgotPasswordThenNewPasswordLogsIn() throws Exception {
        // an unverified phone: the server checks the OTP it sent (no answer carries it)
        post("/ats/driverapi/registration", "first_name", "Uma", "email", "", "phone", "+919877777777",
                "password", "pw7", "device_id", "", "device_type", "1");
        // The first half shows that forgot-password on an unverified phone also passes through OTP
        // entry to ChangePassword.
        Activity unverified = open(start(), R.id.btnForgotPassword, ResetPasswordActivity.class);
        type(unverified, R.id.etMobileNo, "9877777777");
        Activity unverifiedOtp = open(unverified, R.id.btnResetPassword, OtpActivity.class);
        waitFor(() -> "OTP sent to +919877777777".equals(ShadowToast.getTextOfLatestToast()));
        type(unverifiedOtp, R.id.etOtp, server.lastOtp("+919877777777"));
        open(unverifiedOtp, R.id.btnVerifyOtp, ChangePassword.class);

        registerDriver("+919855555555", "old");
        Activity login = start();
        Activity reset = open(login, R.id.btnForgotPassword, ResetPasswordActivity.class);
        type(reset, R.id.etMobileNo, "9855555555");
        Activity otp = open(reset, R.id.btnResetPassword, OtpActivity.class);
        type(otp, R.id.etOtp, server.lastOtp("+919855555555"));
        Activity change = open(otp, R.id.btnVerifyOtp, ChangePassword.class);
        type(change, R.id.passwordEt, "new5");
        type(change, R.id.confirmPassEt, "new6");
        change.findViewById(R.id.submitBtnTv).performClick();
        // Mismatched fields keep the user on the change screen with a toast.
        assertEquals("Password Mismatch", ShadowToast.getTextOfLatestToast());
        type(change, R.id.confirmPassEt, "new5");
        Activity again = open(change, R.id.submitBtnTv, LoginActivity.class);
        // Only the new password is used, so reaching home shows the change took effect.
        login(again, "9855555555", "new5", HomeActivity.class);
    }

    @Test
    public void logoutClearsSessionAndReturnsToLogin() throws Exception {
        // A stored session lets splash move straight on to HomeActivity.
        loggedInDriver("+919866666666");
        Activity home = follow(launch(SplashActivity.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // On this confirmation dialog the negative button is the one that carries out the logout.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Logout finishes asynchronously, so the test waits until the stored session reports
        // logged out.
        waitFor(() -> !SpInstance.getInstance(app).isLoggedIn());
        Activity splash = follow(home);
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(LoginActivity.class, follow(splash).getClass());
    }

    private Activity start() {
        // With no stored session, splash leads to the login screen.
        return follow(launch(SplashActivity.class));
    }

    private Activity login(Activity login, String phone, String password, Class<?> next) {
        type(login, R.id.etMobile, phone);
        type(login, R.id.etPassword, password);
        return open(login, R.id.btnLogin, next);
    }

    /** Clicks the view and follows to the activity of the given class once it is asked for. */
    private Activity open(Activity from, int button, Class<?> next) {
        from.findViewById(button).performClick();
        waitFor(() -> {
            // Peeking leaves the intent queued, so follow can still start the screen.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(next.getName());
        });
        Activity a = follow(from);
        // Fails if a different screen was started than the one expected.
        assertEquals(next, a.getClass());
        return a;
    }

    /**
     * Sets the text directly, so no key events or IME input are involved.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
