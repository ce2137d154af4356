/*
 * Posts an order request as form parameters to the address read from the "SdkOrderUrl" setting,
 * then passes the status code and raw body to an MQHttpCallback.
 */
package com.garririx.sdk;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * Posts an order request to the AConfig "SdkOrderUrl" server and hands the HTTP code and body on.
 */
class SdkOrderRequester {

	static void request(Context context, String productID, String price, Map m, final MQHttpCallback callback) {
		final String url = MQUtils.getConfig(context, "SdkOrderUrl");
		RequestParams params = new RequestParams();
		params.put("productID", productID);
		params.put("price", price);
		// Keys and values are converted with String.valueOf, so a null value is sent as the text
		// "null".
		for (Object key : m.keySet()) {
			params.put(String.valueOf(key), String.valueOf(m.get(key)));
		}
		new AsyncHttpClient().post(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callback.onCallBack(url, statusCode, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// Success and failure reach the same callback, so the caller can tell them apart
				// only by httpCode.
				callback.onCallBack(url, statusCode, body);
			}
		});
	}
}
