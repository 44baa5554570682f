/*
 * Handles intents passed on by GcmBroadcastReceiver. When the intent has a message extra, the
 * message is shown as a custom-layout notification, and tapping it opens SplashActivity with that
 * message. The completeWakefulIntent call for the intent comes after the notification work.
 */
package com.ixvevo.driver.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.SplashActivity;
import com.ixvevo.driver.helper.GcmBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMNotificationIntentService extends IntentService {
    /**
     * A fixed ID, so each new notification replaces the one still shown instead of stacking.
     */
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        String message = intent.getStringExtra("message");
        // Without a message extra no notification is posted, but the wakeful completion below
        // still runs.
        if (message != null) {
            sendNotification(message);
        }
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                ;
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                ;
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType));
        }
        // Placed last so it runs on every normal return, whether or not a notification was posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Uses one RemoteViews for both the collapsed and expanded views, with a fixed title and the
     * message as body.
     */
    private void sendNotification(String msg) {

        RemoteViews remoteViews;
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.lyt_puhs_notification);
        remoteViews.setTextViewText(R.id.txt_title, "TCABS Cabs Taxi");
        remoteViews.setTextViewText(R.id.txt_msg, msg);
        // a tap opens the app at its start
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("message", msg);
        // FLAG_ONE_SHOT lets this tap intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        //Notification
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_cab_mini);
        notificationbuilder.setCustomContentView(remoteViews);
        notificationbuilder.setCustomBigContentView(remoteViews);
        notificationbuilder.setContentIntent(pendingIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notificationbuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationbuilder.setContentText(msg);
        notificationbuilder.setAutoCancel(true);

        notificationmanager.notify(notifyID, notificationbuilder.build());
    }

}
