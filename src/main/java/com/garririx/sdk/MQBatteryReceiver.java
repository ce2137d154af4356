/*
 * Turns each battery-changed broadcast into a short text with charge percentage and temperature
 * and sends it as MSG_BATTERYCHANGED; MQHandler's case for that code keeps such text as the prefix
 * of its memory overlay.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MQBatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // Integer math gives whole percents: level 45 and scale 100 give 45, and level 3 and
            // scale 4 give 75.
            String levelText = "电量: " + String.valueOf(level * 100 / scale) + "%";

            int tenthsOfDegree = intent.getIntExtra("temperature", 0);
            // The extra is in tenths of a degree: 287 gives "28.700000000000003", which the cut to
            // four characters turns into "28.7". A missing extra gives "0.0".
            String temperature = String.valueOf(0.1 * tenthsOfDegree);
            if (temperature.length() > 4) {
                temperature = temperature.substring(0, 4);
            }

            IBase.getInstance().getMQHelper().sendMessage(MQHelper.MSG_BATTERYCHANGED, levelText + "  温度: " + temperature + "℃");
        }
    }
}
