package com.zaltevel.common;

import android.app.Activity;

import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTGameInfo;

/**
 * Shared state of the SDK: the game's activity, game info, proxy listener and settings.
 */
public class HTDataCenter {

    /**
     * Settings read from the asset htsdk_config.json.
     */
    public static class HTSDKInfo {
        /**
         * "" when the key is missing from the file.
         */
        public String appId;
        public String extendKey;
        /** Base address of the HT server, e.g. "http://host/ht". */
        public String serverUrl;
    }

    /**
     * One instance for the whole process, created on first use.
     */
    private static HTDataCenter mInstance;

    /**
     * Set by HTGameProxy.init; HTUtils.doShowToast throws until it is.
     */
    public Activity mActivity;
    public HTGameInfo mGameInfo;
    public HTProxyListener mListener;
    /** Set by the channel's onCreate. */
    public HTSDKInfo mSDKInfo;

    public static HTDataCenter getInstance() {
        if (null == mInstance) {
            mInstance = new HTDataCenter();
        }
        return mInstance;
    }
}
