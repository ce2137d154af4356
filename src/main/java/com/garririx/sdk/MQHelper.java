/*
 * Bridges native game code and the Android layer. The constructor gathers device, package and
 * storage details into one pipe-separated key=value string for the native side and creates the
 * shared static handler. Most static Jni* methods, which native code calls, turn a request into a
 * message on that handler so it is processed on the handler's thread; a few act directly instead.
 * Instance methods such as shareEnd and loginEnd pass results back through the same handler.
 */
package com.garririx.sdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQHelper {

    /**
     * Request codes posted to the handler; depending on the sender below, arg1, arg2, obj or a
     * Bundle carry the parameters.
     */
    public static final int MSG_ONENTER = 1;
    public static final int MSG_ONEXIT = 2;
    public static final int MSG_CPINFO = 3;
    public static final int MSG_CHECKUPDATE = 6;
    public static final int MSG_SDKMODULEOPT = 7;
    public static final int MSG_LOGIN = 8;
    public static final int MSG_LOGOUT = 9;
    public static final int MSG_DESTROY = 10;
    public static final int MSG_RECHARGEBEGIN = 11;
    public static final int MSG_RECHARGE = 12;
    public static final int MSG_RECHARGEEND = 13;
    public static final int MSG_OPENURL = 15;
    public static final int MSG_OPENWEBVIEW = 16;
    public static final int MSG_BACKGROUND = 17;
    public static final int MSG_FOREGROUND = 18;
    public static final int MSG_SHARE = 19;
    public static final int MSG_SCALING = 20;
    public static final int MSG_REBOOT = 21;
    public static final int MSG_CLOSEWEBVIEW = 22;
    public static final int MSG_SENDERROR = 23;
    public static final int MSG_MEMORYCHECK = 24;
    public static final int MSG_HIDESYSTEMUI = 25;
    public static final int MSG_STEPINFO = 26;

    /**
     * Codes in the 100 range are used by the result methods below (shareEnd, loginEnd, logoutEnd,
     * rechargeEnd, destroy) to pass outcomes through the handler.
     */
    public static final int MSG_CALLBACK_LOGIN = 100;
    public static final int MSG_CALLBACK_LOGOUT = 101;
    public static final int MSG_CALLBACK_SHARE = 102;
    public static final int MSG_CALLBACK_RECHARGE = 103;
    public static final int MSG_CALLBACK_DESTROY = 104;
    public static final int MSG_BATTERYCHANGED = 200;
    public static final int MSG_MEMORYINFO = 201;

    /**
     * Shared by every static entry point that posts a message. It stays null until an MQHelper is
     * constructed, so that construction must come first.
     */
    static MQHandler handler;

    public static String statusInfo = "0";
    public static String testServer = "0";
    public static String debugModel = "0";
    public static String logInfo    = "0";

    private MQActivity activity;
    private MQUtils utils;

    public String partnerId;

    /**
     * Requires IBase to already hold the activity and utils, since both are read before anything
     * else.
     */
    public MQHelper(String platId) {
        activity = IBase.getInstance().getActivity();
        utils    = IBase.getInstance().getMQUtils();
        handler  = new MQHandler(platId);

        StringBuffer builder   = new StringBuffer();
        HashMap<String, Object> c2d = new HashMap<String, Object>();
        partnerId = utils.getManifestXmlMetaData("PartnerID");
        c2d.put("Product"           , Build.MANUFACTURER);
        c2d.put("Model"             , Build.MODEL);
        c2d.put("OSType"            , Build.DEVICE);
        c2d.put("OSVersion"         , Build.VERSION.RELEASE);
        c2d.put("DeviceMAC"         , utils.getDeviceMAC());
        c2d.put("DeviceUUID"        , utils.getDeviceIMEI());
        c2d.put("PartnerID"         , partnerId);
        c2d.put("PackageName"       , utils.getPackageName());
        c2d.put("DeviceIMEI"        , utils.getDeviceIMEI());
        c2d.put("AssetsVersion"     , utils.getConfigVersion());
        c2d.put("ClientVersion"     , utils.getPackageInfo().versionName);
        c2d.put("MQPath"            , MQUtils.getExtStorage(""));
        c2d.put("MQLog"             , MQUtils.getMQLogPath());
        c2d.put("ObbPatch="         , ObbPathHelper.getInstance(activity).getPatchPath());
        c2d.put("ObbMain="          , ObbPathHelper.getInstance(activity).getMainPath());
        c2d.put("PackageCode"       , activity.getPackageCodePath());
        c2d.put("PackageResource"   , activity.getPackageResourcePath());

        // Any reading containing GB is capped to 1000. An MB reading is reduced to its number,
        // e.g. "512 MB" becomes "512MB" and then "512". Anything else becomes 0.
        String memStr = utils.getMemoryAvail();
        if (memStr.indexOf(   "GB") != -1)  c2d.put( "MemoryAvail",    "1000");
        else if (memStr.indexOf( "MB") != -1)  c2d.put( "MemoryAvail",    memStr.replace(" ", "").replace("MB", "").trim());
        else        c2d.put( "MemoryAvail",    "0");

        // HashMap iteration order is unspecified, so the order of the key=value pairs in the
        // joined string is not fixed.
        for (String key: c2d.keySet()) {
            if (builder.length() > 0) builder.append("|");
            // A null value is written as the text "null".
            builder.append(key + "=" + c2d.get(key));
        }
        // The network info string is appended after all the pairs as one more '|'-separated
        // segment.
        NativeSetConfigItems(builder.toString() + "|" + utils.getNetWorkInfo());

        // Only a partner ID equal to 1001 sets the extended ID here, at construction time.
        if (partnerId.compareTo("1001") == 0) {
            setPartnerIDEx(partnerId);
        }
    }

    /**
     * Each '&' in serverInfo becomes '|', e.g. "a&b" becomes "a|b". The two flags travel as 1 or 0
     * in arg1 and arg2, and the string travels in obj.
     */
    public static void JniOnEnter(final String serverInfo, boolean isStepIn, boolean isEnterServer){
        String newServer = serverInfo.replace('&', '|');
        handler.sendMessage(handler.obtainMessage(MSG_ONENTER, isStepIn?1:0, isEnterServer?1:0, newServer));
    }

    public static void JniOnExit(){
        handler.sendEmptyMessage(MSG_ONEXIT);
    }

    public static void JniLogin(){
        handler.sendEmptyMessage(MSG_LOGIN);
    }

    public static void JniLogout(){
        handler.sendEmptyMessage(MSG_LOGOUT);
    }

    public static void JniRechargeBegin(){
        handler.sendEmptyMessage(MSG_RECHARGEBEGIN);
    }

    public static void JniRecharge(String jsonInfo){
        handler.sendMessage(handler.obtainMessage(MSG_RECHARGE, jsonInfo));
    }

    public static void JniRecharegeEnd(){
        handler.sendEmptyMessage(MSG_RECHARGEEND);
    }

    public static void JniReboot() {
        handler.sendEmptyMessage(MSG_REBOOT);
    }

    public static void JniDestroy(){
        handler.sendEmptyMessage(MSG_DESTROY);
    }

    public static void JniCheckUpdate(){
        handler.sendEmptyMessage(MSG_CHECKUPDATE);
    }

    public static void JniBackground(){
        handler.sendEmptyMessage(MSG_BACKGROUND);
    }

    public static void JniForeground(){
        handler.sendEmptyMessage(MSG_FOREGROUND);
    }

    public static void JniSdkModuleOpt(String json){
        handler.sendMessage(handler.obtainMessage(MSG_SDKMODULEOPT, json));
    }

    /**
     * step goes in arg1, tm in arg2 and extra in obj.
     */
    public static void JniStepInfo(int step, int tm, String extra) {
        handler.sendMessage(handler.obtainMessage(MSG_STEPINFO, step, tm, extra));
    }

    /**
     * Bypasses the handler: it records memory info and then terminates the process at once, on the
     * calling thread.
     */
    public static void JniCrash(String content) {
        IBase.getInstance().getMQUtils().crashMemoryInfo();
        Cocos2dxHelper.terminateProcess();
    }

    public static void JniOpenUrl(String url) {
        handler.sendMessage(handler.obtainMessage(MSG_OPENURL, url));
    }

    public static void JniShare(String content) {
        handler.sendMessage(handler.obtainMessage(MSG_SHARE, content));
    }

    @SuppressLint("NewApi")
    public static void JniCopyWords(String content) {
        MQActivity activity = IBase.getInstance().getActivity();
        // Clipboard copy needs API 11 or higher, so on older systems the call does nothing; on
        // newer ones the copy is posted to the UI thread.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.runOnUiThread( new ClipboardCopyTask(activity, content) );
        }
    }

    public static void JniCpInfo(String json){
        handler.sendMessage(handler.obtainMessage(MSG_CPINFO, json));
    }

    public static void JniScaling(String params){
        handler.sendMessage(handler.obtainMessage(MSG_SCALING, params));
    }

    /**
     * Posts the error report immediately through MQUtils, unlike JniSendError, which goes through
     * the handler.
     */
    public static void JniSendErrorEx(String detail){
        MQUtils.postError(IBase.getInstance().getActivity(), detail);
    }

    public static void JniSendError(String json){
        handler.sendMessage(handler.obtainMessage(MSG_SENDERROR, json));
    }


    public static void sendMessage(int type, Object data) {
        handler.sendMessage(handler.obtainMessage(type, data));
    }

    /**
     * delay is in milliseconds, as Handler.sendMessageDelayed expects.
     */
    public static void sendMessageDelayed(int type, Object data, long delay) {
        handler.sendMessageDelayed(handler.obtainMessage(type, data), delay);
    }

    /**
     * The bounds and URL go into the message's Bundle under the keys x, y, width, height and url,
     * not into arg1, arg2 or obj.
     */
    public static void JniOpenWebView(int x, int y, int width, int height, String url) {
        Message msg = handler.obtainMessage(MSG_OPENWEBVIEW);
        Bundle params = new Bundle();
        params.putInt("x", x);
        params.putInt("y", y);
        params.putInt("width", width);
        params.putInt("height", height);
        params.putString("url", url);
        msg.setData(params);
        handler.sendMessage(msg);
    }

    /**
     * Runs the close directly on the UI thread instead of going through the handler.
     */
    public static void JniCloseWebView(int handle) {
        MQActivity activity = IBase.getInstance().getActivity();
        activity.runOnUiThread( new CloseWebViewTask( handle ));
    }

    public static long JniGetFreeMemory() {
        return 0;
    }

    /**
     * Delegates to MQUtils on the calling thread.
     */
    public static boolean JniIsLowMemory() {
        return IBase.getInstance().getMQUtils().isLowMemory();
    }

    /**
     * Builds {"result":"success" or "error","message":""} and posts it as the share callback
     * message.
     */
    public void shareEnd(boolean result) {
        JSONObject object = new JSONObject();
        try {
            object.put( "result",   result ? "success" : "error");
            object.put( "message",  "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendMessage(handler.obtainMessage(MSG_CALLBACK_SHARE, object.toString()));
    }

    /**
     * Converts the login object to JSON through MQUtils and stores it with the handler under the
     * login callback code, rather than sending a message.
     */
    public void loginEnd(Object data) {
        String jsonString = this.utils.classToJson(data).toString();
        MQUtils.dumpD( "login: " + jsonString );
        handler.setCacheData(MSG_CALLBACK_LOGIN, jsonString);
    }

    public void logoutEnd() {
        handler.sendEmptyMessage(MSG_CALLBACK_LOGOUT);
    }

    /**
     * Stores success or error under the recharge callback code.
     */
    public void rechargeEnd(boolean result) {
        handler.setCacheData(MSG_CALLBACK_RECHARGE, result ? "success" : "error");
    }

    public void destroy() {
        handler.setCacheData(MSG_CALLBACK_DESTROY, "");
    }

    /**
     * An empty or null argument falls back to the trimmed partnerId. The result is kept in
     * MQUtils.partnerId and sent to native code as PartnerIDEx=<id>.
     */
    public void setPartnerIDEx(String partnerIdEx) {
        if (TextUtils.isEmpty(partnerIdEx)) {
            partnerIdEx = partnerId.trim();
        }
        MQUtils.partnerId = partnerIdEx;

        NativeSetConfigItemsEx("PartnerIDEx=" + partnerIdEx);
    }

    /**
     * These are implemented in the native library; Java only declares them.
     */
    public static native void NativeLoginEnd(String data);
    public static native void NativeLogoutEnd(String data);
    public static native void NativeRechargeEnd(String jsonFormatData);
    public static native void NativeDestroy();
    public static native void NativeShareEnd(String jsonFormatData);
    public static native String NativeGetConfigItem(String key);
    public static native void NativeSetConfigItems(String content);
    public static native void NativeSetConfigItemsEx(String content);
    public static native void NativeOnLowMemory();
}
