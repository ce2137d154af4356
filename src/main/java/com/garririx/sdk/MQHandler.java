/*
 * Dispatches messages between the native game side and Android. handleMessage switches on MQHelper
 * codes: most SDK requests go to the IBase singleton, and SDK completion callbacks go to the GL
 * thread through small task objects. The String constructor adds a green text overlay to the
 * activity, starts a once-per-second memory-check loop that posts to EventBus, and subscribes to
 * the resulting events in onEventAsync. Beyond that, the handler manages at most one embedded
 * WebView, error dialogs and URL opening with an in-app APK download. It also holds one deferred
 * message that is replayed when the app returns to the foreground.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MQHandler extends Handler {
    /**
     * The next two fields are non-null only while a web view is open; frameLayout acts as the flag
     * checked by openWebView and closeWebView.
     */
    private WebView webView = null;
    private FrameLayout frameLayout = null;
    /**
     * Created lazily, the first time a share falls back from IBase.
     */
    private ShareSdkHelper shareSdkHelper = null;
    /**
     * Zero means nothing is cached; any other value is a message code that MSG_FOREGROUND replays
     * once.
     */
    private int cachedWhat = 0;
    private String cachedStr = null;
    TextView memoryText = null;
    /**
     * Latest battery text from MSG_BATTERYCHANGED, shown first on the overlay; it is empty until
     * the first battery message arrives.
     */
    private String statusPrefix = "";
    /**
     * Highest value getMemoryUsedEx has returned so far; onEventAsync multiplies it by 1024 before
     * formatting it as a size in bytes.
     */
    private int peakMemory = 0;
    /**
     * True only when MQHelper.statusInfo is "1"; otherwise onEventAsync skips the overlay text.
     */
    private boolean showMemory = false;
    int releaseCount = 0;
    MQActivity activity;

    /**
     * Uses the activity that IBase already holds, so IBase must have it before this runs. The
     * no-argument super constructor binds the handler to the current thread's Looper, and the
     * views must be built on the UI thread.
     */
    public MQHandler(String info) {
        super();

        MQUtils mqUtils = IBase.getInstance().getMQUtils();
        activity = IBase.getInstance().getActivity();
        memoryText = new TextView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        memoryText.setTextSize(10);
        memoryText.setText("       ");
        memoryText.setTextColor(Color.rgb(0, 255, 0));
        memoryText.setLongClickable(true);
        // A long press on the overlay shows the package name and the app version name.
        memoryText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String strVersion = MQUtils.getAppVersionName(activity);
                mqUtils.showMessage(activity.getPackageName() + " version: " + strVersion);
                return true;
            }
        });
        activity.addContentView(memoryText, params);

        // "MemoryCheck" defaults to "1", so the check loop starts unless the config sets another
        // value.
        if (MQUtils.getConfig(activity, "MemoryCheck", "1").compareTo("1") == 0) {
            this.sendEmptyMessage(MQHelper.MSG_MEMORYCHECK);
        }

        // Status mode turns on the overlay text and shows the device id once.
        if (MQHelper.statusInfo.compareTo("1") == 0) {
            showMemory = true;
            mqUtils.showMessage("uuid: " + mqUtils.getDeviceIMEI());
        }

        // The check keeps a second construction from registering this object with EventBus again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only passes the looper on. None of the overlay, loop or EventBus setup happens, and activity
     * stays null.
     */
    public MQHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        MQUtils mqUtils = IBase.getInstance().getMQUtils();

        switch (msg.what) {
            case MQHelper.MSG_CALLBACK_LOGIN: {
                // Callback results are moved onto the GL thread so the engine receives them on its
                // own thread.
                String str = (String) msg.obj;
                activity.runOnGLThread(new LoginEndTask(this, str));
                break;
            }
            case MQHelper.MSG_CALLBACK_LOGOUT: {
                activity.runOnGLThread(new LogoutEndTask(this));
                break;
            }
            case MQHelper.MSG_CALLBACK_DESTROY: {
                activity.runOnGLThread(new DestroyTask(this));
                break;
            }
            case MQHelper.MSG_CALLBACK_RECHARGE: {
                activity.runOnGLThread(new RechargeEndTask(this));
                break;
            }
            case MQHelper.MSG_ONEXIT: {
                IBase.getInstance().onExit();
                break;
            }
            case MQHelper.MSG_RECHARGEBEGIN: {
                IBase.getInstance().rechargeBegin();
                break;
            }
            case MQHelper.MSG_RECHARGE: {
                // msg.obj is a JSON string that is parsed into a RechargeInfo before being handed
                // to IBase.
                RechargeInfo info = RechargeInfo.fromJson((String) msg.obj);
                IBase.getInstance().recharge(info);
                break;
            }
            case MQHelper.MSG_RECHARGEEND: {
                IBase.getInstance().rechargeEnd();
                break;
            }
            case MQHelper.MSG_LOGIN: {
                IBase.getInstance().login();
                break;
            }
            case MQHelper.MSG_CPINFO: {
                String str = (String) msg.obj;
                IBase.getInstance().cpInfo(str);
                break;
            }
            case MQHelper.MSG_ONENTER: {
                String enterInfo = (String) msg.obj;
                MQUtils.dumpI("onEnter: " + enterInfo);
                IBase.getInstance().onEnter(enterInfo);
                break;
            }
            case MQHelper.MSG_LOGOUT: {
                IBase.getInstance().logout();
                break;
            }
            case MQHelper.MSG_OPENWEBVIEW: {
                Bundle webviewInfo = msg.getData();
                // The Bundle carries x, y, width, height and url; a missing int key reads as 0.
                openWebView(webviewInfo.getInt("x"), webviewInfo.getInt("y"), webviewInfo.getInt("width"), webviewInfo.getInt("height"), webviewInfo.getString("url"));
                break;
            }
            case MQHelper.MSG_CLOSEWEBVIEW: {
                closeWebView(msg.arg1);
                break;
            }
            case MQHelper.MSG_REBOOT: {
                // Starts MQService with the package name in the "name" extra, then destroys the
                // native side. MQActivity.onCreate stops this service again.
                Intent serviceIntent = new Intent(activity, MQService.class);
                serviceIntent.putExtra("name", activity.getPackageName());
                activity.startService(serviceIntent);

                MQHelper.NativeDestroy();
                break;
            }
            case MQHelper.MSG_DESTROY: {
                // When IBase returns false for destroy, MQUtils does the teardown instead.
                if (!IBase.getInstance().destroy()) {
                    mqUtils.destroy(false);
                }
                break;
            }
            case MQHelper.MSG_OPENURL: {
                openUrl((String) msg.obj);
                break;
            }
            case MQHelper.MSG_CHECKUPDATE: {
                IBase.getInstance().checkUpdate();
                break;
            }
            case MQHelper.MSG_SDKMODULEOPT: {
                MQUtils.dumpI("sdk module: " + msg.obj);
                IBase.getInstance().sdkModuleOpt((String) msg.obj);
                break;
            }
            case MQHelper.MSG_BACKGROUND: {
                IBase.getInstance().background();
                break;
            }
            case MQHelper.MSG_SHARE: {
                // When IBase does not handle the share, ShareSdkHelper reports a result, and a
                // null payload becomes "{}".
                if (!IBase.getInstance().share((String) msg.obj)) {
                    if (shareSdkHelper == null) {
                        shareSdkHelper = new ShareSdkHelper();
                    }
                    shareSdkHelper.onShareResult(msg.obj == null ? "{}" : (String) msg.obj);
                }
                break;
            }
            case MQHelper.MSG_CALLBACK_SHARE: {
                String result = (String) msg.obj;
                activity.runOnGLThread(new ShareEndTask(this, result));
                break;
            }
            case MQHelper.MSG_SCALING: {
                mqUtils.handleScaling((String) msg.obj);
                break;
            }
            case MQHelper.MSG_FOREGROUND: {
                // Replays the cached message once: cachedWhat is reset before sending, and a null
                // payload goes out as "". It is queued on this handler, so it runs after the
                // current message has finished.
                if (cachedWhat != 0) {
                    MQUtils.dumpD("cache msg: " + cachedWhat);
                    MQUtils.dumpD("cache str: " + cachedStr);
                    Message cached = new Message();
                    cached.what = cachedWhat;
                    cached.obj = cachedStr == null ? "" : cachedStr;
                    cachedWhat = 0;
                    sendMessage(cached);
                }
                IBase.getInstance().foreground();
                break;
            }
            case MQHelper.MSG_SENDERROR: {
                showErrorDialog((String) msg.obj);
                break;
            }
            case MQHelper.MSG_MEMORYCHECK: {
                // Posts Integer 0 so EventBus calls onEventAsync, then reschedules itself every
                // 1000 ms. Once started, nothing here stops the loop.
                EventBus.getDefault().post(0);
                this.sendEmptyMessageDelayed(MQHelper.MSG_MEMORYCHECK, 1000);
                break;
            }
            case MQHelper.MSG_BATTERYCHANGED: {
                // A null payload keeps the previous prefix.
                if (msg.obj != null) {
                    statusPrefix = (String) msg.obj;
                }
                break;
            }
            case MQHelper.MSG_HIDESYSTEMUI: {
                MQUtils.hideSystemUI(IBase.getInstance().getActivity());
                break;
            }
            case MQHelper.MSG_STEPINFO: {
                MQUtils.postStepInfo(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            }
            default: {
                // Codes without a case are only logged as errors.
                MQUtils.dumpE("unhandle msg: " + msg.what);
                break;
            }
        }
    }

    /**
     * Holds a single deferred message: a second call before the app returns to the foreground
     * overwrites the first one.
     */
    public void setCacheData(int what, String data) {
        cachedWhat = what;
        cachedStr = data;
        IBase.getInstance().getMQUtils().loadAuto(20);
    }

    /**
     * With no web view open it changes no views, but focus still returns to the GL view so key
     * input goes back to the game.
     */
    public void closeWebView(int handle) {
        if (frameLayout != null) {
            // The web view is removed from its frame and the frame from its parent before the view
            // is destroyed. Clearing frameLayout then lets openWebView open a new one.
            frameLayout.removeView(webView);
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            webView.destroy();
            frameLayout = null;
        }
        IBase.getInstance().getActivity().mGLSurfaceView.requestFocus();
    }

    /**
     * Only one web view can exist; calls made while one is open are ignored. Position is in pixels
     * from the top-left corner: x=100, y=50, width=300, height=200 places a 300x200 view 100 from
     * the left and 50 from the top.
     */
    public void openWebView(int x, int y, int width, int height, String url) {
        if (frameLayout == null) {
            MQUtils.dumpI("url: " + url);
            Activity currentActivity = IBase.getInstance().getActivity();
            frameLayout = new FrameLayout(currentActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            webView = new WebView(currentActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.loadUrl(url);
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClientImpl(currentActivity));
            webView.setOnKeyListener(new KeyBlockListener(this));
            frameLayout.addView(webView);
            currentActivity.addContentView(frameLayout, layoutParams);
        }
    }

    private void showErrorDialog(String message) {
        // The dialog cannot be dismissed with the back key; only its single button closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("内部错误").setMessage(message).setCancelable(false).setPositiveButton("忽略", new NoOpDialogListener(this)).create();
        alertDialog.show();
        // The full-size layout is applied after show(), when the dialog window is already in use.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Takes one of three paths. A null url only shows a message. An "apk:" url is downloaded in
     * the app if memory is not low and the "apk" storage directory exists. Every other url,
     * including an "apk:" one that fails those checks, opens through the system with the prefix
     * removed.
     */
    public void openUrl(String url) {
        MQUtils mqUtils = IBase.getInstance().getMQUtils();
        final String pathStr = MQUtils.getExtStorage("apk");
        if (url == null) {
            mqUtils.showMessage("url 地址错误");
        } else if (!mqUtils.isLowMemory() && (new File(pathStr).exists()) && url.startsWith("apk:", 0)) {
            mqUtils.loadBegin("下载初始化...");
            // The first four characters are "apk:", so "apk:X" downloads X.
            String apkUrl = url.substring(4);
            MQUtils.dumpI("apk url: " + apkUrl);

            final AsyncHttpClient client = new AsyncHttpClient();
            // The progress dialog cannot be dismissed except through its cancel button. That
            // button gets both the client and the dialog so it can end the requests and the dialog
            // together.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "取消",
                    new CancelRequestsClickListener(this, client, progressDialog));
            client.setTimeout(30000);
            // The download always goes to download.apk in the same directory, and any older copy
            // is deleted first.
            final File apkFile = new File(pathStr + "/download.apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
            client.get(activity, apkUrl, new ApkDownloadHandler(this, apkFile, mqUtils, progressDialog));
        } else {
            // Drops the "apk:" prefix so the system gets a plain URL when the in-app download
            // conditions fail.
            if (url.startsWith("apk:", 0)) {
                url = url.substring(4);
            }
            MQUtils.dumpI("openUrl: " + url);
            // Failures such as no activity being able to handle the URI are only printed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus calls this on a background thread for each Integer posted by the memory-check loop.
     * Engine work therefore goes to the GL thread, and the overlay text goes to the UI thread,
     * because views must only be changed there.
     */
    public void onEventAsync(Integer event) {
        MQUtils mqUtils = IBase.getInstance().getMQUtils();
        if (MQHelper.JniIsLowMemory()) {
            activity.runOnGLThread(new LowMemoryReleaseTask(this));
        }

        // show memory status
        if (showMemory) {
            // Builds one line: battery prefix, total, threshold, available and used memory,
            // release count, then the peak.
            StringBuffer sbTextInfo = new StringBuffer();
            sbTextInfo.append(statusPrefix).append(" ");
            sbTextInfo.append("总内存: ").append(mqUtils.getMemoryTotal()).append(" ");
            sbTextInfo.append("警戒值: ").append(mqUtils.getMemoryLowValue()).append(" ");
            sbTextInfo.append("剩余量: ").append(mqUtils.getMemoryAvail()).append(" ");
            sbTextInfo.append("游戏使用量: ").append(mqUtils.getMemoryUsed()).append(" ");
            sbTextInfo.append("释放次数: ").append(releaseCount).append(" ");

            sbTextInfo.append(" ");
            int memoryUsed = mqUtils.getMemoryUsedEx();
            // Keeps the running peak, so the shown maximum never decreases while this handler
            // lives.
            if (memoryUsed > peakMemory) {
                peakMemory = memoryUsed;
            }
            // The peak is taken as kilobytes, so 51200 becomes 52428800 bytes before it is
            // formatted.
            sbTextInfo.append("最大量: ").append(Formatter.formatFileSize(activity.getApplicationContext(), peakMemory * 1024));

            activity.runOnUiThread(new SetTextTask(this, sbTextInfo.toString()));
        }
    }
}
