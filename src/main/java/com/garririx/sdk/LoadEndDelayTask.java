/*
 * Sleeps for the given number of milliseconds, then ends the utils' loading state. Because it
 * blocks its thread, it belongs off the UI thread. If the sleep is interrupted, loadEnd is
 * skipped.
 */
package com.garririx.sdk;

class LoadEndDelayTask implements Runnable {

	final MQUtils utils;
	final long delayMillis;
	
	LoadEndDelayTask(MQUtils instance, long delay) {
		utils = instance;
		delayMillis = delay;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(delayMillis);
			utils.loadEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
