package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Cancels every request on the client and closes the progress dialog, run on the click thread.
 */
class CancelRequestsClickListener implements DialogInterface.OnClickListener {
	
	final MQHandler handler;
	final AsyncHttpClient  client;
	final ProgressDialog 	dialog;
	
	CancelRequestsClickListener(MQHandler h_, AsyncHttpClient c_, ProgressDialog d_) {
		handler = h_;
		client 	= c_;
		dialog  = d_;
	}
	
	@Override
	public void onClick(DialogInterface di, int i) {
		CancelRequestsTask operation = new CancelRequestsTask( this );
		operation.run();
	}
}
