/*
 * Passes the share result JSON string to the native side through NativeShareEnd when run.
 */
package com.garririx.sdk;

class ShareEndTask implements Runnable {

	final MQHandler handler;
	final String    shareData;
	
	ShareEndTask(MQHandler instance, String data) {
		handler   = instance;
		shareData = data;
	}
	
	@Override
	public void run() {
		MQHelper.NativeShareEnd(shareData);
	}
}
