/*
 * Waits 1.5 seconds on its own thread, then has the service launch the activity. If the wait is
 * interrupted, nothing is launched.
 */
package com.garririx.sdk;

class ServiceLaunchTask implements Runnable {

	final MQService service;
	
	ServiceLaunchTask(MQService instance) {
		service = instance;
	}
	
	@Override
	public void run() {
        try {
            Thread.sleep(1500);
            service.launchActivity();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
}
