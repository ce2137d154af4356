/*
 * A started, unbound service that launches MQActivity of the package named in its start intent,
 * after a short wait on a background thread. onStartCommand stores that name in a static field.
 * The framework's default onStartCommand then calls onStart, which starts ServiceLaunchTask, and
 * that task calls launchActivity once the wait ends.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

@SuppressWarnings("unused")
public class MQService extends Service {

    public static String packageName;

    public MQService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        MQUtils.dumpD( "MQService.onCreate" );
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MQUtils.dumpD( "MQService.onStartCommand" );
        // This must be set before the super call, because that call reaches onStart, which starts
        // the thread that reads packageName.
        packageName = intent.getExtras().getString( "name" );
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MQUtils.dumpD( "MQService.onStart beg" );
        new Thread(new ServiceLaunchTask(this)).start();
        MQUtils.dumpD( "MQService.onStart end" );
    }

    @Override
    public void onDestroy() {
        MQUtils.dumpD( "MQService.onDestroy" );
        super.onDestroy();
    }

    final void launchActivity() {

        MQUtils.dumpD( "mPkgName: " + packageName );
        Intent intent = new Intent();
        // A new-task flag is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName cn = new ComponentName(packageName, "com.garririx.sdk.MQActivity");
        intent.setComponent(cn);
        startActivity(intent);
    }
}
