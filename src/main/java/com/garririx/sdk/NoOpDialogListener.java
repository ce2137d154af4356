/*
 * Dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close as usual.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

	final MQHandler handler;
	
	NoOpDialogListener(MQHandler instance) {
		handler = instance;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
