/*
 * Triggers native teardown through MQHelper.NativeDestroy when run.
 */
package com.garririx.sdk;

class DestroyTask implements Runnable {

	final MQHandler handler;
	
	DestroyTask(MQHandler instance) {
		handler   = instance;
	}
	
	@Override
	public void run() {
		MQHelper.NativeDestroy();
	}
}
