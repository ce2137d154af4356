/*
 * Asks the shared MQHelper handler to close the web view with the given handle.
 */
package com.garririx.sdk;

final class CloseWebViewTask implements Runnable {

	final int index;
	
	CloseWebViewTask(int handle) { 
		index = handle;
	}
	
	@Override
	public void run() {
		MQHelper.handler.closeWebView( index );
	}
}
