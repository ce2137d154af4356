/*
 * Concrete subclass of MQActivity that adds no behavior of its own.
 */
package com.garririx.sdk;

import android.os.Bundle;

public class MainActivity extends MQActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
