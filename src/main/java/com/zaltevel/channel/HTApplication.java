package com.zaltevel.channel;

import android.app.Application;

import com.zaltevel.request.cache.HTRequestCacheManager;

/**
 * The channel's application: sends the requests cached by earlier runs again.
 */
public class HTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // init must come before start. This runs only when this class is the application in the
        // manifest.
        HTRequestCacheManager.getInstance().init(this);
        HTRequestCacheManager.getInstance().start();
    }
}
