package com.zaltevel.model;

import java.util.Map;

/**
 * A completed pay, with the channel's data if it gave any.
 */
public class HTPayResult extends HTBaseEntity {

    public Map<String, String> data;

    public static HTPayResult getPayCompleteResult(Map<String, String> data) {
        HTPayResult result = new HTPayResult();
        // The map is kept as given, not copied, and may be null.
        result.data = data;
        return result;
    }
}
