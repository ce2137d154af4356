/*
 * Connects the channel layer to the UC game SDK for start-up, login, logout, payment and exit.
 * onCreate runs initSDK and registers a logout listener. doLogin either starts initialisation and
 * leaves a flag so the init success callback replays it, or calls UC login, whose callback passes
 * the UC sid on to doLoginCompleted. doPay first requests an order number on the main looper, then
 * hands a PaymentInfo built from it to UC pay, whose listener reports the result. Three flags hold
 * the init and login state, and any -10 answer clears the init-called flag and runs initSDK again.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.request.HTPayOrderNumber;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HTChannel extends HTBaseChannel {

    /**
     * UCSdk的ServerId
     */
    private int mUCServerId = 0;

    /**
     * 记录是否初始化成功
     */
    private boolean mIsInitSucceed = false;

    /**
     * 记录是否调用过initSDK方法
     */
    private boolean mIsDidCallInitSDKMethod = false;
    /**
     * Records that a login was requested and not yet handed to UC. If init was not finished at that
     * moment, the init success callback uses this to replay doLogin.
     */
    private boolean mIsDidCallDoLoginMethod = false;
    /**
     * Set by the pay result listener in place of reporting completion when UC reports success and
     * the game's shortName is "xzn2"; onResume reads and clears it.
     */
    private boolean isCreateOrder;

    private void initSDK() {
        // Guards against starting UC initialisation twice; only the retry button, a -10 answer or
        // the login -10 path clear the flag.
        if (!mIsDidCallInitSDKMethod) {
            int cpId = 0;
            try {
                // extendKey is expected as "cpId|serverId". For example, "123|456" gives cpId 123
                // and UC server id 456. Any parse failure, including a missing second part, sets
                // both to 0 and initialisation still goes ahead.
                String[] extendKeys = mSDKInfo.extendKey.split("\\|");
                cpId = Integer.parseInt(extendKeys[0]);
                mUCServerId = Integer.parseInt(extendKeys[1]);
            } catch (Exception e) {
                cpId = 0;
                mUCServerId = 0;
                HTLog.e("解析参数异常");
            }
            GameParamInfo gpi = new GameParamInfo();
            gpi.setCpId(cpId);
            // appId is parsed outside the try block, so a non-numeric appId throws
            // NumberFormatException out of initSDK and the init-called flag stays false.
            gpi.setGameId(Integer.parseInt(mSDKInfo.appId));
            gpi.setServerId(mUCServerId);
            gpi.setEnablePayHistory(true);
            gpi.setEnableUserChange(true);
            UCOrientation orientation;
            // Only Landscape maps to UC landscape; any other direction, portrait included, gives
            // portrait.
            if (HTDataCenter.getInstance().mGameInfo.direction == HTGameInfo.HTDirection.Landscape) {
                orientation = UCOrientation.LANDSCAPE;
            } else {
                orientation = UCOrientation.PORTRAIT;
            }
            gpi.setOrientation(orientation);
            try {
                // mContext must be an Activity here. HTSDK_DEBUG selects both the UC log level and
                // the UC debug flag.
                UCGameSdk.defaultSdk().initSdk((Activity) mContext,
                        HTConsts.HTSDK_DEBUG ? UCLogLevel.DEBUG : UCLogLevel.ERROR,
                        HTConsts.HTSDK_DEBUG, gpi,
                        new UCCallbackListener<String>() {
                            @Override
                            public void callback(int code, String msg) {
                                // -100 means failure and opens the retry dialog, 0 means success,
                                // and every other code is ignored, so mIsInitSucceed keeps its
                                // value.
                                switch (code) {
                                    case -100:
                                        mIsInitSucceed = false;
                                        onInitFailed();
                                        break;
                                    case 0:
                                        mIsInitSucceed = true;
                                        // The float button is created only after a successful
                                        // init. Login success shows it and a logout notice with
                                        // code 0 hides it.
                                        UCGameSdk.defaultSdk().createFloatButton((Activity) mContext);
                                        if (mIsDidCallDoLoginMethod) {
                                            // Replays a login that was requested while init was
                                            // still pending. Since mIsInitSucceed is now true,
                                            // doLogin goes straight to UC login.
                                            doLogin(null);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } catch (UCMissActivityException e) {
                e.printStackTrace();
                mIsInitSucceed = false;
                onInitFailed();
            } catch (UCCallbackListenerNullException e) {
                e.printStackTrace();
                mIsInitSucceed = false;
                onInitFailed();
            }

            // This is set even when initSdk threw, so later initSDK calls do nothing until the
            // retry button or a -10 answer clears the flag.
            mIsDidCallInitSDKMethod = true;
        }
    }

    /**
     * Does nothing if init has already succeeded. Otherwise it builds the dialog on the main
     * looper, because SDK callbacks and exceptions can reach this method from the init path.
     */
    private void onInitFailed() {
        if (!mIsInitSucceed) {
            doRunnableOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("游戏初始化失败，请检查网络连接是否正常");
                    // Not cancelable, so the player has to choose either to retry or to exit.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Without clearing the flag, initSDK would return at once and
                                    // the retry would do nothing.
                                    mIsDidCallInitSDKMethod = false;
                                    initSDK();
                                }
                            });
                    alertDialog.setNegativeButton("退出游戏",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doThirdPartyExit();
                                }
                            });
                    alertDialog.show();
                }
            });
        }
    }
    /**
     * Runs on the main looper so that onDestroy can call it whatever thread the UC view work
     * needs.
     */
    private void ucSdkDestroyFloatButton() {
        doRunnableOnMainLooper(new Runnable() {
            @Override
            public void run() {
                UCGameSdk.defaultSdk().destoryFloatButton((Activity) mContext);
            }
        });
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Init starts before the logout listener is set. If the listener registration throws, only
        // the stack trace is printed and init is unaffected.
        initSDK();
        try {
            UCGameSdk.defaultSdk().setLogoutNotifyListener(
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statusCode, String msg) {
                            HTLog.d("游戏接收到用户退出通知。" + msg + statusCode);
                            if (statusCode == -10) {
                                mIsDidCallInitSDKMethod = false;
                                initSDK();
                            }

                            if (statusCode == -11) {
                                doLogin(null);
                            }

                            if (statusCode == 0) {
                                UCGameSdk.defaultSdk().hideFloatButton((Activity) mContext);
                            }

                            if (statusCode == -2) {
                                doLogout(null);
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the flag is set, returning to the foreground reports the payment as failed, once.
        if (isCreateOrder) {
            isCreateOrder = false;
            doPayFailed(HTError.getPayFailError());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ucSdkDestroyFloatButton();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getChannelKey() {
        return "uca";
    }

    @Override
    public String getChannelSDKVersion() {
        return "5.2.3.5";
    }

    /**
     * On 0 it passes the sid under key "sid" with the flag true and shows the float button at
     * position 0, 50. On -10 it reports failure, re-runs init and drops any pending login. -600
     * counts as a cancel only while no login is pending.
     */
    private UCCallbackListener<String> mLoginCallbackListener = new UCCallbackListener<String>() {
        @Override
        public void callback(int code, String msg) {
            HTLog.d("UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
            if (code == 0) {
                Map<String, String> verifyMap = new HashMap<String, String>();
                verifyMap.put("sid", UCGameSdk.defaultSdk().getSid());
                doLoginCompleted(verifyMap, null, true);
                UCGameSdk.defaultSdk().showFloatButton((Activity) mContext, 0,
                        50);
            }
            if (code == -10) {
                doLoginFailed(HTError.getLoginFailError());
                // The init-called flag is cleared so that the next initSDK call actually reaches
                // UC.
                mIsDidCallInitSDKMethod = false;
                initSDK();
                mIsDidCallDoLoginMethod = false;
            }

            // A login is pending only between doLogin starting init and the init success replay. A
            // -600 in that window is not reported to the game.
            if (code == -600 && !mIsDidCallDoLoginMethod) {
                doLoginFailed(HTError.getLoginCancelError());
            }
        }
    };

    @Override
    public void doLogin(Map<String, String> customParsMap) {
        super.doLogin(customParsMap);
        // Set before the init check so the init success callback knows to replay the login.
        mIsDidCallDoLoginMethod = true;
        if (!mIsInitSucceed) {
            initSDK();
        } else {
            // Cleared before calling UC login so a later init success does not open a second
            // login.
            mIsDidCallDoLoginMethod = false;
            try {
                UCGameSdk.defaultSdk().login(this.mLoginCallbackListener);

            } catch (UCCallbackListenerNullException e) {
                // If the listener is rejected, nothing is reported to the game; the failure is
                // only logged.
                e.printStackTrace();
                HTLog.e("登录异常，error=" + e.getMessage());
            }
        }
    }

    @Override
    public void doLogout(Map<String, String> customParsMap) {
        super.doLogout(customParsMap);
        // Reports logout completion to the game right after the UC call, without waiting for any
        // UC notice.
        UCGameSdk.defaultSdk().logout();
        doLogoutCompleted(null);
        // 登出然后登录会话框出现。玩家可选择帐号再次登录游戏。
        doLogin(null);
    }

    /**
     * Handles the outcome of UC pay. -10 re-runs init without reporting a payment result, 0 with a
     * non-null order reports completion or sets isCreateOrder, and -500 reports a cancel. Every
     * other code, and 0 with a null order, reports nothing.
     */
    private UCCallbackListener<OrderInfo> mPayResultListener = new UCCallbackListener<OrderInfo>() {
        @Override
        public void callback(int statusCode, OrderInfo orderInfo) {

            if (statusCode == -10) {
                mIsDidCallInitSDKMethod = false;
                initSDK();
            }

            if (statusCode == 0) {

                if (orderInfo != null) {
                    if(HTDataCenter.getInstance().mGameInfo.shortName.equals("xzn2")){
                        // No completion is sent for this game at this point. The next onResume
                        // turns the flag into a pay-failed report.
                        isCreateOrder=true;
                    }else {
                        String orderId = orderInfo.getOrderId();
                        float orderAmount = orderInfo.getOrderAmount();
                        int payWay = orderInfo.getPayWay();
                        String payWayName = orderInfo.getPayWayName();
                        HTLog.d(orderId + "," + orderAmount + "," + payWay + ","
                                + payWayName);
                        // The order details from UC are only logged; the game receives a
                        // completion result built from null.
                        doPayCompleted(HTPayResult.getPayCompleteResult(null));
                    }
                }
            }

            if (statusCode == -500) {
                doPayFailed(HTError.getPayCancelError());
            }

        }
    };

    @Override
    public void doPay(HTPayInfo payInfo) {
        super.doPay(payInfo);
        // In debug the toast shows the chosen total, and the total sent becomes 1. For example,
        // price 6 with count 10 shows 60, then price and count become 1, so the order amount and
        // the UC amount are both 1.
        if (HTConsts.HTSDK_DEBUG) {
            HTUtils.doShowToast("当前为Debug模式，选择金额为" + mPayInfo.price * mPayInfo.count
                    + "元，实际充值金额为1元。");
            mPayInfo.price = 1;
            mPayInfo.count = 1;
        }

        final Map<String, String> parsMap = new HashMap<String, String>();
        // A null server id is sent as an empty string. The other values are put in as they are,
        // nulls included.
        parsMap.put("psid", mServerId == null ? "" : mServerId);
        parsMap.put("uid", mUser.userId);
        // The amount is price times count turned into a string, the same product later passed to
        // PaymentInfo.setAmount.
        parsMap.put("amount", "" + mPayInfo.price * mPayInfo.count);
        parsMap.put("extinfo", payInfo.cpExtendInfo);
        parsMap.put("psname", mServerName);
        parsMap.put("rolename", mRoleName);
        parsMap.put("level", "" + mRoleLevel);
        parsMap.put("roleid", mRoleId);

        // Creates the server-side order on the main looper. Failure clears the three custom order
        // fields, shows the error message as a toast if there is one, and reports pay failure.
        // Success stores the fields and starts UC pay.
        doRunnableOnMainLooper(new Runnable() {
            @Override
            public void run() {
                HTPayOrderNumber payOrderNumber = new HTPayOrderNumber();
                payOrderNumber.doCreatePayOrderNumber(parsMap,
                        new HTPayOrderListener() {
                            @Override
                            public void onHTPayOrderNumberFailed(HTError error) {
                                if (error != null
                                        && !HTUtils
                                        .isNullOrEmpty(error.message)) {
                                    HTUtils.doShowToast(error.message);
                                }
                                mCustomOrderNumber = null;
                                mCustomServerId = null;
                                mCustomOrderData = null;
                                doPayFailed(error);
                            }

                            @Override
                            public void onHTPayOrderNumberCompleted(
                                    String customOrderNumber,
                                    String customServerId,
                                    JSONObject customOrderData) {
                                mCustomOrderNumber = customOrderNumber;
                                mCustomServerId = customServerId;
                                mCustomOrderData = customOrderData;
                                PaymentInfo pInfo = new PaymentInfo();
                                // The order number just created is attached as UC custom info,
                                // which ties the UC payment to that order.
                                pInfo.setCustomInfo(mCustomOrderNumber);
                                // This is the server id parsed from extendKey in initSDK, or 0 if
                                // that parse failed.
                                pInfo.setServerId(mUCServerId);
                                // The role id sent to UC is the user's platform id, not mRoleId.
                                pInfo.setRoleId(mUser.platformUserId);
                                pInfo.setRoleName(mRoleName);
                                pInfo.setGrade(mRoleLevel + "");
                                pInfo.setNotifyUrl(mPayInfo.callbackUrl);
                                pInfo.setAmount(mPayInfo.price * mPayInfo.count);
                                try {
                                    UCGameSdk.defaultSdk().pay(pInfo,
                                            mPayResultListener);
                                } catch (UCCallbackListenerNullException e) {
                                    // If UC rejects the listener, the order stays stored and no
                                    // pay failure is reported.
                                    HTLog.e("支付异常，error=" + e.getMessage());
                                }
                            }
                        });
            }
        });

    }

    @Override
    protected void doCreateFunctionMenu(boolean isShow) {

    }

    @Override
    public void onEnterGame(Map<String, String> customParsMap) {
        super.onEnterGame(customParsMap);
    }

    @Override
    public void onGameLevelChanged(int newLevel) {
        super.onGameLevelChanged(newLevel);
    }

    @Override
    public void doExit() {
        super.doExit();
        try {
            // Opens UC's exit flow. Only exit code -702 closes the game through doThirdPartyExit;
            // any other code leaves the game running.
            UCGameSdk.defaultSdk().exitSDK((Activity) mContext,
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int exitCode, String msg) {
                            if (-702 == exitCode) {
                                HTLog.d("退出SDK");
                                doThirdPartyExit();
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            // Either exception leaves the game running with nothing reported; only the stack trace
            // is printed.
            e.printStackTrace();
        } catch (UCMissActivityException e) {
            e.printStackTrace();
        }
    }

}
