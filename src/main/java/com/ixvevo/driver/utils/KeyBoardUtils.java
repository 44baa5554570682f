package com.ixvevo.driver.utils;

import android.app.Activity;
import android.view.WindowManager;

public class KeyBoardUtils {

    // Keeps the soft keyboard closed when the activity comes back from the background
    public static void hideKeyWordIfAppisOpenedFromBackground(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
