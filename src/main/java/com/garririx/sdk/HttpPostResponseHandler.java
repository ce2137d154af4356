/*
 * Response handler for one-way POSTs. A success is ignored and a failure is only printed as a
 * stack trace, so callers of HttpPostTask never learn the outcome.
 */
package com.garririx.sdk;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class HttpPostResponseHandler extends AsyncHttpResponseHandler {

	final HttpPostTask parent;
	
	HttpPostResponseHandler(HttpPostTask instance) {
		parent = instance;
	}
		
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {}

	@Override
	public void onFailure(int statusCode, Header[] headers,	byte[] body, Throwable error) {
		error.printStackTrace();
	}
	
	
}
