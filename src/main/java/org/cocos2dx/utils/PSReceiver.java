/*
 * Receives the alarm broadcasts set up by PSLocalNotification and turns their extras into a posted
 * system notification. onReceive filters by action, fills in missing text from the app name and
 * hands off to onNotify, which resolves the icon and launch activity by name and builds the
 * notification per Android version. Tapping the notification starts that activity in a new task;
 * the bundle id becomes the notification id, so a later post with the same id replaces the earlier
 * one.
 */
package org.cocos2dx.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PSReceiver extends BroadcastReceiver {

    private static final String TAG = PSReceiver.class.getSimpleName();
    /**
     * Public and not final; onReceive matches any action ending in this string, so a prefixed
     * action also matches.
     */
    public static String LOCAL_NOTIFY = ".PS_NOTIFY";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "received: " + intent.getAction());
        if (intent.getAction() != null && intent.getAction().endsWith(LOCAL_NOTIFY)) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG,"bundle: " + intent.getExtras());
            if (bundle != null) {
                // A missing id falls back to 0.
                final int id = bundle.getInt("id", 0);
                String ticker = bundle.getString("ticker");
                String title = bundle.getString("title");
                String text = bundle.getString("text");
                String iconName = bundle.getString("iconName");
                String activityName = bundle.getString("activityName");
                String appName = bundle.getString("appName");

                // An empty or missing ticker or title falls back to the app name, e.g. title ""
                // with appName "X" shows "X"; text only has null replaced with the empty string.
                if (ticker == null || ticker.length() == 0) ticker = appName;
                if (title == null || title.length() == 0) title = appName;
                if (text == null) text = "";

                onNotify(context, id, ticker, title, text, iconName, activityName);
            }
        }
    }

    public static void onNotify(Context context, final int id, String ticker, String title, String text, String iconName, String activityName) {
        Log.d(TAG,"context: " + context);
        Log.d(TAG,"id: " + id);
        Log.d(TAG,"ticker: " + ticker);
        Log.d(TAG,"title: " + title);
        Log.d(TAG,"text: " + text);
        Log.d(TAG,"iconName: " + iconName);

        if (context == null) {
            Log.d(TAG,"(context == null): null ");
            return;
        }

        Log.d(TAG,"context.getPackageName(): " + context.getPackageName());
        // Looks the icon up by name among the mipmap resources of the receiving package;
        // getIdentifier returns 0 when no such resource exists, and then nothing is posted.
        int icon = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());

        if(icon == 0){
            Log.d(TAG,"(icon == 0): null ");
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.d(TAG,"notificationManager: null ");
            return;
        }

        try {

            Notification.Builder build;
            Notification notification;

            // The launch activity is loaded by its class name; a null or unknown name throws, the
            // catch below logs it, and nothing is posted.
            Intent intent = new Intent(context, Class.forName(activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final int PENDING_INTENT_TO_GAME_REQ_CODE = 0;
            // Every notification uses request code 0 and an extras-free intent to the same
            // activity, so they all share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, PENDING_INTENT_TO_GAME_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (pendingIntent != null) {

                String channelId = "my_channel_01"; // The id of the channel.
                CharSequence channelName = "我是渠道名字"; // The user-visible name of the channel.

                // From Android O on, a notification must name a channel; creating a channel whose
                // id already exists does not add a second one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

                    Log.i(TAG, mChannel.toString());

                    notificationManager.createNotificationChannel(mChannel);

                    build = new Notification.Builder(context)
                            .setChannelId(channelId)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setSmallIcon(icon);

                    notification = build.build();

                } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    // Before O there are no channels, so the support-library compat builder is
                    // used without one; this branch and the next build the same notification.
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(icon)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setOngoing(false)
                            .setVisibility(android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC)
                            .setPublicVersion(null)
                            .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT);
                    notification = builder.build();
                } else {
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(icon)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setOngoing(false)
                            .setVisibility(android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC)
                            .setPublicVersion(null)
                            .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT);
                    notification = builder.build();
                }

                // Posting under the bundle id lets removeLocalNotification cancel it by that id;
                // auto-cancel dismisses it once tapped.
                notificationManager.notify(id, notification);
                Log.d(TAG,"notificationManager: ");
            }
        } catch (Exception e) {
            Log.e(TAG, "onNotify error!", e);
        }
    }

}
