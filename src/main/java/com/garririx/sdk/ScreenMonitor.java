/*
 * Registers itself on the given context for the screen-on and screen-off broadcasts and forwards
 * each one to a ScreenStateListener. startListening must come before stopListening, because
 * unregistering a receiver that was never registered throws IllegalArgumentException.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the screen on/off broadcasts while listening and hands them to the listener.
 */
class ScreenMonitor extends BroadcastReceiver {

	final Context context;
	ScreenStateListener listener;
	
	ScreenMonitor(Context instance) {
		context = instance;
	}
	
	void startListening(ScreenStateListener l) {
		listener = l;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
	}
	
	void stopListening() {
		context.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context c, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			listener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			listener.onScreenOff();
		}
	}
}
