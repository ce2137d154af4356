/*
 * Dialog button listener that does nothing on click, which lets the dialog close as usual.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class UtilsNoOpClickListener implements DialogInterface.OnClickListener {

	final MQUtils utils;
	
	UtilsNoOpClickListener(MQUtils instance) {
		utils = instance;
	}
	
	@Override
	public void onClick(DialogInterface di, int id) {
		
	}
}
