/*
 * Applies the shared typeface from CustomTextView.appFont in every constructor, so buttons built
 * in code and buttons inflated from XML get the same font.
 */
package com.ixvevo.driver.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

// A Button in the app font
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setTypeface(CustomTextView.appFont(context));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.appFont(context));
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CustomTextView.appFont(context));
    }
}
