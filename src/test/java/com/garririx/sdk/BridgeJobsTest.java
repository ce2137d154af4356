/*
 * Drives the native game's bridge calls on MQHelper against a started MainActivity under
 * Robolectric. It checks what each call leaves behind: views, started intents, toasts, clipboard
 * text, a rewritten image file, dialogs and requests seen by StandInServer. Each test starts the
 * game through GameHost and calls one or more Jni entry points. It then either idles the main
 * looper with GameHost.idle or polls with await when the work finishes off the main thread. Some
 * tests write a changed copy of the AConfig.json asset that later calls are expected to read, and
 * the After method deletes that copy.
 */
package com.garririx.sdk;

import static com.garririx.sdk.GameHost.await;
import static com.garririx.sdk.GameHost.nativeItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The bridge calls of the native game, each from a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * Base address of StandInServer; files written by serve are fetched under its /files/ path.
     */
    private static final String SERVER = "http://127.0.0.1:18765";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writable copy of the asset in a Download folder under the app's files directory; it exists
     * only between setConfig and dropConfig.
     */
    private final File config = new File(app.getFilesDir(), "Download/AConfig.json");

    /** The writable AConfig.json: the asset's keys, one of them changed. */
    private void setConfig(String key, String value) throws Exception {
        // Starts from the asset every time, so a second call replaces the first change instead of
        // adding to it.
        String asset = new String(app.getAssets().open("AConfig.json").readAllBytes());
        // Creates the Download folder on first use; Files.write needs the parent folder to exist.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), new JSONObject(asset).put(key, value).toString().getBytes());
    }

    @After
    public void dropConfig() {
        // Deleting the copy after each test means the next test reads the asset's own values
        // again.
        config.delete();
    }

    /** Starts the game; the start's own permission request is left out of the started intents. */
    private static MainActivity start() throws Exception {
        MainActivity activity = GameHost.start().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static File serve(String name, String text) throws Exception {
        // Writing the same name again replaces the content, which sdkOrderErrorCodes relies on for
        // order.txt.
        File f = new File(StandInServer.filesDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void webViewOpensAndCloses() throws Exception {
        MainActivity activity = start();
        // The four numbers are left, top, width and height, checked below against the frame's
        // margins and size.
        MQHelper.JniOpenWebView(10, 20, 300, 200, "http://x.example/notice");
        GameHost.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view's frame is the newest child of the content view, so it is taken from the
        // last index.
        FrameLayout frame = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) frame.getChildAt(0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) frame.getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 300, 200},
                new int[] {place.leftMargin, place.topMargin, place.width, place.height});
        assertEquals("http://x.example/notice", shadowOf(web).getLastLoadedUrl());
        // WebView hands keys to its engine, which calls the view's key listener: take it from the view.
        Field infoField = View.class.getDeclaredField("mListenerInfo");
        infoField.setAccessible(true);
        Object info = infoField.get(web);
        Field keysField = info.getClass().getDeclaredField("mOnKeyListener");
        keysField.setAccessible(true);
        View.OnKeyListener keys = (View.OnKeyListener) keysField.get(info);
        // Back must be consumed by the game's listener, so the call has to return true.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Returning true means the game handles the link itself, here by starting a view intent
        // rather than loading it in place.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://x.example/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x.example/", view.getDataString());

        // The test only checks that the web view has been detached from its parent afterwards.
        MQHelper.JniCloseWebView(0);
        GameHost.idle();
        assertNull(web.getParent());
    }

    @Test
    public void openUrlViewsOrDownloadsAndInstalls() throws Exception {
        MainActivity activity = start();
        MQHelper.JniOpenUrl("http://x.example/page");
        GameHost.idle();
        // A URL without a prefix is handed to the system as a view intent with the same data
        // string.
        assertEquals("http://x.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        serve("game.apk", "APK");
        // With the apk: prefix the rest of the string is downloaded, saved as download.apk in the
        // external apk folder, and an install intent is started for it.
        MQHelper.JniOpenUrl("apk:" + SERVER + "/files/game.apk");
        Intent[] install = new Intent[1];
        // The download runs off the main thread, so this polls until the install intent appears;
        // the array lets the lambda hand the intent out.
        assertTrue(await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null));
        File apk = new File(MQUtils.getExtStorage("apk"), "download.apk");
        assertTrue(apk.getPath().contains("/.gamesdk/apk/"));
        assertEquals("file://" + apk.getPath(), install[0].getDataString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void openUrlErrorsAreToasted() throws Exception {
        GameHost.start();
        MQHelper.JniOpenUrl("apk:" + SERVER + "/files/missing.apk");
        // The missing remote file is reported by a toast after the download fails, so the check
        // must poll.
        assertTrue(await(() -> "远程文件不存在".equals(ShadowToast.getTextOfLatestToast())));
        // A null URL is rejected on the main looper, so idling is enough, and it shows a different
        // toast.
        MQHelper.JniOpenUrl(null);
        GameHost.idle();
        assertEquals("url 地址错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyWordsFillsClipboard() throws Exception {
        GameHost.start();
        MQHelper.JniCopyWords("礼包码 ABC");
        GameHost.idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC", clip.getText().toString());
    }

    @Test
    public void shareStartsChooserOrReportsError() throws Exception {
        MainActivity activity = start();
        MQHelper.JniShare("{\"title\":\"T\",\"text\":\"come play\"}");
        GameHost.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));
        // The outcome reaches the native side as the NativeShareEnd item, read back through
        // nativeItem.
        assertTrue(await(() -> nativeItem("NativeShareEnd").contains("success")));

        // An empty object starts no chooser, and the native item reports error instead.
        MQHelper.JniShare("{}");
        assertTrue(await(() -> nativeItem("NativeShareEnd").contains("error")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scalingSavesJpegSampledDown() throws Exception {
        GameHost.start();
        File image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Example: a 1024 by 256 PNG is replaced in place by a JPEG sampled to half each side,
            // 512 by 128.
            Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MQHelper.JniScaling(image.getPath());
        GameHost.idle();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), opts);
        assertEquals(512, opts.outWidth);
        assertEquals(128, opts.outHeight);
        byte[] jpeg = Files.readAllBytes(image.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, proving the file is no longer a PNG.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
    }

    @Test
    public void errorShowsDialogAndReportsFollowStepGameId() throws Exception {
        GameHost.start();
        MQHelper.JniSendError("lua: boom");
        GameHost.idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("内部错误", dialog.getTitle());
        assertEquals("lua: boom", dialog.getMessage());

        // Counting first lets the checks below index the first request sent after this point.
        int steps = StandInServer.received("/api/stepnew.ashx").size();
        int reports = StandInServer.received("/api/report.ashx").size();
        // Idling here flushes these calls before the id changes. If either had been sent, it would
        // sit at index steps or reports and fail the checks below.
        MQHelper.JniStepInfo(1, 1, "unsent");   // the asset's StepGameID is "0"
        MQHelper.JniSendErrorEx("unsent");
        GameHost.idle();
        // Later calls pick up StepGameID 77 from the rewritten copy, and both requests must carry
        // it as GameID.
        setConfig("StepGameID", "77");
        MQHelper.JniStepInfo(5, 2, "map loaded");
        MQHelper.JniSendErrorEx("lua: oops");
        assertTrue(await(() -> StandInServer.received("/api/stepnew.ashx").size() > steps
                && StandInServer.received("/api/report.ashx").size() > reports));
        // The first step request after the count must be the 5/2 call, with its text and the new
        // game id.
        JSONObject step = new JSONObject(StandInServer.received("/api/stepnew.ashx").get(steps).get("body"));
        assertEquals("5|2|map loaded|77", step.getString("Step") + "|" + step.getString("SubStep") + "|"
                + step.getString("ExtInfo") + "|" + step.getString("GameID"));
        JSONObject report = new JSONObject(StandInServer.received("/api/report.ashx").get(reports).get("body"));
        assertEquals("lua: oops|77", report.getString("ExtInfo") + "|" + report.getString("GameID"));
    }

    /** Runs getSdkOrder and waits for its callback; the loading dialog must be gone by then. */
    private static String sdkOrder() throws Exception {
        MQUtils utils = IBase.getInstance().getMQUtils();
        String[] answer = new String[1];
        Map<String, String> extra = new HashMap<>();
        extra.put("roleId", "r9");
        // The callback's third argument is the raw response body, turned into a string for the
        // checks.
        utils.getSdkOrder(IBase.getInstance().getActivity(), "p1", "6", extra, (url, code, data) -> answer[0] = new String(data));
        assertTrue(await(() -> answer[0] != null));
        assertNull(utils.progressDialog);
        return answer[0];
    }

    @Test
    public void sdkOrderHandsOnServerOrderId() throws Exception {
        GameHost.start();
        int before = StandInServer.received("/order").size();
        String answer = sdkOrder();
        Map<String, String> sent = StandInServer.received("/order").get(before);
        // Product id, price and the extra roleId all arrive as fields of the one order request.
        assertEquals("p1|6|r9", sent.get("productID") + "|" + sent.get("price") + "|" + sent.get("roleId"));
        assertTrue(answer, answer.matches("Code=0\\|OrderID=SO-p1-6-\\d+"));
    }

    @Test
    public void sdkOrderErrorCodes() throws Exception {
        GameHost.start();
        // An unknown path must give Code=102 and a body that is not JSON Code=101. A JSON body's
        // own Code and OrderID are passed through unchanged.
        setConfig("SdkOrderUrl", SERVER + "/no-such-order");
        assertTrue(sdkOrder().startsWith("Code=102|"));
        serve("order.txt", "not json");
        setConfig("SdkOrderUrl", SERVER + "/files/order.txt");
        assertTrue(sdkOrder().startsWith("Code=101|"));
        serve("order.txt", "{\"Code\":5,\"OrderID\":\"SO-1\"}");
        assertEquals("Code=5|OrderID=SO-1", sdkOrder());
    }
}
