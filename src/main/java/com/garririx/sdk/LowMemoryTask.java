package com.garririx.sdk;

/**
 * Tells native code about low memory; it must run on the GL thread.
 */
class LowMemoryTask implements Runnable {

	final MQActivity activity;
	
	LowMemoryTask(MQActivity instance) {
		activity = instance;
	}
	
	@Override
	public void run() {
		// The same native call as LowMemoryReleaseTask, but no release is counted.
		MQHelper.NativeOnLowMemory();
	}
}
