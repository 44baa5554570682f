/*
 * Routes the app at launch by the login flag SpInstance keeps: a logged-in driver goes to
 * HomeActivity, anyone else to LoginActivity.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvevo.driver.helper.SpInstance;

// The launcher: opens HomeActivity for a logged-in driver, else LoginActivity
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = SpInstance.getInstance(this).isLoggedIn() ? HomeActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // come back here.
        finish();
    }
}
