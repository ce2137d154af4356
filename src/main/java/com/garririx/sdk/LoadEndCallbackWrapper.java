/*
 * Wraps an HTTP callback so that the utils' loading state ends before the wrapped callback
 * receives the URL, status code and body.
 */
package com.garririx.sdk;

class LoadEndCallbackWrapper implements MQHttpCallback {

	final MQUtils         utils;
	final MQHttpCallback callback;
	
	LoadEndCallbackWrapper(MQUtils instance, MQHttpCallback back) {
		utils 	 = instance;
		callback = back;
	}
	
	@Override
	public void onCallBack(String url, int httpCode, byte[] data) {
		utils.loadEnd();
		callback.onCallBack(url, httpCode, data);
	}
}
