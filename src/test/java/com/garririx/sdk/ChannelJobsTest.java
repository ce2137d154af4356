package com.garririx.sdk;

import static com.garririx.sdk.GameHost.await;
import static com.garririx.sdk.GameHost.idle;
import static com.garririx.sdk.GameHost.nativeItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;

import cn.uc.gamesdk.UCGameSdk;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.channel.HTChannel;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Lifecycle, login, switch account, game info and exit: Entity, HTGameProxy, HTChannel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Path of the HT user verification request, as recorded by StandInServer.
     */
    static final String VERIFY = "/ht/user/verify";
    /**
     * Static and shared by every test; record clears it, so it only holds calls made after the
     * last record.
     */
    static final List<String> calls = new ArrayList<>();

    /** The real channel, noting which calls reach it. */
    static class Rec extends HTChannel {
        void log(String s) { calls.add(s); }
        /**
         * Every override logs before delegating, so the list keeps the order in which calls
         * arrived even if the super call throws.
         */
        public void onStart() { log("onStart"); super.onStart(); }
        public void onResume() { log("onResume"); super.onResume(); }
        public void onPause() { log("onPause"); super.onPause(); }
        public void onStop() { log("onStop"); super.onStop(); }
        public void onRestart() { log("onRestart"); super.onRestart(); }
        public void onDestroy() { log("onDestroy"); super.onDestroy(); }
        public void onNewIntent(Intent i) { log("onNewIntent"); super.onNewIntent(i); }
        public void onActivityResult(int q, int r, Intent d) { log("onActivityResult"); super.onActivityResult(q, r, d); }
        public void onConfigurationChanged(Configuration c) { log("onConfigurationChanged"); super.onConfigurationChanged(c); }
        public void onWindowFocusChanged(boolean f) { log("onWindowFocusChanged"); super.onWindowFocusChanged(f); }
        public void doExit() { log("doExit"); super.doExit(); }
        public void onConfirmExit() { log("onConfirmExit"); super.onConfirmExit(); }
    }

    static Field channelField() throws Exception {
        // mChannel is static, hence get(null) and set(null, ...) below.
        Field f = HTGameProxy.class.getDeclaredField("mChannel");
        f.setAccessible(true);
        return f;
    }

    static HTChannel channel() {
        try {
            return (HTChannel) channelField().get(null);
        } catch (Exception e) {
            // Rethrowing unchecked lets channel() be called inside await lambdas, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    static void record(MQActivity a) throws Exception {
        Rec rec = new Rec();
        // Gives the replacement the running activity as its context before it takes the proxy's
        // place.
        rec.mContext = a;
        channelField().set(null, rec);
        // Cleared after the swap so that calls lists only what happens from here on.
        calls.clear();
    }

    /** Waits until the GL thread has run what was handed to it. */
    static void flushGL(MQActivity a) throws Exception {
        // Idling first lets the main looper hand over its pending work. The marker is queued after
        // that work, so its countdown means the earlier items have run.
        idle();
        CountDownLatch done = new CountDownLatch(1);
        a.runOnGLThread(done::countDown);
        // Five seconds bounds the wait, so a stuck GL thread fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static int count(String key) {
        String v = nativeItem(key);
        // An empty item means the counter was never written, which counts as zero.
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static String roles(HTChannel c) {
        // Joins the five role fields so one assertEquals compares them all.
        return c.mServerId + "|" + c.mServerName + "|" + c.mRoleId + "|" + c.mRoleName + "|" + c.mRoleLevel;
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        ActivityController<MainActivity> c = GameHost.start();
        record(c.get());
        // A copy with a changed orientation gives configurationChange a real difference to report.
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.pause().stop().restart().start().resume().newIntent(new Intent()).configurationChange(config);
        // Called directly because the controller chain has no step for activity results.
        c.get().onActivityResult(7, 0, null);
        c.windowFocusChanged(true).pause().stop().destroy();
        idle();
        assertTrue(calls.toString(), calls.containsAll(List.of("onStart", "onResume", "onPause", "onStop",
                "onRestart", "onDestroy", "onNewIntent", "onActivityResult", "onConfigurationChanged",
                "onWindowFocusChanged")));
        // After destroy the UC floating button must no longer exist.
        assertFalse(UCGameSdk.defaultSdk().isFloatButtonCreated());
    }

    @Test
    public void loginReachesNativeAfterForeground() throws Exception {
        ActivityController<MainActivity> c = GameHost.start();
        String before = nativeItem("NativeLoginEnd");
        MQHelper.JniLogin();
        // Login and verification run asynchronously, so the test waits for the channel's user to
        // be set.
        assertTrue(await(() -> channel().mUser != null));
        HTUser user = channel().mUser;
        Map<String, String> sent = StandInServer.received(VERIFY).get(StandInServer.received(VERIFY).size() - 1);
        assertEquals(UCGameSdk.defaultSdk().getSid(), sent.get("sid"));
        assertEquals("100123", sent.get("appId"));
        assertEquals("2001", nativeItem("PartnerIDEx"));
        flushGL(c.get());
        // Before focus, the login result must not yet have reached NativeLoginEnd.
        assertEquals(before, nativeItem("NativeLoginEnd"));

        // Gaining focus releases the held login result to the native side.
        c.windowFocusChanged(true);
        assertTrue(await(() -> !before.equals(nativeItem("NativeLoginEnd"))));
        JSONObject json = new JSONObject(nativeItem("NativeLoginEnd"));
        assertEquals(user.userId, json.getString("uid"));
        assertEquals(user.token, json.getString("token"));
        assertEquals("2001", json.getString("platformId"));
        assertEquals(user.platformUserId, json.getString("platformUserId"));
        assertEquals(UCGameSdk.defaultSdk().getSid(), json.getString("custom"));
        assertEquals("{\"uid\":\"u1\"}", IBase.getInstance().getMQUtils().classToJson(Map.of("uid", "u1")).toString());

        // A second login result for the same JniLogin (the channel logs in by itself) is dropped.
        String first = nativeItem("NativeLoginEnd");
        HTGameProxy.doLogin();
        // Waiting for a new user object means the second result has been handled before focus is
        // given again.
        assertTrue(await(() -> channel().mUser != user));
        c.windowFocusChanged(true);
        flushGL(c.get());
        assertEquals(first, nativeItem("NativeLoginEnd"));
    }

    @Test
    public void loginBeforeInitIsReplayedAfterInit() throws Exception {
        GameHost.prepareDevice(false);
        // Created only: the UC init answer is still queued on the main looper.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        int verified = StandInServer.received(VERIFY).size();
        // Login is asked for before the UC init answer has run. Verification still happens exactly
        // once, after init.
        IBase.getInstance().login();
        assertTrue(await(() -> channel().mUser != null));
        assertEquals(verified + 1, StandInServer.received(VERIFY).size());
        // Only after start, resume and focus does the replayed result reach NativeLoginEnd.
        c.start().resume().visible().windowFocusChanged(true);
        assertTrue(await(() -> nativeItem("NativeLoginEnd").contains(channel().mUser.userId)));
    }

    @Test
    public void refusedLoginOnlyEndsLoading() throws Exception {
        ActivityController<MainActivity> c = GameHost.start();
        MQUtils utils = IBase.getInstance().getMQUtils();
        String before = nativeItem("NativeLoginEnd");
        String partner = nativeItem("PartnerIDEx");
        int verified = StandInServer.received(VERIFY).size();
        com.zaltevel.listener.HTProxyListener entity = HTDataCenter.getInstance().mListener;
        List<Boolean> endedOn11 = new ArrayList<>();
        // Wraps the real listener and notes, for callback 11, whether the loading dialog was
        // showing before and gone after.
        HTDataCenter.getInstance().mListener = (code, obj) -> {
            boolean showing = utils.progressDialog != null;
            entity.onCallBack(code, obj);
            if (code == 11) {
                endedOn11.add(showing && utils.progressDialog == null);
            }
        };
        IBase.getInstance().login();
        // Login shows the loading dialog at once, before any answer arrives.
        assertNotNull(utils.progressDialog);
        // The UC session ends before the HT server sees it: the server refuses the empty sid.
        UCGameSdk.defaultSdk().logout();
        assertTrue(await(() -> !endedOn11.isEmpty()));
        HTDataCenter.getInstance().mListener = entity;
        // Passes if the code 11 callback closed the dialog, or if it is closed by now.
        assertTrue(endedOn11.get(0) || utils.progressDialog == null);
        // The refused verify request went out without a sid field.
        assertNull(StandInServer.received(VERIFY).get(verified).get("sid"));
        c.windowFocusChanged(true);
        flushGL(c.get());
        // A refused login changes neither NativeLoginEnd nor PartnerIDEx.
        assertEquals(before, nativeItem("NativeLoginEnd"));
        assertEquals(partner, nativeItem("PartnerIDEx"));
    }

    @Test
    public void cancelledLoginIsReported() throws Exception {
        GameHost.start();
        MQUtils utils = IBase.getInstance().getMQUtils();
        com.zaltevel.listener.HTProxyListener entity = HTDataCenter.getInstance().mListener;
        List<String> failed = new ArrayList<>();
        HTDataCenter.getInstance().mListener = (code, obj) -> {
            entity.onCallBack(code, obj);
            if (code == 11) {
                failed.add(((HTError) obj).code);
            }
        };
        UCGameSdk.defaultSdk().setLoginCodeForTest(-600);
        // The finally block restores the SDK's login code and the listener, since both are shared
        // by later tests.
        try {
            IBase.getInstance().login();
            assertTrue(await(() -> !failed.isEmpty()));
        } finally {
            UCGameSdk.defaultSdk().setLoginCodeForTest(0);
            HTDataCenter.getInstance().mListener = entity;
        }
        assertEquals(List.of("1002"), failed);
        assertNull(utils.progressDialog);
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        ActivityController<MainActivity> c = GameHost.start();
        // Clearing the item first makes the await below wait for a fresh logout result.
        MQHelper.NativeSetConfigItemsEx("NativeLogoutEnd=");
        String before = nativeItem("NativeLoginEnd");
        MQHelper.JniLogout();
        // Logout reports success with an empty message.
        assertTrue(await(() -> nativeItem("NativeLogoutEnd").equals("{\"result\":\"success\",\"message\":\"\"}")));
        // Switching account logs in again on its own, with no further JniLogin.
        assertTrue(await(() -> channel().mUser != null));
        c.windowFocusChanged(true);
        assertTrue(await(() -> !before.equals(nativeItem("NativeLoginEnd"))));
        assertTrue(nativeItem("NativeLoginEnd").contains(UCGameSdk.defaultSdk().getSid()));
    }

    @Test
    public void gameInfoReachesTheChannel() throws Exception {
        GameHost.start();
        // EnterGame fills all five role fields at once.
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"ServerID\":\"7\",\"ServerName\":\"S7\",\"PlayerID\":\"r1\","
                + "\"PlayerName\":\"Ann\",\"PlayerLevel\":\"5\",\"IsNewPlayer\":\"1\"}");
        idle();
        assertEquals("7|S7|r1|Ann|5", roles(channel()));
        // LevelChanged and UserNameChanged each update one field only: 5 becomes 6 and Ann becomes
        // Bob, while server and id stay.
        MQHelper.JniCpInfo("{\"Type\":\"LevelChanged\",\"Level\":\"6\"}");
        MQHelper.JniCpInfo("{\"Type\":\"UserNameChanged\",\"IsCreate\":\"0\",\"Name\":\"Bob\"}");
        idle();
        assertEquals("7|S7|r1|Bob|6", roles(channel()));
    }

    @Test
    public void badGameInfoChangesNothing() throws Exception {
        GameHost.start();
        String before = roles(channel());
        // Truncated JSON is ignored.
        MQHelper.JniCpInfo("{\"Type\":");
        // This entry lacks PlayerLevel and is expected to be dropped whole, leaving every role
        // field as before.
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"ServerID\":\"8\",\"ServerName\":\"S8\",\"PlayerID\":\"r2\","
                + "\"PlayerName\":\"Cy\",\"IsNewPlayer\":\"0\"}");
        idle();
        assertEquals(before, roles(channel()));
    }

    @Test
    public void exitThroughTheChannel() throws Exception {
        MainActivity a = GameHost.start().get();
        record(a);
        int destroyed = count("NativeDestroy");
        MQHelper.JniDestroy();
        assertTrue(await(a::isFinishing));
        // An exit through JniDestroy reaches the channel as doExit then onConfirmExit, and nothing
        // else.
        assertEquals(List.of("doExit", "onConfirmExit"), calls);
        assertEquals(destroyed + 1, count("NativeDestroy"));
    }

    @Test
    public void code41AsksBeforeExit() throws Exception {
        MainActivity a = GameHost.start().get();
        record(a);
        int destroyed = count("NativeDestroy");
        // Callback 41 is expected to ask in a dialog before exiting.
        HTDataCenter.getInstance().mListener.onCallBack(41, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要退出游戏？", shadowOf(dialog).getTitle());
        // The negative button keeps the game running and leaves the destroy counter unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(destroyed, count("NativeDestroy"));

        HTDataCenter.getInstance().mListener.onCallBack(41, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Confirming from the dialog reaches onConfirmExit without doExit, and the game finishes.
        assertEquals(List.of("onConfirmExit"), calls);
        assertEquals(destroyed + 1, count("NativeDestroy"));
    }
}
