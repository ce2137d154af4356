/*
 * Initializes ShareSDK for the current activity and shares text through the system chooser, using
 * the title and text from a JSON string. It then reports the outcome through MQHelper.shareEnd.
 */
package com.garririx.sdk;

import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONObject;

public class ShareSdkHelper {

	private String appKey;

	ShareSdkHelper() {
		appKey 			= null;
		ShareSDK.initSDK( IBase.getInstance().getActivity(), "YOUR_SHARESDK_APP_KEY" );
	}

    public void onShareResult(String shareInfo) {
        String title = "", text = "";
        try {
            JSONObject json = new JSONObject(shareInfo);
            title = json.optString("title");
            text = json.optString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves both strings empty, so failure is reported. Otherwise an empty text
        // falls back to the title. Success is reported as soon as the chooser starts, not when
        // sharing completes.
        if (text.isEmpty() && title.isEmpty()) {
            IBase.getInstance().getMQHelper().shareEnd(false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.isEmpty() ? title : text).putExtra(Intent.EXTRA_SUBJECT, title);
        IBase.getInstance().getActivity().startActivity(Intent.createChooser(intent, title));
        IBase.getInstance().getMQHelper().shareEnd(true);
    }
}
