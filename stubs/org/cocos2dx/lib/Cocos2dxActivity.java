/*
 * Stand-in for the cocos2d-x engine's Java side (Cocos2dxActivity): no renderer. It loads the
 * native library through the onLoadNativeLibraries hook, holds the engine view and runs GL work
 * on one "GLThread" in order, as the engine's GL thread would.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
    public Cocos2dxGLSurfaceView mGLSurfaceView;
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        onLoadNativeLibraries();
        FrameLayout frame = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frame.addView(mGLSurfaceView);
        setContentView(frame);
    }

    /** Loads the game's native library; the game's activity decides where it comes from. */
    protected void onLoadNativeLibraries() {
        System.loadLibrary("cocos2dlua");
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }

    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
