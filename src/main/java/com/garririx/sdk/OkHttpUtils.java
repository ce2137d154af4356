/*
 * Sends a GET, or a POST with a given body and content type, through one shared OkHttp client and
 * hands the outcome to a ResultCallback. The call runs asynchronously, and both OkHttp callbacks
 * go through deliver, which posts to a main-looper Handler. The ResultCallback therefore always
 * runs on the main thread and may touch the UI.
 */
package com.garririx.sdk;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends a GET or POST with OkHttp and delivers the answer on the main thread.
 */
class OkHttpUtils {

	private static OkHttpUtils instance;
	final OkHttpClient client  = new OkHttpClient();
	final Handler      handler = new Handler(Looper.getMainLooper());
	
	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}
	
	void downloadAsyn(String url, final ResultCallback<String> callback, boolean post, String body, String contentType) {
		Request.Builder builder = new Request.Builder().url(url);
		if (post) {
			builder.post(RequestBody.create(MediaType.parse(contentType), body));
		}
		final Request request = builder.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request r, IOException e) {
				deliver(callback, request, e, null);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String text = response.body().string();
				// A non-2xx answer becomes an IOException that carries the status, e.g. "HTTP
				// 404", and the callback then gets onError instead of the body.
				deliver(callback, request, response.isSuccessful() ? null : new IOException("HTTP " + response.code()), text);
			}
		});
	}
	
	private void deliver(final ResultCallback<String> callback, final Request request, final Exception e, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (e != null) {
					callback.onError(request, e);
				} else {
					callback.onResponse(text);
				}
			}
		});
	}
	
	/**
	 * The answer of a request: the body, or the error.
	 */
	public static abstract class ResultCallback<T> {

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
