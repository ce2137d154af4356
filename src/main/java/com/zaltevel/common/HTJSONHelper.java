package com.zaltevel.common;

import org.json.JSONObject;

/**
 * JSON reads with defaults instead of exceptions.
 */
public class HTJSONHelper {

    /**
     * The int at key, 0 when missing or not a number.
     */
    public static int getInt(JSONObject json, String key) {
        // A numeric string such as "7" also reads as 7, and 2.9 reads as 2.
        return json.optInt(key, 0);
    }

    /**
     * The string at key, "" when missing.
     */
    public static String getString(JSONObject json, String key) {
        // Missing keys never throw, so callers cannot tell "" from an absent key.
        return json.optString(key, "");
    }
}
