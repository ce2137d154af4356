package com.garririx.sdk;

class LowMemoryTask2 implements Runnable {

	final MQHandler handler;
	
	LowMemoryTask2(MQHandler handler_) {
		handler = handler_;
	}
	
	@Override
	public void run() {
		// Counts each low-memory release before telling native code.
		handler.releaseCount += 1;
		MQHelper.NativeOnLowMemory();
	}
}
