/*
 * Schedules and cancels local notifications through AlarmManager, using alarms that broadcast to
 * PSReceiver with the notification content in the intent extras. init must run first: every public
 * method returns early while the stored context is null, and the other three fields are copied
 * into each scheduled intent. Each scheduled id is also kept in a comma-separated list in
 * Cocos2dxHelper storage, so removeAllLocalNotifications can cancel alarms by id later. The id is
 * the PendingIntent request code and also the id PSReceiver posts under.
 */
package org.cocos2dx.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PSLocalNotification {

    private static final String TAG = PSLocalNotification.class.getSimpleName();

    /**
     * Set only by init and shared by all static methods; until it is set, each public call does
     * nothing.
     */
    private static Context mContext;
    private static String mStartActivityName;
    private static String mAppName;
    private static String mNotifyIcon;

    public static void init(Context context, String startActivityName, String appName, String iconName) {
        mContext = context;
        mStartActivityName = startActivityName;
        mAppName = appName;
        mNotifyIcon = iconName;
    }

    ///: Notification Key
    private static final String CONFIG_NOTIFY_KEY = "__ps-notify-key__";
    ///: Record notify
    private static void recordNotify(int nID, boolean bAdd) {
        // Reads the stored id list, e.g. "3,7", and splits it on commas; a missing key is read as
        // the empty string.
        final String[] strKeys = TextUtils.split(Cocos2dxHelper.getStringForKey(CONFIG_NOTIFY_KEY, ""), ",");
        // A LinkedHashSet keeps insertion order and drops duplicates, so adding 7 to "3,7" leaves
        // "3,7" and removing 3 leaves "7".
        final LinkedHashSet<String> keyset = new LinkedHashSet<String>(strKeys.length + 1);
        for (String v : strKeys) if (v.length() > 0) keyset.add(v);

        if (bAdd) keyset.add(String.valueOf(nID));
        else keyset.remove(String.valueOf(nID));
        final String strKey = TextUtils.join(",", keyset);
        Cocos2dxHelper.setStringForKey(CONFIG_NOTIFY_KEY, strKey);
    }
    ///: Take and clear all recorded notify ids
    private static List<Integer> clearAllNotify() {
        // Unlike recordNotify, a missing key yields null here, which the caller treats as nothing
        // to cancel.
        final String strKey = Cocos2dxHelper.getStringForKey(CONFIG_NOTIFY_KEY, null);
        if (strKey == null) return null;

        final String[] strKeys = TextUtils.split(strKey, ",");
        final List<Integer> keyset = new ArrayList<Integer>(strKeys.length);
        // Entries that fail to parse as integers are dropped silently, so one bad entry does not
        // stop the others being returned.
        for (String v : strKeys) try {
            if (v.length() > 0) keyset.add(Integer.parseInt(v));
        } catch (Exception e) {}
        Cocos2dxHelper.setStringForKey(CONFIG_NOTIFY_KEY, null);
        return keyset;
    }

    ///: Set local notification
    public static void addLocalNotificationFromNow(int pid, String title, String text, int nDelayInSeconds) {
        if (mContext == null) return;

        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) return;

        try {
            Intent intent = new Intent(mContext, PSReceiver.class);
            intent.setAction(PSReceiver.LOCAL_NOTIFY);
            Bundle bundle = new Bundle();
            bundle.putInt("id", pid);
            bundle.putString("ticker", mAppName);
            bundle.putString("title", title);
            bundle.putString("text", text);

            bundle.putString("iconName", mNotifyIcon);
            bundle.putString("activityName", mStartActivityName);
            bundle.putString("appName", mAppName);

            intent.putExtras(bundle);

            // The id is the request code; with FLAG_UPDATE_CURRENT, scheduling again with the same
            // id reuses the existing PendingIntent and replaces its extras, and the new alarm
            // replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, pid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null) {
                // The id is recorded before the alarm is set, so removeAllLocalNotifications can
                // find it later.
                recordNotify(pid, true);

                // The cast to long keeps large delays from overflowing: 3,000,000 seconds is
                // 3,000,000,000 ms, above the int maximum.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long)nDelayInSeconds * 1000, pendingIntent);
                Log.d(TAG, "addLocalNotificationFromNow ok:");
            }
        } catch (Exception e) {
            Log.e(TAG, "addLocalNotificationFromNow error!", e);
        }
    }

    public static void addLocalNotificationDaily(int pid, String title, String text, int hour, int min) {
        if (mContext == null) return;

        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) return;

        try {
            Intent intent = new Intent(mContext, PSReceiver.class);
            intent.setAction(PSReceiver.LOCAL_NOTIFY);
            Bundle bundle = new Bundle();
            bundle.putInt("id", pid);
            bundle.putString("ticker", mAppName);
            bundle.putString("title", title);
            bundle.putString("text", text);

            bundle.putString("iconName", mNotifyIcon);
            bundle.putString("activityName", mStartActivityName);
            bundle.putString("appName", mAppName);

            intent.putExtras(bundle);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, pid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null) {
                recordNotify(pid, true);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long selectTime = calendar.getTimeInMillis();

                final long dayMillSec = 86400000;
                // If the requested time has already passed today, e.g. it is 09:15 and 08:30 was
                // asked, the first alarm moves to 08:30 tomorrow; it then repeats every 86,400,000
                // ms, one day.
                if (System.currentTimeMillis() > selectTime) {
                    selectTime += dayMillSec;
                }

                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, dayMillSec, pendingIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "addLocalNotificationDaily error!", e);
        }
    }

    public static void removeLocalNotification(int pid) {
        if (mContext == null) return;

        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            Intent intent = new Intent(mContext, PSReceiver.class);
            intent.setAction(PSReceiver.LOCAL_NOTIFY);
            // The intent carries no extras, but PendingIntent matching ignores extras, so action,
            // receiver and the id as request code find the one made when scheduling;
            // FLAG_NO_CREATE gives null when none exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, pid, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmMgr.cancel(pendingIntent);
                recordNotify(pid, false);
            }

            // A notification already shown under this id is dismissed too, since PSReceiver posts
            // it with the same id; this runs even when no alarm was found.
            NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(pid);
            }
        }
    }

    public static void removeAllLocalNotifications() {
        if (mContext == null) return;

        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            // Reads and resets the stored id list; each listed id is then cancelled the same way
            // as in removeLocalNotification.
            final List<Integer> keyset = clearAllNotify();
            if (keyset != null) {
                for (int pid : keyset) {
                        Intent intent = new Intent(mContext, PSReceiver.class);
                        intent.setAction(PSReceiver.LOCAL_NOTIFY);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, pid, intent, PendingIntent.FLAG_NO_CREATE);
                        if (pendingIntent != null) {
                            alarmMgr.cancel(pendingIntent);
                        }
                }
            }

            // Every notification this app has already posted is dismissed, not only those for
            // listed ids.
            cancelAllNotify();
        }
    }

    public static void cancelAllNotify() {
        if (mContext == null) return;

        NotificationManager notificationManager = (NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
