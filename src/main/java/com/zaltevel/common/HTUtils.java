package com.zaltevel.common;

import android.app.Activity;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers: toast, string checks and "k=v&k=v" parameter strings.
 */
public class HTUtils {

    /**
     * Shows a short toast on the game's activity, on its UI thread.
     */
    public static void doShowToast(final String msg) {
        // Throws NullPointerException before HTGameProxy.init has set the activity.
        final Activity activity = HTDataCenter.getInstance().mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNullOrEmpty(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * {a=1, b=2} -> "a=1&b=2", values URL-encoded (UTF-8) when urlEncode is set.
     */
    public static String mapToParsString(Map<String, String> map, boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue();
            // Only values are encoded; keys are appended as they are.
            sb.append(entry.getKey()).append('=')
                    .append(urlEncode ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
        }
        return sb.toString();
    }

    /**
     * "a=1&b=2" -> {a=1, b=2}, values URL-decoded when urlDecode is set. An empty string gives an
     * empty map; a pair without '=' gives an empty value.
     */
    public static Map<String, String> parsStringToMap(String str, boolean urlDecode) {
        Map<String, String> map = new HashMap<String, String>();
        if (isNullOrEmpty(str)) {
            return map;
        }
        // Trailing empty pieces are dropped, so "a=1&" gives one pair, while "&a=1" adds the key
        // "" with value "". A repeated key keeps its last value.
        for (String pair : str.split("&")) {
            // Limit 2 keeps later '=' in the value: "u=a=b" maps u to "a=b".
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            // Decoding turns "+" into a space; a malformed "%" escape throws
            // IllegalArgumentException.
            map.put(kv[0], urlDecode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return map;
    }
}
