package com.garririx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a followed link with ACTION_VIEW instead of loading it in the web view.
 */
class WebViewClientImpl extends WebViewClient {

	final Activity activity;
	
	WebViewClientImpl(Activity instance) {
		activity = instance;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Throws ActivityNotFoundException when no app can view the link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Returning true keeps the web view from loading the link, so every followed link leaves
		// the app.
		return true;
	}
}
