/*
 * Static entry point for the game. init stores the activity, game info and listener in the shared
 * HTDataCenter and creates the HTChannel, and every later call forwards to that channel. The
 * lifecycle methods are called from the matching callbacks of the game's activity. onCreate must
 * come first among them, because the base onCreate loads the settings that the server requests
 * read. Any call other than the log and debug switches throws NullPointerException before init,
 * since mChannel is still null then. Results come back through the listener given to init.
 */
package com.zaltevel.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zaltevel.channel.HTBaseChannel;
import com.zaltevel.channel.HTChannel;
import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTLog;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;

import java.util.Map;

/**
 * The game's entry to the channel SDK. Call init first; every other call goes to the channel.
 */
public class HTGameProxy {

    /**
     * Set only by init; a second init replaces the channel with a new one that has no user or
     * role.
     */
    private static HTBaseChannel mChannel;

    /**
     * Keeps the activity, game info and listener, and creates the channel.
     */
    public static void init(Activity activity, HTGameInfo gameInfo, HTProxyListener listener) {
        HTDataCenter dataCenter = HTDataCenter.getInstance();
        dataCenter.mActivity = activity;
        dataCenter.mGameInfo = gameInfo;
        dataCenter.mListener = listener;
        mChannel = new HTChannel();
    }

    public static void setLogEnable(boolean enable) {
        HTLog.setLogEnable(enable);
    }

    public static void setDebugEnable(boolean enable) {
        HTConsts.HTSDK_DEBUG = enable;
    }

    public static void onCreate(Activity activity) {
        mChannel.onCreate(activity);
    }

    public static void onStart() {
        mChannel.onStart();
    }

    public static void onResume() {
        mChannel.onResume();
    }

    public static void onPause() {
        mChannel.onPause();
    }

    public static void onStop() {
        mChannel.onStop();
    }

    public static void onRestart() {
        mChannel.onRestart();
    }

    public static void onDestroy() {
        mChannel.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        mChannel.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChannel.onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        mChannel.onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        mChannel.onWindowFocusChanged(hasFocus);
    }

    public static void doLogin() {
        // No custom parameters are passed, so the channel receives null.
        mChannel.doLogin(null);
    }

    /**
     * Logs out; the channel then opens its login again.
     */
    public static void doSwitchAccount() {
        mChannel.doLogout(null);
    }

    public static void doPay(HTPayInfo payInfo) {
        mChannel.doPay(payInfo);
    }

    public static void doExit() {
        mChannel.doExit();
    }

    public static void onConfirmExit() {
        mChannel.onConfirmExit();
    }

    /**
     * Keys: cp_server_id, cp_server_name, role_id, role_name, role_level (a number).
     */
    public static void onEnterGame(Map<String, String> customParsMap) {
        // role_level must parse as an int, or the base channel's onEnterGame throws
        // NumberFormatException.
        mChannel.onEnterGame(customParsMap);
    }

    public static void onGameLevelChanged(int newLevel) {
        mChannel.onGameLevelChanged(newLevel);
    }

    public static void onPlayerRoleNameChanged(boolean isCreate, String name) {
        mChannel.onPlayerRoleNameChanged(isCreate, name);
    }
}
