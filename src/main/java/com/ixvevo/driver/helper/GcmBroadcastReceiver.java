package com.ixvevo.driver.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixvevo.driver.services.GCMNotificationIntentService;

/**
 * Receives pushed GCM messages and hands them, holding a wake lock, to
 * GCMNotificationIntentService, which releases it through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, GCMNotificationIntentService.class);
        service.putExtras(intent);
        startWakefulService(context, service);
        setResultCode(Activity.RESULT_OK);
    }
}
