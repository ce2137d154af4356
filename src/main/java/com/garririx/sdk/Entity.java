/*
 * Adapts the IBase hooks to the HTGameProxy API. Activity lifecycle calls pass straight through,
 * and login, account switch, payment, exit and game events become proxy calls. The proxy reports
 * results back through ProxyListener as integer operation codes. mOptLogin ties these together:
 * login() and a code 20 callback set it, and consuming a code 10 result clears it, so a code 10
 * arriving with no pending login is ignored. onCreate is the only place mListener is handed to
 * HTGameProxy.init.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTBaseEntity;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity extends IBase {
    /**
     * Created with the Entity and registered with the proxy in onCreate.
     */
    private HTProxyListener mListener = new ProxyListener();
    /**
     * True while a login result is awaited; volatile so writes from login() and from the callback
     * are seen across threads.
     */
    private volatile boolean mOptLogin = false;

    class ProxyListener implements HTProxyListener {
        ProxyListener() {
        }

        public void onCallBack(int optCode, HTBaseEntity obj) {
            switch (optCode) {
                case 10:
                    // A code 10 result is used only when a login is pending; otherwise both the
                    // result and the loading indicator are left untouched.
                    if (Entity.this.mOptLogin) {
                        Entity.this.mOptLogin = false;
                        // Dismisses the indicator started by loadAuto in login().
                        Entity.this.loadEnd();
                        // Assumes the code 10 payload is an HTUser; any other type throws
                        // ClassCastException here.
                        HTUser user = (HTUser) obj;
                        LoginInfo info = new LoginInfo();
                        info.custom = user.custom;
                        info.platformId = user.platformId;
                        info.platformUserId = user.platformUserId;
                        info.token = user.token;
                        info.uid = user.userId;
                        Entity.this.mHelper.setPartnerIDEx(info.platformId);
                        Entity.this.mHelper.loginEnd(info);
                        return;
                    }
                    return;
                case 11:
                    // Code 11 only dismisses the indicator and leaves mOptLogin set, so a later
                    // code 10 is still accepted.
                    Entity.this.loadEnd();
                    return;
                case 20:
                    // Re-arms the flag so the next code 10 after a logout or switch counts as a
                    // fresh login.
                    Entity.this.mOptLogin = true;
                    Entity.this.mHelper.logoutEnd();
                    return;
                // Codes 40 and 41 both tear down through MQUtils.destroy and differ only in the
                // flag passed.
                case 40:
                    IBase.getInstance().getMQUtils().destroy(true);
                    return;
                case 41:
                    IBase.getInstance().getMQUtils().destroy(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Carries the HTUser fields to mHelper.loginEnd; uid is taken from userId.
     */
    private class LoginInfo {
        public String custom;
        public String platformId;
        public String platformUserId;
        public String token;
        public String uid;

        private LoginInfo() {
        }
    }

    protected Entity() {
    }

    public void onEnter(String sdkCfg) {
        MQUtils.dumpD("onEnter ...");
    }

    public void onExit() {
        MQUtils.dumpD("onExit ...");
        HTGameProxy.onConfirmExit();
    }

    public void login() {
        // Set before doLogin so that a callback delivered during that call is already accepted.
        this.mOptLogin = true;
        // Shows the loading indicator with a duration of 2000 before the login UI opens.
        loadAuto(2000);
        HTGameProxy.doLogin();
    }

    public void recharge(RechargeInfo info) {
        // Extra role data, serialized as the last HTPayInfo argument.
        JSONObject cpJson = new JSONObject();
        try {
            cpJson.put("user_balance", info.curNum);
            cpJson.put("vip_level", info.vipLevel);
            cpJson.put("role_level", info.playerLevel);
            cpJson.put("user_party", "");
            cpJson.put("is_pay_month", info.monthCard ? "1" : "0");
            cpJson.put("coin_image_name", "gold.png");
            String productName = info.productName;
            // Month-card names get the price prepared in front, e.g. price 30 gives "30" plus a
            // fixed unit string plus the product name.
            if (info.monthCard) {
                productName = String.valueOf(info.price) + "元" + info.productName;
            }
            // The addition happens before string conversion, so buyNum 60 and presentNum 6 yield
            // "66" followed by the name.
            HTGameProxy.doPay(new HTPayInfo(info.price, 10, 1, 1, productName, info.productId, String.valueOf(info.serverId), productName, null, String.valueOf(info.buyNum + info.presentNum) + productName, info.orderId, cpJson.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        // Only starts an account switch; logoutEnd runs later from the code 20 callback.
        HTGameProxy.doSwitchAccount();
    }

    public boolean destroy() {
        // Reports true as soon as doExit is requested.
        HTGameProxy.doExit();
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Logging and debug output are switched off after init, then the proxy gets the activity's
        // onCreate.
        HTGameProxy.init(getActivity(), new HTGameInfo("精灵进化", "pkq", HTGameInfo.HTDirection.Landscape), this.mListener);
        HTGameProxy.setLogEnable(false);
        HTGameProxy.setDebugEnable(false);
        HTGameProxy.onCreate(getActivity());
    }

    public void onPause() {
        HTGameProxy.onPause();
    }

    public void onResume() {
        HTGameProxy.onResume();
    }

    public void onStart() {
        HTGameProxy.onStart();
    }

    public void onStop() {
        HTGameProxy.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        HTGameProxy.onDestroy();
    }

    public void onRestart() {
        HTGameProxy.onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HTGameProxy.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        HTGameProxy.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        HTGameProxy.onWindowFocusChanged(hasFocus);
    }

    public void onNewIntent(Intent intent) {
        HTGameProxy.onNewIntent(intent);
    }

    /**
     * Dispatches on the "Type" value, ignoring case; unknown types do nothing, and a missing key
     * raises JSONException, which is caught so the event is dropped.
     */
    public void cpInfo(String jsonValue) {
        try {
            JSONObject json = new JSONObject(jsonValue);
            String key = json.getString("Type");
            if (key.equalsIgnoreCase("EnterGame")) {
                Map<String, String> map = new HashMap<String, String>();
                // All six keys must be present, otherwise onEnterGame is not called.
                map.put("cp_server_id", json.getString("ServerID"));
                map.put("cp_server_name", json.getString("ServerName"));
                map.put("role_id", json.getString("PlayerID"));
                map.put("role_name", json.getString("PlayerName"));
                map.put("role_level", json.getString("PlayerLevel"));
                map.put("is_new_role", json.getString("IsNewPlayer"));
                HTGameProxy.onEnterGame(map);
            } else if (key.equalsIgnoreCase("LevelChanged")) {
                // A non-numeric "Level" raises NumberFormatException, which the JSONException
                // handler does not catch.
                HTGameProxy.onGameLevelChanged(Integer.valueOf(json.getString("Level")));
            } else if (key.equalsIgnoreCase("UserNameChanged")) {
                // The flag is true only for "1", in any case; any other value gives false.
                HTGameProxy.onPlayerRoleNameChanged(json.getString("IsCreate").equalsIgnoreCase("1"), json.getString("Name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
