/*
 * Adds one to the handler's release count, then notifies the native side of low memory.
 */
package com.garririx.sdk;

class LowMemoryReleaseTask implements Runnable {

	final MQHandler handler;
	
	LowMemoryReleaseTask(MQHandler handler_) {
		handler = handler_;
	}
	
	@Override
	public void run() {
		handler.releaseCount += 1;
		MQHelper.NativeOnLowMemory();
	}
}
