/*
 * Reports a fixed success result with an empty message to the native recharge callback.
 */
package com.garririx.sdk;

class RechargeEndTask implements Runnable {

	final MQHandler handler;
	
	RechargeEndTask(MQHandler instance) {
		handler   = instance;
	}
	
	@Override
	public void run() {
		MQHelper.NativeRechargeEnd("{\"result\":\"success\",\"message\":\"\"}");
	}
}
