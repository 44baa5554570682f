/*
 * Puts a small icon in a system overlay window for as long as the service runs and mirrors that in
 * Constants.isFloatingIconServiceAlive. Tapping the icon sends the OVERLAY broadcast and stops the
 * service. onDestroy then removes the view and clears the flag. Binding is refused, so the service
 * is driven only by start and stop calls.
 */
package com.ixvevo.driver.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvevo.driver.utils.Constants;

/**
 * A small icon over the navigation app. A tap broadcasts OVERLAY (the ride screens bring
 * HomeActivity back) and stops the service.
 */
public class FloatingOverMapIconService extends Service {

    private WindowManager windowManager;
    private ImageView icon;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the view is added, so other code sees the service as alive from the start.
        Constants.isFloatingIconServiceAlive = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        icon = new ImageView(this);
        icon.setImageResource(android.R.drawable.ic_menu_revert);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts before stopSelf, so the tap is reported before the service is torn
                // down.
                sendBroadcast(new Intent("OVERLAY"));
                stopSelf();
            }
        });
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Places the icon at the top-left corner, 100 pixels down.
        params.y = 100;
        windowManager.addView(icon, params);
    }

    @Override
    public void onDestroy() {
        // Pairs with the addView in onCreate; without it the icon would stay on screen after the
        // service stops.
        windowManager.removeView(icon);
        Constants.isFloatingIconServiceAlive = false;
        super.onDestroy();
    }
}
