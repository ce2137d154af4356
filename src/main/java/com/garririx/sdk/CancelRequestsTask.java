/*
 * Cancels all of the parent listener's client requests, interrupting running ones, then cancels
 * its dialog.
 */
package com.garririx.sdk;

class CancelRequestsTask implements Runnable {
	
	final CancelRequestsClickListener parent;
	
	CancelRequestsTask(CancelRequestsClickListener instance) {
		parent = instance;
	}
	
	@Override
	public void run() {
		parent.client.cancelAllRequests(true);
		parent.dialog.cancel();
	}
}
