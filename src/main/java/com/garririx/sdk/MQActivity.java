/*
 * Hosts the Cocos2d-x game activity and hands most lifecycle callbacks on to the IBase singleton,
 * each time after calling the base class. onCreate requests permissions, sets up crash reporting
 * and reads the screen orientation from config. It also registers a home-key receiver, a
 * screen-state monitor and a battery receiver, and onDestroy releases all three. The engine is
 * resumed from both onStart and onResume but paused only from onStop, so a pause without a stop
 * leaves rendering running. Permission callbacks keep asking for storage access until it is
 * granted or finally declined, and a final decline ends the activity.
 */
package com.garririx.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.garririx.permission.PermissionHelper;
import com.garririx.permission.PermissionListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MQActivity extends Cocos2dxActivity implements PermissionListener {
    /**
     * Stays null until onCreate creates and registers it; onDestroy checks for null before
     * unregistering.
     */
    private MQBatteryReceiver mBatteryReceiver = null;
    private AlertDialog mAlertDialog;
    /**
     * The one permission requested at startup, and the set that onPermissionNeedExplanation checks
     * again for declines.
     */
    private final String[] mPermissions = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    PermissionHelper mPermissionHelper;
    /**
     * Built with this activity and handed to mScreen in onCreate; it stops receiving events in
     * onDestroy.
     */
    private ScreenStateListener mScreenStateListener = new PauseOnScreenOff(this);
    private ScreenMonitor mScreen;
    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new HomeKeyReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String strScreenOrientation;

        Log.d("MQLib", "onCreate beg");

        // Must run first: the base class sets up the engine and mGLSurfaceView, which pause() and
        // resume() use later.
        super.onCreate(savedInstanceState);

        // 判断是否需要请求权限
        mPermissionHelper = PermissionHelper.getInstance(this);
        mPermissionHelper.request(mPermissions);

        // The app id comes from the "BuglyID" config entry; the last argument turns the library's
        // debug mode off.
        CrashReport.initCrashReport(this, MQUtils.getConfig(this, "BuglyID"), false);
        // Crash reports are tagged with the TalkingData device id, and the next line writes that
        // same id to uuid.txt in the log directory.
        CrashReport.setUserId(TalkingDataGA.getDeviceId(this));

        MQUtils.saveTxtFile(MQUtils.getMQLogPath() + "/uuid.txt", TalkingDataGA.getDeviceId(this));

        strScreenOrientation = MQUtils.getConfig(this, "ScreenOrientation");
        // The sensor landscape and portrait constants exist only from API 9 (Gingerbread) onward;
        // on older systems the orientation is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // "L" locks to landscape and "P" to portrait, and in either case the sensor may flip
            // the screen. Any other value only shows a dialog and leaves the orientation
            // unchanged.
            if (strScreenOrientation.compareTo("L") == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (strScreenOrientation.compareTo("P") == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                showDialog("提示", "屏幕方向未知");
            }
        }

        // IBase gets the activity through init before its onCreate is forwarded.
        IBase.getInstance().init(this);
        IBase.getInstance().onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(this, MQService.class);
        // Stops MQService, which MQHandler's MSG_REBOOT case starts just before it tears down the
        // native side. The service therefore ends once the activity has been created again.
        stopService(serviceIntent);

        setKeepScreenOn(true);

        MQUtils.postStepInfo(1, 0, "MQActivity.create");

        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mScreen = new ScreenMonitor(this);
        mScreen.startListening(mScreenStateListener);

        mBatteryReceiver = new MQBatteryReceiver();
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        MQUtils.hideSystemUI(this);

        Log.d("MQLib", "onCreate end");
    }

    @Override
    protected void onLoadNativeLibraries() {
        MQUtils.getLibFile(this, getPackageName());
    }

    /**
     * Package-private and final so other code in the package can call it too. Here only onStop
     * calls it.
     */
    final void pause() {
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
    }

    /**
     * Called from both onStart and onResume, so a normal start resumes the engine helper and the
     * GL view twice. Each call also schedules the system UI to be hidden again after 1000 ms.
     */
    private void resume() {
        MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);

        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After any volume key the system UI is hidden again one second later. The key then still
        // goes to the base class, so it keeps its normal effect.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
            ) {
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        MQUtils.dumpD("onStart...");

        super.onStart();
        resume();
        IBase.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        MQUtils.dumpD("onResume...");

        super.onResume();
        resume();
        IBase.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        MQUtils.dumpD("onPause...");

        // Only forwarded to IBase; the engine keeps running until onStop.
        super.onPause();
        IBase.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        MQUtils.dumpD("onStop...");

        super.onStop();
        pause();
        IBase.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        MQUtils.dumpD("onDestroy...");

        super.onDestroy();
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }

        if (mHomeKeyEventReceiver != null) {
            unregisterReceiver(mHomeKeyEventReceiver);
        }

        // mScreen is set in onCreate, so this relies on onCreate having completed.
        mScreen.stopListening();

        IBase.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IBase.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        MQUtils.dumpD("onRestart...");

        super.onRestart();
        IBase.getInstance().onRestart();
    }

    @Override
    public void onLowMemory() {
        MQUtils.dumpD("onLowMemory...");

        super.onLowMemory();
        // The low-memory work is queued to the GL thread, where the engine runs, instead of
        // running on the UI thread.
        runOnGLThread(new LowMemoryTask(this));
    }

    /**
     * Filled in onPermissionNeedExplanation with the entries of mPermissions that are still
     * declined.
     */
    private String[] neededPermission;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MQUtils.dumpD("onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On regaining focus the system UI is hidden again after one second, and the native
            // side is told the app is in the foreground.
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
            MQHelper.JniForeground();
        }

        IBase.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MQUtils.dumpD("onActivityResult...");

        super.onActivityResult(requestCode, resultCode, data);
        // The permission helper sees every activity result before IBase does.
        mPermissionHelper.handleActivityResult(requestCode);

        IBase.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MQUtils.dumpD("onConfigurationChanged...");

        super.onConfigurationChanged(newConfig);
        IBase.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        IBase.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IBase.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result straight to the helper; the base class implementation is not
        // called.
        mPermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
    }

    @Override
    public void onPermissionDeclined(String[] permissions) {
        // Asks again for the same permissions, so a decline loops back into the request until the
        // helper reports a grant or a final decline.
        mPermissionHelper.request(permissions);
    }

    @Override
    public void onPermissionPreGranted(String permissionName) {
        MQUtils.dumpD("onPermissionPreGranted: " + permissionName);
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName) {
        MQUtils.dumpD("onPermissionNeedExplanation: " + permissionName);
        neededPermission = PermissionHelper.declinedPermissions(this, mPermissions);
        StringBuilder permissionList = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String p : neededPermission) {
                permissionList.append(p).append("\n");
            }
        }
        // Asks for the permission again straight away; nothing is shown to the user first.
        mPermissionHelper.requestAfterExplanation(permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(String permissionName) {
        MQUtils.dumpD("onPermissionReallyDeclined: " + permissionName);
        // On a final decline the pending request is cancelled, a message asks the user to grant
        // the permission, and the activity closes.
        mPermissionHelper.cancelRequest();
        IBase.getInstance().getMQUtils().showMessage("請授與權限！");
        finish();
    }

    @Override
    public void onNoPermissionNeeded() {
        MQUtils.dumpD("onNoPermissionNeeded");
    }

    /**
     * Reuses one cached dialog, whose title is set only when it is first created. Each call
     * replaces the positive-button listener with one bound to the given permissions and rewrites
     * the message: message "storage" becomes "请求权限(storage)".
     */
    public AlertDialog getAlertDialog(final String[] permissions, final String message) {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this).setTitle("权限不足").create();
        }
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new PermissionDialogClick(this, permissions));
        mAlertDialog.setMessage("请求权限(" + message + ")");
        return mAlertDialog;
    }
}
