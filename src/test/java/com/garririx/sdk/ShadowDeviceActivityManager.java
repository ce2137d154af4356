/*
 * Answers getProcessMemoryInfo with one Debug.MemoryInfo per pid, in the same order, each with
 * dalvikPss set. The value is in kilobytes, so 64 * 1024 gives 64 MB.
 */
package com.garririx.sdk;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Gives each process the memory use a device reports (64 MB), which Robolectric leaves out. */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = 64 * 1024;
        }
        return infos;
    }
}
