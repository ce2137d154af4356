/*
 * On a long press, shows three lines built from getSVNVersion, the resource ID and the native
 * Version config item. Returning false reports the long press as not consumed.
 */
package com.garririx.sdk;

import android.view.View;

class VersionInfoLongClickListener implements View.OnLongClickListener
{
	final MQHandler handler;
	final MQUtils   utils;
	
	VersionInfoLongClickListener(MQHandler handler_, MQUtils utils_) {
		handler = handler_;
		utils   = utils_;
	}
	
	@Override
	public boolean onLongClick(View v) {
		String content = "s: " + utils.getSVNVersion() 
			   + "\nr: " + MQUtils.getResourceID(handler.activity)
			   + "\nv: " + MQHelper.NativeGetConfigItem("Version");
		utils.showMessage( content );
		return false;
	}
}
