/*
 * Shows a non-cancelable, indeterminate progress dialog with the given message. The dialog is
 * created once, stored on utils and reused by later calls. Nothing happens when the activity is
 * null.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

class ShowProgressTask implements Runnable {

	final MQUtils   utils;
	final Activity  activity;
	final String    message;
	
	ShowProgressTask(MQUtils instance, Activity act, String text) {
		utils    = instance;
		activity = act;
		message  = text;
	}

	@Override
	public void run() {
		if( activity != null ){
			if( utils.progressDialog == null ){
				utils.progressDialog = new ProgressDialog(activity);
            }
			// A null or empty message is shown as an empty string.
			utils.progressDialog.setMessage( TextUtils.isEmpty(message)?"":message);
			utils.progressDialog.setIndeterminate(true);
			utils.progressDialog.setCancelable(false);
			utils.progressDialog.show();
		}
	}
}
