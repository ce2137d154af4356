// Stand-in for the TalkingData game analytics SDK: getDeviceId gives a stable id for this device,
// a UUID made once and kept in the app's SharedPreferences.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TalkingDataGA {

	public static synchronized String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TalkingDataGA", Context.MODE_PRIVATE);
		String id = prefs.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("deviceId", id).commit();
		}
		return id;
	}
}
