/*
 * Base SDK adapter whose hooks mostly do nothing, meant to be overridden. getInstance builds one
 * shared instance by reflection, preferring the Entity subclass and falling back to plain IBase
 * only when that class cannot be found. mUtils and mHelper start null and are created by init, so
 * init must run before logout or any load method.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IBase {
    public static final String MODULE_ACCOUNTCENTER = "AccountCenter";
    public static final String MODULE_GAMEFORUM = "GameForum";
    public static final String MODULE_USERCENTER = "UserCenter";
    public static final String MODULE_USERFEEDBACK = "UserFeedback";
    public final int SDK_BBS;
    public final int SDK_FEEDBACK;
    public final int SDK_USERCENTER;
    private MQActivity mActivity;
    public MQHelper mHelper;
    public MQUtils mUtils;

    /**
     * The SDK_* codes are per-instance constants fixed here.
     */
    public IBase() {
        this.SDK_FEEDBACK = 101;
        this.SDK_USERCENTER = 102;
        this.SDK_BBS = 103;
        this.mHelper = null;
        this.mUtils = null;
    }

    /**
     * Lazily creates the singleton without locking; if Entity exists but cannot be instantiated,
     * mBase stays null, null is returned and the next call tries again.
     */
    public static IBase getInstance() {
        if (mBase == null) {
            try {
                Class<?> derive = Class.forName("com.garririx.sdk.Entity");
                try {
                    mBase = (IBase) derive.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Only a missing Entity class leads to the plain base instance.
                mBase = new IBase();
            }
        }
        return mBase;
    }

    /**
     * Each call replaces the activity and creates a new MQUtils and MQHelper, dropping any earlier
     * ones.
     */
    public void init(MQActivity activity) {
        this.mActivity = activity;
        this.mUtils = new MQUtils();
        this.mHelper = new MQHelper("");
    }

    public MQUtils getMQUtils() {
        return this.mUtils;
    }

    public MQHelper getMQHelper() {
        return this.mHelper;
    }

    public MQActivity getActivity() {
        return this.mActivity;
    }

    public void onEnter(String sdkCfg) {
    }

    public void onExit() {
    }

    public void login() {
    }

    public void logout() {
        // Base behaviour finishes logout immediately; Entity overrides this to wait for the proxy
        // callback.
        this.mHelper.logoutEnd();
    }

    public void rechargeBegin() {
    }

    public void recharge(RechargeInfo info) {
    }

    public void rechargeEnd() {
    }

    public boolean destroy() {
        return false;
    }

    public void sdkModuleOpt(String module) {
        // Calls on a non-singleton instance are forwarded to the singleton; on the singleton
        // itself this does nothing unless overridden.
        IBase base = getInstance();
        // Delegating to ourselves would recurse forever
        if (base != this) {
            base.sdkModuleOpt(module);
        }
    }

    public boolean share(String shareInfo) {
        return false;
    }

    public void cpInfo(String jsonValue) {
    }

    public void checkUpdate() {
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void background() {
    }

    public void foreground() {
    }

    /**
     * Each load method only forwards to mUtils and throws NullPointerException before init.
     */
    public void loadBegin(String msg) {
        this.mUtils.loadBegin(msg);
    }

    public void loadEnd() {
        this.mUtils.loadEnd();
    }

    public void loadAuto(long millisInFuture) {
        this.mUtils.loadAuto(millisInFuture);
    }

    public void loadAutoEx(long millisInFuture, String msg) {
        this.mUtils.loadAutoEx(millisInFuture, msg);
    }

    /**
     * Starts null and is filled on the first successful getInstance call.
     */
    private static IBase mBase = null;
}
