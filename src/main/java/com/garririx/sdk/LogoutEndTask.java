/*
 * Reports a fixed success result with an empty message to the native logout callback.
 */
package com.garririx.sdk;

class LogoutEndTask implements Runnable {

	final MQHandler handler;
	
	LogoutEndTask(MQHandler instance) {
		handler   = instance;
	}
	
	@Override
	public void run() {
		MQHelper.NativeLogoutEnd("{\"result\":\"success\",\"message\":\"\"}");
	}
}
