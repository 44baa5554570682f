/*
 * Gives every custom text widget the same typeface, cached in a static field so the font asset is
 * read only once per process.
 */
package com.ixvevo.driver.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

// A TextView in the app font
public class CustomTextView extends AppCompatTextView {

    private static Typeface appFont;

    public CustomTextView(Context context) {
        super(context);
        setTypeface(appFont(context));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appFont(context));
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(appFont(context));
    }

    // The app font from assets, loaded once for all custom views
    static Typeface appFont(Context context) {
        if (appFont == null) {
            // The first caller's context supplies the asset manager; later calls ignore their
            // context and return the cached font.
            appFont = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Regular_0.otf");
        }
        return appFont;
    }
}
