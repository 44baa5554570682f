/*
 * Wraps two SharedPreferences files: a main one for the login session and arbitrary string
 * settings, and a separate one for boolean auto-start flags. The constructor opens the second file
 * only when MyApplication.getInstance() is non-null, so setAutoStartKey and getAutoStartVal throw
 * NullPointerException on an instance built without it. Every write uses commit(), which blocks
 * the calling thread until the write finishes. logout empties only the main file and restarts at
 * SplashActivity, so auto-start flags survive logging out.
 */
package com.ixvevo.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvevo.driver.activity.SplashActivity;

public class StoreData {

    /**
     * Renaming the main file makes earlier saved data unreadable, so isLoggedIn would return
     * false.
     */
    private static String PREF_NAME = "bombayTaxiDriver";
    /**
     * Kept apart from the main file so that logout's clear() does not erase these flags.
     */
    private static String PREF_AUTO_START_FILE_NAME = "pref_auto_start_file_name";
    SharedPreferences pref;
    SharedPreferences mAutoPref;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor mEditorAutoStartForXiomiDevice;

    Context context;

    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    private static int PRIVATE_MODE = 0;

    public static final String KEY_NAME    = "name";
    public static final String KEY_EMAIL   = "email";
    public static final String KEY_MOB_NO  = "mobNo";
    public static final String KEY_LAT     = "lat";
    public static final String KEY_LNG     = "lng";
    public static final String KEY_BEARING = "bearing";
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMER_IMG = "customerImg";
    /**
     * The driver id is stored under "customer_id", which is a different key from CUSTOMER_ID
     * ("customerId"), so the two must not be used in place of each other.
     */
    public static final String KEY_DRIVER_ID  =  "customer_id";
    public static final String KEY_UDID       = "udid";
    public static final String KEY_IS_LOGGED_IN  = "loggedIn";
   public static final String KEY_WALLET  = "wallet";

    public static final String KEY_LANGUAGE  = "language";
    public static final String KEY_PROFILE_IMG  = "profileImg";
    public static final String  KEY_VEHICLE_CATEGORY = "key_vehicle_category";
    public static final String KEY_VECHILE_NO = "key_vechicle_no";
    public static final String RIDE_STARTED  = "ride_started";
    public static final String RIDE_REQUEST  = "ride_request";
    public static final String RIDE_CRN  = "ride_crn";
    public static final String KEY_DUTY = "keyDuty";
    public static final String KEY_AUTO_START_FOR_XIOMI = "key_auto_start_for_xiomi";

    public StoreData(Context mContext){
        this.context = mContext;
        pref = context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor = pref.edit();
        MyApplication myApplication = MyApplication.getInstance();
        if(myApplication != null) {
            // Opens the file through the application object rather than mContext.
            mAutoPref = myApplication.getSharedPreferences(PREF_AUTO_START_FILE_NAME, PRIVATE_MODE);
            mEditorAutoStartForXiomiDevice = mAutoPref.edit();
        }
    }

    public void  setAutoStartKey(String key,boolean value){

        // Precondition: the constructor found a non-null MyApplication instance, because otherwise
        // this editor is null.
        mEditorAutoStartForXiomiDevice.putBoolean(key,value);
        mEditorAutoStartForXiomiDevice.commit();
    }

    /**
     * Writes all profile fields and sets the login flag in one commit. A null argument removes its
     * key, so getPrefData then returns "" for that key.
     */
    public void createSession(String name,String email,String mobNo,String driverId,String wallet,
                              String profileImg,String vechicleNo){
        editor.putString(KEY_NAME,name);
        editor.putString(KEY_EMAIL,email);
        editor.putString(KEY_MOB_NO,mobNo);
        editor.putString(KEY_DRIVER_ID,driverId);
        editor.putString(KEY_WALLET,wallet);
        editor.putString(KEY_PROFILE_IMG,profileImg);
        editor.putString(KEY_VECHILE_NO,vechicleNo);
        editor.putBoolean(KEY_IS_LOGGED_IN,true);
        editor.commit();
    }


    public boolean getAutoStartVal(String key){
        // Returns false for a key that was never set.
        return mAutoPref.getBoolean(key,false);
    }

    public String getPrefData(String key) {

        // Returns "" for a missing key, so callers cannot tell a missing key from one stored as an
        // empty string.
        return pref.getString(key, "");
    }

    public void setPrefData(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public void logout(){

        // After clear() and commit() the main file is empty, including the login flag, so
        // isLoggedIn returns false afterwards.
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, SplashActivity.class);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK removes
        // existing screens so pressing back cannot return to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);

    }


    public boolean isLoggedIn(){
        // False when nothing has been stored, for example on first launch or after logout.
        return pref.getBoolean(KEY_IS_LOGGED_IN,false);
    }


}
