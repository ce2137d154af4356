/*
 * Puts a string on the system clipboard when run; if the clipboard service is unavailable it does
 * nothing.
 */
package com.garririx.sdk;

import android.content.ClipboardManager;
import android.content.Context;

final class ClipboardCopyTask implements Runnable {

	final Context context;
	final String  text;
	
	ClipboardCopyTask(Context context_, String content) {
		context = context_;
		text    = content;
	}
	
	@Override
	public void run() {
		ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null) {
			cmb.setText( text );
		}
	}
}
