/*
 * Base class that each channel extends. It holds the SDK settings, the verified user, the current
 * server and role, and the pay in progress, and it turns channel events into result codes for the
 * game's listener. onCreate reads htsdk_config.json from the assets into mSDKInfo and also
 * publishes it in HTDataCenter. doLoginCompleted later uses its serverUrl to verify a login with
 * the HT server. The lifecycle and action hooks do nothing here apart from onCreate and the
 * methods that record the pay, server and role. Subclasses report through the doXxxCompleted and
 * doXxxFailed methods. report reads the listener from HTDataCenter, so HTGameProxy.init must have
 * run first.
 */
package com.zaltevel.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTBaseEntity;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;
import com.zaltevel.request.HTRequest;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a channel: keeps the settings, the user, the role and the pay in hand, and reports
 * results to the game's HTProxyListener (codes in HTProxyListener).
 */
public abstract class HTBaseChannel {

    public Context mContext;
    /**
     * Null until onCreate succeeds; if the asset is missing or is not valid JSON, it stays null
     * and the failure is only logged.
     */
    public HTDataCenter.HTSDKInfo mSDKInfo;
    public HTPayInfo mPayInfo;
    public HTUser mUser;
    public String mServerId;
    public String mServerName;
    public String mRoleId;
    public String mRoleName;
    public int mRoleLevel;
    public String mCustomOrderNumber;
    public String mCustomServerId;
    public JSONObject mCustomOrderData;

    public abstract String getChannelKey();

    public abstract String getChannelSDKVersion();

    protected abstract void doCreateFunctionMenu(boolean isShow);

    /**
     * Keeps the context and reads the settings from the asset htsdk_config.json.
     */
    public void onCreate(Context context) {
        mContext = context;
        try {
            InputStream in = context.getAssets().open("htsdk_config.json");
            // The "\\A" delimiter makes Scanner return the whole stream as one token, the full
            // file text; an empty file makes next() throw, and the catch below handles that.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // Keys missing from the file become "" through HTJSONHelper instead of failing.
            mSDKInfo = new HTDataCenter.HTSDKInfo();
            mSDKInfo.appId = HTJSONHelper.getString(json, "appId");
            mSDKInfo.extendKey = HTJSONHelper.getString(json, "extendKey");
            mSDKInfo.serverUrl = HTJSONHelper.getString(json, "serverUrl");
            HTDataCenter.getInstance().mSDKInfo = mSDKInfo;
        } catch (Exception e) {
            HTLog.e("读取htsdk_config.json异常，" + e);
        }
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void doLogin(Map<String, String> customParsMap) {
    }

    public void doLogout(Map<String, String> customParsMap) {
    }

    public void doPay(HTPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    /**
     * Keys as the game sends them: cp_server_id, cp_server_name, role_id, role_name, role_level.
     */
    public void onEnterGame(Map<String, String> customParsMap) {
        mServerId = customParsMap.get("cp_server_id");
        mServerName = customParsMap.get("cp_server_name");
        mRoleId = customParsMap.get("role_id");
        mRoleName = customParsMap.get("role_name");
        // Throws NumberFormatException when role_level is absent or not an integer; by then the
        // other four fields are already set.
        mRoleLevel = Integer.parseInt(customParsMap.get("role_level"));
    }

    public void onGameLevelChanged(int newLevel) {
        mRoleLevel = newLevel;
    }

    public void onPlayerRoleNameChanged(boolean isCreate, String name) {
        mRoleName = name;
    }

    public void doExit() {
    }

    public void onConfirmExit() {
    }

    public void doRunnableOnMainLooper(Runnable runnable) {
        // Posts to the main thread's queue, so the runnable runs later even when this is called
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void report(int optCode, HTBaseEntity obj) {
        // Needs mListener set by HTGameProxy.init, or this throws NullPointerException.
        HTDataCenter.getInstance().mListener.onCallBack(optCode, obj);
    }

    /**
     * The channel login is done: the HT server ("<serverUrl>/user/verify") verifies verifyMap
     * and answers the user, kept as mUser and reported with 10; a refusal or failure is reported
     * with 11. customParsMap is not used by this channel.
     */
    public void doLoginCompleted(Map<String, String> verifyMap, Map<String, String> customParsMap,
            boolean showProgressDialog) {
        HTRequest request = new HTRequest();
        request.setShowProgressDialog(showProgressDialog);
        // HTRequest adds appId to verifyMap by default and shows the progress dialog only if
        // showProgressDialog is true.
        request.postWithURL(mSDKInfo.serverUrl + "/user/verify", verifyMap, new HTRequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int errno = HTJSONHelper.getInt(json, "errno");
                    // A missing errno also reads as 0 and counts as success. For example,
                    // {"errno":5,"errmsg":"x"} is reported with code 11 as HTError("5","x").
                    if (0 != errno) {
                        doLoginFailed(new HTError("" + errno, HTJSONHelper.getString(json, "errmsg")));
                        return;
                    }
                    // A missing "data" object throws JSONException, which the catch reports as a
                    // failed login.
                    JSONObject data = json.getJSONObject("data");
                    HTUser user = new HTUser();
                    user.userId = HTJSONHelper.getString(data, "userId");
                    user.token = HTJSONHelper.getString(data, "token");
                    user.platformId = HTJSONHelper.getString(data, "platformId");
                    user.platformUserId = HTJSONHelper.getString(data, "platformUserId");
                    user.custom = HTJSONHelper.getString(data, "custom");
                    // mUser is stored before the report, so the listener can already read it while
                    // handling code 10.
                    mUser = user;
                    report(10, user);
                } catch (JSONException e) {
                    doLoginFailed(HTError.getCustomError(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                doLoginFailed(HTError.getCustomError(error.getMessage()));
            }
        });
    }

    public void doLoginFailed(HTError error) {
        report(11, error);
    }

    public void doLogoutCompleted(Map<String, String> customParsMap) {
        // The user is cleared before the listener hears code 20.
        mUser = null;
        report(20, null);
    }

    public void doPayCompleted(HTPayResult payResult) {
        report(30, payResult);
    }

    public void doPayFailed(HTError error) {
        report(31, error);
    }

    /**
     * The channel's exit screen confirmed the exit.
     */
    public void doThirdPartyExit() {
        report(40, null);
    }
}
