/*
 * Starts the game through GameHost.start, which readies the device, builds MainActivity and idles
 * the main looper. It then checks what startup set up: the application and crash handler classes,
 * the storage permission request, orientation, a uuid file and the config items the native side
 * reads through GameHost.nativeItem. One test writes an AConfig.json first and expects startup to
 * show an alert. Another calls the base Jni entry points and checks that the native items and the
 * activity are unchanged.
 */
package com.garririx.sdk;

import static com.garririx.sdk.GameHost.nativeItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;

import cn.uc.gamesdk.UCGameSdk;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game starts through the manifest, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheGame() throws Exception {
        MainActivity activity = GameHost.start().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MQCrash);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The uuid written under the MQ log path must equal the TalkingData device id, which is
        // made once and kept in SharedPreferences.
        String uuid = new String(Files.readAllBytes(new File(MQUtils.getMQLogPath(), "uuid.txt").toPath()));
        assertEquals(com.tendcloud.tenddata.TalkingDataGA.getDeviceId(activity), uuid);

        assertEquals("1001", nativeItem("PartnerID"));
        assertEquals(activity.getPackageName(), nativeItem("PackageName"));
        assertTrue(nativeItem("NetworkType").length() > 0);
        // Awaited rather than asserted at once, since await keeps idling the main looper until the
        // button is created or ten seconds pass.
        assertTrue(GameHost.await(() -> UCGameSdk.defaultSdk().isFloatButtonCreated()));
        // Printed only, not asserted.
        for (String key : new String[] {"PartnerID", "PackageName", "ClientVersion", "MQPath", "MemoryAvail", "NetworkType"}) {
            System.err.println("native side holds " + key + "=" + nativeItem(key));
        }
    }

    @Test
    public void unknownOrientationShowsDialog() throws Exception {
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download/AConfig.json");
        config.getParentFile().mkdirs();
        // Written before start, so the file is already in place when startup runs.
        Files.write(config.toPath(), "{\"MemoryCheck\":\"0\",\"StepGameID\":\"0\"}".getBytes());
        try {
            GameHost.start();
            assertEquals("屏幕方向未知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            // Deleted in finally so the file is gone even when the assertion fails.
            config.delete();
        }
    }

    /** The calls the channel does not take are handled and change nothing. */
    @Test
    public void baseCallsAreNoOps() throws Exception {
        MainActivity activity = GameHost.start().get();
        // Snapshots taken before the calls, then compared after the looper is idled so any posted
        // work has run.
        String destroyed = nativeItem("NativeDestroy");
        String login = nativeItem("NativeLoginEnd");
        MQHelper.JniSdkModuleOpt(IBase.MODULE_USERCENTER);
        MQHelper.JniCheckUpdate();
        MQHelper.JniBackground();
        MQHelper.JniOnEnter("server=1&name=a", true, false);
        MQHelper.JniRechargeBegin();
        MQHelper.JniRecharegeEnd();
        GameHost.idle();
        assertEquals(destroyed, nativeItem("NativeDestroy"));
        assertEquals(login, nativeItem("NativeLoginEnd"));
        assertTrue(!activity.isFinishing());
    }
}
