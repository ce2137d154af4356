package com.garririx.sdk;

/**
 * Hears the screen turning on and off.
 */
interface ScreenStateListener {

	/**
	 * Runs on the main thread, from ScreenMonitor.onReceive.
	 */
	void onScreenOn();

	void onScreenOff();
}
