/*
 * Wraps android.util.Log for debug, info and error lines under one tag. All output is dropped
 * while the static switch is off, and the switch starts on.
 */
package com.zaltevel.common;

import android.util.Log;

/**
 * SDK log with the tag "HTSDK", switched by HTGameProxy.setLogEnable.
 */
public class HTLog {

    private static final String TAG = "HTSDK";
    /**
     * Static, so one setLogEnable call affects every caller in the process.
     */
    private static boolean mEnable = true;

    public static void setLogEnable(boolean enable) {
        mEnable = enable;
    }

    public static void d(String msg) {
        if (mEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (mEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (mEnable) {
            Log.e(TAG, msg);
        }
    }
}
