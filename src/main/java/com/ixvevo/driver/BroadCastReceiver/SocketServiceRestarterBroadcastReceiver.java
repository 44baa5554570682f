/*
 * Restarts the socket service each time this broadcast arrives: onReceive keeps the delivered
 * context and uses it to start SocketStickyService. The two helpers look up packages through the
 * package manager. launchApp reads the context that onReceive stored, so it depends on an earlier
 * onReceive call on the same instance.
 */
package com.ixvevo.driver.BroadCastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixvevo.driver.services.SocketStickyService;

public class SocketServiceRestarterBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = "Hello";
    /**
     * Set only in onReceive and read by launchApp.
     */
    private Context mCtx;

    @Override
    public void onReceive(Context context, Intent intent) {
        mCtx = context;
        Log.e(TAG, "onReceive: SocketServiceRestarterBroadcastReceiver");
        Log.e(TAG, "onReceive: SocketServiceRestarterBroadcastReceiver Context"+context);
        Log.e(TAG, "onReceive: SocketServiceRestarterBroadcastReceiver Intent "+intent);
        Intent serviceIntent = new Intent(context, SocketStickyService.class);
        context.startService(serviceIntent);
    }

    /**
     * Returns true when the package manager can return info for the name. It returns false when
     * that lookup throws NameNotFoundException, which is what happens for a package that is not
     * installed.
     */
    public static boolean isAppInstalled(Activity ctx,
                                         String packageName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    protected void launchApp(String pCkgName) {
        Log.e(TAG, "launchApp: mctx" + mCtx);
        PackageManager manager = mCtx.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(pCkgName);

            // The package manager returns null when a package has no launchable activity. Throwing
            // NameNotFoundException here sends that case to the same log-only catch as a missing
            // package.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            mCtx.startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Launch", String.valueOf(e.getMessage()));
        }
    }
}
