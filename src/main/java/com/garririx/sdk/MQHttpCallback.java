package com.garririx.sdk;

/**
 * Receives the HTTP code and body of a request.
 */
public interface MQHttpCallback {

	/**
	 * Called on both success and failure, so httpCode tells them apart.
	 */
	void onCallBack(String url, int httpCode, byte[] data);
}
