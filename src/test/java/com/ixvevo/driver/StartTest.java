/*
 * Launches SplashActivity and follows the activity it starts. With no driver logged in, the splash
 * finishes and opens LoginActivity; after loggedInDriver, it opens HomeActivity.
 */
package com.ixvevo.driver;

import android.app.Activity;

import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.LoginActivity;
import com.ixvevo.driver.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: SplashActivity opens Login for a new driver and Home for a logged-in one. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWhenLoggedOut() {
        Activity splash = launch(SplashActivity.class);
        assertTrue(splash.isFinishing());
        Activity login = follow(splash);
        assertEquals(LoginActivity.class, login.getClass());
        // Prints the login screen's visible texts in layout order to the test output; nothing is
        // asserted on them.
        System.out.println("Start: " + login.getClass().getSimpleName() + " shows "
                + Screens.texts(login.getWindow().getDecorView()));
    }

    @Test
    public void splashOpensHomeWhenLoggedIn() throws Exception {
        loggedInDriver("+919000000001");
        Activity home = follow(launch(SplashActivity.class));
        assertEquals(HomeActivity.class, home.getClass());
    }
}
