/*
 * Stand-in for the cocos2d-x Lua bridge: there is no Lua VM here, so each call that would reach Lua
 * is logged, and a run shows what Lua gets.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = Cocos2dxLuaJavaBridge.class.getSimpleName();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction(" + luaFunctionId + ")");
        return 0;
    }
}
