package com.garririx.sdk;

/**
 * Ends the loading state before handing the result on to the wrapped callback.
 */
class LoadEndCallbackWrapper implements MQHttpCallback {

	final MQUtils         utils;
	final MQHttpCallback callback;
	
	LoadEndCallbackWrapper(MQUtils instance, MQHttpCallback back) {
		utils 	 = instance;
		callback = back;
	}
	
	@Override
	public void response(String result) {
		utils.loadEnd();
		callback.response(result);
	}
}
