/*
 * Sets the shared typeface from CustomTextView.appFont after each super constructor, whether the
 * field is inflated from XML or built in code, so it replaces any font a style gave it.
 */
package com.ixvevo.driver.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

// An EditText in the app font
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        setTypeface(CustomTextView.appFont(context));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.appFont(context));
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CustomTextView.appFont(context));
    }
}
