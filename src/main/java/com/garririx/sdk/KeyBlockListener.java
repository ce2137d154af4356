/*
 * Returning true from onKey marks every key event on the attached view as handled, so neither the
 * view nor the activity processes them.
 */
package com.garririx.sdk;

import android.view.KeyEvent;
import android.view.View;

class KeyBlockListener implements View.OnKeyListener {

	final MQHandler handler;
	
	KeyBlockListener(MQHandler instance) {
		handler = instance;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 消费所有按键事件
		return true;
	}
}
