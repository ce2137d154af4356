/*
 * Exercises the device-facing parts of the game activity under Robolectric. These are the storage
 * permission flow and the broadcasts and keys that pause the engine or refresh the status text.
 * They also include the periodic memory check, restart through MQService and the crash handlers.
 * Tests advance the main looper's clock one second at a time with tick, and use GameHost.idle or
 * GameHost.await for work posted now or run on other threads. Results are read from native items,
 * the shadowed activity, the status view and files under the game's storage paths.
 */
package com.garririx.sdk;

import static com.garririx.sdk.GameHost.nativeItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Device side: permissions, device watch, reboot, crash. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final String[] W = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED; the 0 passed below is PERMISSION_GRANTED.
     */
    private static final int[] DENIED = {-1};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void tick() {
        // Moves the main looper's clock forward one second, running every task that falls due,
        // including repeating ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A grant asks nothing more; a denial asks again (after the explanation); a denial for good ends the game. */
    @Test
    public void permissionAskedUntilReallyDeclined() throws Exception {
        MainActivity a = GameHost.start().get();
        PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(W, first.requestedPermissions);
        // After a grant, the last request stays the same object, proving nothing new was asked.
        a.onRequestPermissionsResult(1001, W, new int[] {0});
        assertSame(first, shadowOf(a).getLastRequestedPermission());

        // With a rationale to show, a denial leads to a fresh request for the same permission, and
        // the game keeps running.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(W[0], true);
        a.onRequestPermissionsResult(1001, W, DENIED);
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        assertArrayEquals(W, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertFalse(a.isFinishing());

        // Without a rationale the denial is final: a toast is shown and the activity finishes.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(W[0], false);
        a.onRequestPermissionsResult(1001, W, DENIED);
        GameHost.idle();
        assertEquals("請授與權限！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void preGrantedPermissionIsNotAsked() throws Exception {
        shadowOf(app()).grantPermissions(W);
        assertNull(shadowOf(GameHost.start().get()).getLastRequestedPermission());
    }

    /** Screen off and home key pause the engine; low memory; battery in the status text; volume keys. */
    @Test
    public void deviceWatch() throws Exception {
        GameHost.prepareDevice(false);
        // Written before the game starts so that the status text is already enabled when the game
        // reads this file.
        Files.write(new File(MQUtils.getExtStorage("") + "/.mqcfg").toPath(), "{\"StatusInfo\":\"1\"}".getBytes());
        MainActivity a = GameHost.start().get();
        // One second lets the first timed updates run before the broadcasts.
        tick();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        GameHost.idle();
        assertTrue(a.mGLSurfaceView.isPaused());
        // Resuming by hand lets the next broadcasts show which reasons pause the engine:
        // recentapps does not, homekey does.
        a.mGLSurfaceView.onResume();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        app().sendBroadcast(home);
        GameHost.idle();
        assertFalse(a.mGLSurfaceView.isPaused());
        app().sendBroadcast(home.putExtra("reason", "homekey"));
        GameHost.idle();
        assertTrue(a.mGLSurfaceView.isPaused());

        String lows = nativeItem("NativeOnLowMemory");
        a.onLowMemory();
        assertTrue(GameHost.await(() -> !nativeItem("NativeOnLowMemory").equals(lows)));

        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 40).putExtra("scale", 80).putExtra("temperature", 305));
        tick();
        assertTrue(GameHost.await(() -> MQHelper.handler.memoryText.getText().toString()
                .startsWith("电量: 50%  温度: 30.5℃ 总内存: ")));

        View decor = a.getWindow().getDecorView();
        // A volume key leaves the cleared flags alone at first. After one second the
        // hide-navigation flag is set again.
        decor.setSystemUiVisibility(0);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        GameHost.idle();
        assertEquals(0, decor.getSystemUiVisibility());
        tick();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    /** The memory check runs at start and again each second; each low reading is a release. */
    @Test
    public void memoryCheckReleasesOnLowMemory() throws Exception {
        GameHost.prepareDevice(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        GameHost.idle();
        // The check at start already reads low memory once, giving the first release.
        assertTrue(GameHost.await(() -> MQHelper.handler.releaseCount == 1));
        String lows = nativeItem("NativeOnLowMemory");
        // One second later the check runs again, making a second release and a new native
        // low-memory call.
        tick();
        assertTrue(GameHost.await(() -> MQHelper.handler.releaseCount == 2
                && !nativeItem("NativeOnLowMemory").equals(lows)));
    }

    /** Reboot starts MQService and destroys the game; the service starts MQActivity 1.5 s later. */
    @Test
    public void rebootRestartsTheGame() throws Exception {
        MainActivity a = GameHost.start().get();
        String destroyed = nativeItem("NativeDestroy");
        MQHelper.JniReboot();
        GameHost.idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MQService.class.getName(), service.getComponent().getClassName());
        // The service gets the game's package name in the name extra and uses it for the activity
        // it starts.
        assertEquals(a.getPackageName(), service.getStringExtra("name"));
        assertNotEquals(destroyed, nativeItem("NativeDestroy"));

        shadowOf(app()).clearNextStartedActivities();
        // Real time is measured because the service waits on the wall clock, not the looper's
        // clock.
        long begin = System.nanoTime();
        Robolectric.buildService(MQService.class, service).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        assertTrue(GameHost.await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null));
        // 1.5 s is 1_500_000_000 ns.
        assertTrue(System.nanoTime() - begin >= 1_500_000_000L);
        assertEquals(a.getPackageName(), started[0].getComponent().getPackageName());
        assertEquals(MQActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** An uncaught exception leaves its trace and memory.dump, then the process is killed. */
    @Test
    public void uncaughtExceptionIsReportedNextTime() throws Exception {
        GameHost.start();
        // Throwing on a separate thread sends the exception to the default uncaught handler
        // without ending the test thread.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        t.join();
        // Exactly one trace with the .java_ suffix must exist, holding the exception message.
        File[] traces = new File(MQUtils.getMQLogPath()).listFiles((d, n) -> n.endsWith(".java_"));
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("boom"));
        assertTrue(new File(MQUtils.getWritablePath(), "memory.dump").exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Map<String, Object> info = new HashMap<>();
        IBase.getInstance().getMQUtils().getCrashInfo(info);
        assertEquals("java", info.get("CrashType"));
        // The crash info reports the trace path with .java_ changed to .java, and that file must
        // exist.
        assertEquals(traces[0].getPath().replace(".java_", ".java"), info.get("CrashDumpPath"));
        assertTrue(new File((String) info.get("CrashDumpPath")).exists());
    }

    @Test
    public void jniCrashWritesMemoryAndEndsTheProcess() throws Exception {
        GameHost.start();
        File dump = new File(MQUtils.getWritablePath(), "memory.dump");
        // Deleting the dump first proves JniCrash itself wrote the one read below.
        dump.delete();
        MQHelper.JniCrash("native");
        assertTrue(new String(Files.readAllBytes(dump.toPath())).contains("MemoryTotal"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
