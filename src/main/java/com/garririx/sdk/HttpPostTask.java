/*
 * Sends a string as a UTF-8 JSON POST body to a URL when run, using a new async client each time.
 * The response goes to HttpPostResponseHandler, which discards it.
 */
package com.garririx.sdk;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

final class HttpPostTask implements Runnable {
	
	final Activity	activity;
	final String	url;
	final String	body;
	
	HttpPostTask(Activity context, String url, String body) {
		this.activity = context;
		this.url      = url;
		this.body     = body;
	}
	
	@Override
	public void run() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, so this is 5 seconds.
		client.setTimeout(5 * 1000);
		try {
			ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
			client.post(activity, url, entity, "application/json", new HttpPostResponseHandler(this));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
