/*
 * Dialog click handler that restarts the permission request for its stored names through the
 * activity's PermissionHelper, whichever button was pressed.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

/**
 * Asks for the permissions again through the activity's helper.
 */
class PermissionDialogClick implements DialogInterface.OnClickListener {

	final MQActivity activity;
	final String[] permissions;
	
	PermissionDialogClick(MQActivity instance, String[] names) {
		activity    = instance;
		permissions = names;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mPermissionHelper.request(permissions);
	}
}
