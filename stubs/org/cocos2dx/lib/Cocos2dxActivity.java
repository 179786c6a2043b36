/*
 * Stand-in for the cocos2d-x engine's activity: the engine, its renderer and the Lua VM are not here.
 * It keeps only what the project calls: mGLContextAttrs, onCreateView() as the content,
 * runOnGLThread and the EGL config chooser. With no GL thread, runOnGLThread runs on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();

    // red, green, blue, alpha, depth and stencil bits asked of GL
    protected int[] mGLContextAttrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Cocos2dxHelper.init(this);
        mGLContextAttrs = new int[]{8, 8, 8, 8, 24, 8};
        setContentView(onCreateView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static class Cocos2dxEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private final int[] mAttrs;

        public Cocos2dxEGLConfigChooser(int[] attrs) {
            mAttrs = attrs;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] spec = {EGL10.EGL_RED_SIZE, mAttrs[0], EGL10.EGL_GREEN_SIZE, mAttrs[1], EGL10.EGL_BLUE_SIZE, mAttrs[2],
                    EGL10.EGL_ALPHA_SIZE, mAttrs[3], EGL10.EGL_DEPTH_SIZE, mAttrs[4], EGL10.EGL_STENCIL_SIZE, mAttrs[5], EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            return egl.eglChooseConfig(display, spec, configs, 1, count) && count[0] > 0 ? configs[0] : null;
        }
    }
}
