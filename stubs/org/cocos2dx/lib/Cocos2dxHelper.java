/*
 * Stand-in for the cocos2d-x engine helper (Cocos2dxHelper): the writable path is the app's files
 * folder, pause and resume have nothing to pause, terminateProcess kills this process.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sFileDirectory;

    public static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }

    /** The engine's sound and accelerometer pause here; this stand-in has neither. */
    public static void onPause() {
    }

    /**
     * Empty here, unlike the engine, which resumes sound and the accelerometer.
     */
    public static void onResume() {
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
