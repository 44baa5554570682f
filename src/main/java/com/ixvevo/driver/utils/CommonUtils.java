package com.ixvevo.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

public class CommonUtils {

    // The last dialog shown, so dismissAlertDialog can close it
    private static AlertDialog alertDialog;

    public static void displayToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Activity activity, String msg, String title) {
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .create();
        alertDialog.show();
    }

    public static void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    // Codes below 100 are no HTTP answer at all (loopj gives 0; callers pass 1 when offline)
    public static void serverErrorDisplay(int code, Activity activity) {
        if (code < 100) {
            showAlertDialog(activity, "Sorry,Network problem,Please check your network connection!", "Error");
        } else {
            showAlertDialog(activity, "Server error (" + code + "), please try again later", "Error");
        }
    }

    // A 10-digit mobile number without country code; the app adds +91 itself
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("[0-9]{10}");
    }

    // Marks the field while the typed number (with or without +91) is not valid
    public static void mobileValidation(String mobNo, EditText editText, Activity activity) {
        if (mobNo.startsWith("+91")) {
            mobNo = mobNo.substring(3);
        }
        if (!isValidPhone(mobNo)) {
            editText.setError("Invalid Mobile Number");
        }
    }

    public static String getDirectionsUrl(LatLng origin, LatLng dest) {
        return Links.DIRECTIONS_URL + "origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&mode=driving";
    }

    // The view's background if it is a shape (GradientDrawable), else null
    public static GradientDrawable getDrawable(View view) {
        Drawable background = view.getBackground();
        return background instanceof GradientDrawable ? (GradientDrawable) background : null;
    }
}
