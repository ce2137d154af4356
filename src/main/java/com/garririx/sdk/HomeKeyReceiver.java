package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the activity when the home key closes the system dialogs.
 */
class HomeKeyReceiver extends BroadcastReceiver {

	final MQActivity activity;
	
	HomeKeyReceiver(MQActivity instance) {
		activity = instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Closing the system dialogs for any other reason leaves the activity running.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && "homekey".equals(intent.getStringExtra("reason"))) {
			activity.pause();
		}
	}
}
