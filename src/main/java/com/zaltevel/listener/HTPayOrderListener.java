/*
 * Callback pair for the order-number request, which ends in either an HTError or the order number,
 * server id and order data.
 */
package com.zaltevel.listener;

import com.zaltevel.model.HTError;

import org.json.JSONObject;

/**
 * Answer of HTPayOrderNumber.
 */
public interface HTPayOrderListener {

    void onHTPayOrderNumberFailed(HTError error);

    void onHTPayOrderNumberCompleted(String customOrderNumber, String customServerId,
            JSONObject customOrderData);
}
