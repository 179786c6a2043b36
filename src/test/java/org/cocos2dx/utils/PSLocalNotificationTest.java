/*
 * Robolectric tests of PSLocalNotification's alarms and PSReceiver's notifications, run after
 * AppActivity's setup has called init with its own class name, the app name and ic_launcher.
 * Scheduling is read from the shadow AlarmManager. An alarm is fired by sending its PendingIntent
 * and idling the main looper, and the posted notifications are read from the shadow
 * NotificationManager. The ids of scheduled notifications are kept as a comma-separated string
 * under one key of the engine's key-value store, which recordedIds reads back.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PSLocalNotificationTest {
    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private static String recordedIds() {
        // Gives an empty string when no ids have been stored.
        return Cocos2dxHelper.getStringForKey("__ps-notify-key__", "");
    }

    private static void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // send delivers the broadcast the alarm holds; the receiver only runs once the looper
        // idles.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAlarmFromNowPostsItsNotificationWhenItFires() throws Exception {
        long before = System.currentTimeMillis();
        // 600 seconds from now, so the alarm is due 600000 ms later.
        PSLocalNotification.addLocalNotificationFromNow(3, "Energy", "Full again", 600);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must fall between the clock before and after the call, each plus 600000 ms,
        // because the exact time read inside the call is not known.
        assertTrue(alarm.getTriggerAtMs() >= before + 600_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 600_000);
        assertEquals("3", recordedIds());

        fire(alarm);
        Notification notification = notifications.getNotification(3);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", notification.extras.getString(Notification.EXTRA_TEXT));
        // The icon name ic_launcher resolves to the mipmap resource of that name.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens the activity whose name was given to init.
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aDailyAlarmAtAnHourPastTodayStartsTomorrowAndRepeatsDaily() {
        // At 0:00 the time today is never later than now, so the first alarm is tomorrow's
        // midnight.
        PSLocalNotification.addLocalNotificationDaily(4, "Daily", "Gift", 0, 0);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Tomorrow's midnight is taken as today's midnight plus INTERVAL_DAY, 86400000 ms.
        assertEquals(midnight.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void reusedIdsReplaceTheirAlarmAndRemovalsTakeBackOneOrAll() throws Exception {
        PSLocalNotification.addLocalNotificationFromNow(3, "Three", "", 0);
        PSLocalNotification.addLocalNotificationFromNow(5, "Five", "", 0);
        // Reusing id 3 replaces its alarm instead of adding another, and the id is recorded once:
        // "3,5" with two alarms.
        PSLocalNotification.addLocalNotificationFromNow(3, "Three again", "", 0);
        assertEquals("3,5", recordedIds());
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) fire(alarm);
        assertEquals(2, notifications.size());

        // Removing id 3 cancels its alarm, clears its shown notification and drops it from the
        // list, leaving 5.
        PSLocalNotification.removeLocalNotification(3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification(3));
        assertNotNull(notifications.getNotification(5));
        assertEquals("5", recordedIds());

        // Removing all clears the alarms, the notifications and the list, which becomes empty.
        PSLocalNotification.removeAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
        assertEquals("", recordedIds());
    }

    @Test
    public void theReceiverPostsNothingForAnUnknownIconAndFallsBackToTheAppName() {
        // A broadcast built by hand with the extras the receiver reads, so it arrives without any
        // alarm.
        Intent alarm = new Intent(activity, PSReceiver.class).setAction(PSReceiver.LOCAL_NOTIFY)
                .putExtra("id", 8).putExtra("title", "").putExtra("text", "Come back").putExtra("appName", "Game")
                .putExtra("activityName", AppActivity.class.getName()).putExtra("iconName", "ic_launcher");
        activity.sendBroadcast(alarm);
        // A copy of the same intent with id 9 and an icon name that matches no resource.
        activity.sendBroadcast(new Intent(alarm).putExtra("id", 9).putExtra("iconName", "no_such_icon"));
        shadowOf(Looper.getMainLooper()).idle();

        // An empty title falls back to the appName extra.
        assertEquals("Game", notifications.getNotification(8).extras.getString(Notification.EXTRA_TITLE));
        // No notification is posted for id 9, whose icon name is unknown.
        assertNull(notifications.getNotification(9));
    }
}
