// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

/**
 * The SDK entry. Every answer is posted to the main looper, as the real SDK answers later: init
 * 0; login 0 with a fresh sid, or the code set by setLoginCodeForTest; logout clears the sid
 * and notifies the logout listener with 0; exit -702; pay -500 (unpaid) unless
 * setPayForTest(true), then 0 with an OrderInfo.
 */
public class UCGameSdk {

    private static final UCGameSdk mInstance = new UCGameSdk();

    private UCCallbackListener<String> mLogoutListener;
    private String mSid;
    private int mSidCount;
    private boolean mFloatButtonCreated;
    private boolean mFloatButtonShown;
    private int mLoginCode;
    private boolean mPayForTest;
    private PaymentInfo mLastPayment;

    public static UCGameSdk defaultSdk() {
        return mInstance;
    }

    private static <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, data);
            }
        });
    }

    private static void checkListener(UCCallbackListener<?> listener)
            throws UCCallbackListenerNullException {
        if (null == listener) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void initSdk(Activity activity, UCLogLevel logLevel, boolean debug, GameParamInfo info,
            UCCallbackListener<String> listener)
            throws UCMissActivityException, UCCallbackListenerNullException {
        checkListener(listener);
        answer(listener, 0, "init ok");
    }

    public void createFloatButton(Activity activity) {
        mFloatButtonCreated = true;
    }

    public void showFloatButton(Activity activity, int x, int y) {
        mFloatButtonShown = true;
    }

    public void hideFloatButton(Activity activity) {
        mFloatButtonShown = false;
    }

    public void destoryFloatButton(Activity activity) {
        mFloatButtonCreated = false;
        mFloatButtonShown = false;
    }

    public boolean isFloatButtonCreated() {
        return mFloatButtonCreated;
    }

    public boolean isFloatButtonShown() {
        return mFloatButtonShown;
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        mLogoutListener = listener;
    }

    public void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        checkListener(listener);
        if (0 == mLoginCode) {
            mSid = "sid" + (++mSidCount) + "_" + System.currentTimeMillis();
        }
        answer(listener, mLoginCode, "login " + mLoginCode);
    }

    public String getSid() {
        return mSid;
    }

    public void logout() {
        mSid = null;
        if (null != mLogoutListener) {
            answer(mLogoutListener, 0, "logout ok");
        }
    }

    public void pay(PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        mLastPayment = info;
        if (mPayForTest) {
            answer(listener, 0, new OrderInfo("UC" + info.getCustomInfo(), info.getAmount(), 1, "stand-in"));
        } else {
            answer(listener, -500, null);
        }
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCMissActivityException {
        checkListener(listener);
        answer(listener, -702, "exit");
    }

    /**
     * For tests: the code that login answers, 0 (signed in) until set; -600 is the player's cancel.
     */
    public void setLoginCodeForTest(int code) {
        mLoginCode = code;
    }

    /**
     * For tests: whether pay answers paid (0) instead of unpaid (-500).
     */
    public void setPayForTest(boolean pay) {
        mPayForTest = pay;
    }

    /**
     * For tests: the PaymentInfo of the last pay.
     */
    public PaymentInfo lastPayment() {
        return mLastPayment;
    }
}
