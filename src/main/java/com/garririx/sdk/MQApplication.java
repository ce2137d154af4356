/*
 * Application subclass whose onCreate adds nothing beyond the base class.
 */
package com.garririx.sdk;

import android.app.Application;

public class MQApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
