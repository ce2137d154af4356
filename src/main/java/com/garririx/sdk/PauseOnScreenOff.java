/*
 * Screen state listener that logs and pauses the given activity when the screen turns off, and
 * ignores the screen turning on.
 */
package com.garririx.sdk;

class PauseOnScreenOff implements ScreenStateListener {

	final MQActivity activity;
	
	PauseOnScreenOff(MQActivity instance) {
		activity = instance;
	}
	
	@Override
	public void onScreenOn() {	}

	@Override
	public void onScreenOff() {
		MQUtils.dumpD( "screen off" );
		activity.pause();
	}
}
