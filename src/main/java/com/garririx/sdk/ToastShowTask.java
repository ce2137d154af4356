/*
 * Shows the message as a long toast, using the utils' activity as context.
 */
package com.garririx.sdk;

import android.widget.Toast;

class ToastShowTask implements Runnable {

	final MQUtils utils;
	final String message;
	
	ToastShowTask(MQUtils instance, String text) {
		utils   = instance;
		message = text;
	}
	
	@Override
	public void run() {
		Toast.makeText(utils.mActivity, message, Toast.LENGTH_LONG).show();
	}
}
