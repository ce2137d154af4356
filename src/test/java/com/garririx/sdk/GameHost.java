package com.garririx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Sets the host up as a device would be and starts the game the way Android does. */
public final class GameHost {
    private GameHost() {
    }

    /** Storage mounted, 4 GB of memory with 2 GB free, the stand-in server up. */
    public static void prepareDevice(boolean lowMemory) throws Exception {
        // Set up before the activity is built, so that start-up code sees this storage state and
        // this memory.
        StandInServer.startOnce();
        ShadowEnvironment.setExternalStorageState("mounted");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GB. 100L << 20 is 100 MB, below the 200 MB threshold, so lowMemory agrees
        // with availMem.
        info.totalMem = 4L << 30;
        info.availMem = lowMemory ? 100L << 20 : 2L << 30;
        info.threshold = 200L << 20;
        info.lowMemory = lowMemory;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public static ActivityController<MainActivity> start() throws Exception {
        prepareDevice(false);
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // what those steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each is about ten seconds, not counting the idling. The
        // sleep gives work on other threads time to post its results.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static String nativeItem(String key) {
        return MQHelper.NativeGetConfigItem(key);
    }
}
