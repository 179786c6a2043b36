/*
 * Robolectric tests of the activity's start and resume, its data folder, and the routing of Lua
 * messages. ChannelActivity overrides the login hook to record each message it gets. luaCalls
 * reads what the bridge logged under its tag, and the other test classes use it too. Messages sent
 * through sendMsgToJava are handled once the main looper idles, and callback releases are checked
 * both after handling and after destroy.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.platform.LuaGLSurfaceView;
import org.cocos2dx.platform.LuaMsgModel;
import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.stubs.MediaStoreProvider;
import org.cocos2dx.utils.PhotoUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** A channel's subclass fills the hooks with its SDK; this one keeps what reaches login. */
    public static class ChannelActivity extends AppActivity {
        /**
         * Entries keep the order in which login received them.
         */
        final List<LuaMsgModel> logins = new ArrayList<>();

        @Override
        protected void login(LuaMsgModel luaMsgModel) {
            logins.add(luaMsgModel);
        }
    }

    /**
     * Returns every line the bridge logged in the current test, in order, each as the text of one
     * Lua call.
     */
    static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) calls.add(item.msg);
        return calls;
    }

    @Test
    public void startShowsTheLuaViewAndClearsShownNotificationsOnResume() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start();
        AppActivity activity = controller.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before resume, so the test can see resume clear it.
        notifications.notify(1, new Notification());

        controller.resume();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content's first child must be LuaGLSurfaceView, not just the engine's base GL view.
        assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void gongDataIsOneFolderUnderTheWritablePathAndTheSdcardIsSeen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // filesDir plus gongdata with a trailing slash, so callers can append a name directly, as
        // with getGongDataDirectory() + "head.jpg".
        assertEquals(activity.getFilesDir() + "/gongdata/", PlatformActivity.getGongDataDirectory());
        assertEquals(PlatformActivity.getGongDataDirectory(), PhotoUtils.getGongDataDirectory(activity));
        // hasSdcard follows the external storage state: mounted gives true, removed gives false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(PlatformActivity.hasSdcard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(PlatformActivity.hasSdcard());
    }

    @Test
    public void luaMessagesReachTheirHandlerAndCallbacksAreReleased() {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        ChannelActivity activity = controller.get();

        // Two logins go to the same handler; id 999 matches no handler.
        PlatformActivity.sendMsgToJava(PlatformActivity.MSG_LOGIN, 7, "{\"uid\":1}");
        PlatformActivity.sendMsgToJava(PlatformActivity.MSG_LOGIN, 8, "again");
        PlatformActivity.sendMsgToJava(999, 9, null);
        // The messages are posted to the main looper, so nothing is handled until it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.logins.size());
        LuaMsgModel first = activity.logins.get(0);
        assertEquals(PlatformActivity.MSG_LOGIN, first.msgId);
        assertEquals(7, first.callback);
        assertEquals("{\"uid\":1}", first.args);
        assertTrue(ShadowLog.getLogsForTag("PlatformActivity").stream().anyMatch(log -> log.msg.equals("not support msg : 999")));
        // Only callback 7 is released after handling; callbacks 8 and 9 stay held until destroy.
        assertEquals(List.of("releaseLuaFunction(7)"), luaCalls());

        controller.pause().stop().destroy();
        // Destroy releases the held callbacks 8 and 9 in order and does not release 7 a second
        // time.
        assertEquals(List.of("releaseLuaFunction(7)", "releaseLuaFunction(8)", "releaseLuaFunction(9)"), luaCalls());
    }
}
