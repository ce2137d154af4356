package com.garririx.sdk;

import cn.sharesdk.framework.ShareSDK;

/**
 * Starts ShareSDK with the activity when built; appKey is never given a value.
 */
public class ShareSdkHelper {

	private String appKey;

	ShareSdkHelper() {
		appKey 			= null;
		ShareSDK.initSDK( IBase.getInstance().getActivity(), "YOUR_SHARESDK_APP_KEY" );
	}

    public void onShareResult(String method) {
    }
}
