/*
 * Runs HTApplication setup first, then initializes MQCrash for the process.
 */
package com.garririx.sdk;

import com.zaltevel.channel.HTApplication;

public class GameApplication extends HTApplication {
    public void onCreate() {
        super.onCreate();
        MQCrash.getInstance().init();
    }
}
