/*
 * Dialog button listener whose only action is to clear the utils' dialogBuilder reference.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final MQUtils utils;
	
	DismissClickListener(MQUtils instance) {
		utils = instance;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		utils.dialogBuilder = null;
	}
}
