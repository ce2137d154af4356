/*
 * Dialog button listener that stops every request on the given async HTTP client and closes the
 * progress dialog, by running a CancelRequestsTask directly on the click's thread.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;

class CancelRequestsClickListener implements DialogInterface.OnClickListener {
	
	final MQHandler handler;
	final AsyncHttpClient  client;
	final ProgressDialog 	dialog;
	
	CancelRequestsClickListener(MQHandler handler_, AsyncHttpClient client_, ProgressDialog dialog_) {
		handler = handler_;
		client 	= client_;
		dialog  = dialog_;
	}
	
	@Override
	public void onClick(DialogInterface di, int which) {
		new CancelRequestsTask( this ).run();
	}
}
