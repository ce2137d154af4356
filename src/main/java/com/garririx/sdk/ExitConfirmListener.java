/*
 * Confirms app exit in a fixed order: it clears the pending dialog builder, runs the platform
 * layer's exit hook, destroys the native side, then finishes the activity.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class ExitConfirmListener  implements DialogInterface.OnClickListener {

	final MQUtils utils;
	
	ExitConfirmListener(MQUtils instance) {
		utils = instance;
	}
	
	@Override
	public void onClick(DialogInterface di, int id) {
		utils.dialogBuilder = null;

		IBase.getInstance().onExit();

		MQHelper.NativeDestroy();
		IBase.getInstance().getActivity().finish();
	}
}
