/*
 * Starts the game's activity: the platform activity's setup runs first, then local notifications
 * are given this activity's name, the app name and the launcher icon's name.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.utils.PSLocalNotification;

public class AppActivity extends PlatformActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSLocalNotification.init(this, AppActivity.class.getName(), getString(R.string.app_name), "ic_launcher");
    }
}
