/*
 * Callback that receives a location, a CustomTextView and a string, and also dispatches touch
 * events.
 */
package com.ixvevo.driver.interfaces;

import android.location.Location;
import android.view.MotionEvent;

import com.ixvevo.driver.custom.CustomTextView;

public interface LocationResultInterface {

    void searchResult(Location location, CustomTextView edtdestination, String loc);

    boolean dispatchTouchEvent(MotionEvent ev);
}
