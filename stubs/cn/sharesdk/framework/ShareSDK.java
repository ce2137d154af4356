// Stand-in for the ShareSDK library (cn.sharesdk.framework): initSDK only keeps the context and app key.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	static Context context;
	static String appKey;

	public static void initSDK(Context c, String key) {
		context = c;
		appKey  = key;
	}
}
