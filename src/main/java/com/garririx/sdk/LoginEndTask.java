/*
 * Passes the stored login JSON string to the native side through NativeLoginEnd when run.
 */
package com.garririx.sdk;

class LoginEndTask implements Runnable {

	final MQHandler handler;
	final String    loginData;
	
	LoginEndTask(MQHandler instance, String data) {
		handler   = instance;
		loginData = data;
	}
	
	@Override
	public void run() {
		MQHelper.NativeLoginEnd(loginData);
	}
}
