/*
 * Sets the handler's memoryText view to the given text; as a view update, it belongs on the UI
 * thread.
 */
package com.garririx.sdk;

class SetTextTask implements Runnable {

	final MQHandler handler;
	final String    text;
	
	SetTextTask(MQHandler handler_, String memoryText) {
		handler = handler_;
		text    = memoryText;
	}
	
	@Override
	public void run() {
		handler.memoryText.setText(text);
	}
}
