/*
 * Gets an order number for a pay from the HT server by posting the given parameters to serverUrl +
 * "/pay/order". The JSON answer is parsed into one HTPayOrderListener callback. Each call builds a
 * new HTRequest with its defaults, so appId is added and a progress dialog is shown. The call must
 * therefore start on the UI thread.
 */
package com.zaltevel.request;

import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the HT server ("<serverUrl>/pay/order") for the order number of a pay.
 */
public class HTPayOrderNumber {

    /**
     * Posts parsMap; errno 0 answers the order number, server id and order data from "data",
     * any other errno an HTError with errno and errmsg, a failure a custom error.
     */
    public void doCreatePayOrderNumber(Map<String, String> parsMap, final HTPayOrderListener listener) {
        // mSDKInfo is set by the channel's onCreate; before that, this line throws
        // NullPointerException.
        new HTRequest().postWithURL(HTDataCenter.getInstance().mSDKInfo.serverUrl + "/pay/order",
                parsMap, new HTRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing or non-numeric errno counts as 0, so such an answer goes
                            // on to read "data". For example, errno 7 with errmsg "x" becomes
                            // HTError("7","x").
                            int errno = HTJSONHelper.getInt(json, "errno");
                            if (0 != errno) {
                                listener.onHTPayOrderNumberFailed(new HTError("" + errno,
                                        HTJSONHelper.getString(json, "errmsg")));
                                return;
                            }
                            // A missing "data" throws JSONException and is reported as a "-1"
                            // error. Missing fields inside it come back as "", and a missing
                            // orderData comes back as null.
                            JSONObject data = json.getJSONObject("data");
                            listener.onHTPayOrderNumberCompleted(
                                    HTJSONHelper.getString(data, "orderNumber"),
                                    HTJSONHelper.getString(data, "serverId"),
                                    data.optJSONObject("orderData"));
                        } catch (JSONException e) {
                            listener.onHTPayOrderNumberFailed(HTError.getCustomError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Network failures and non-2xx answers both arrive here and are passed on
                        // with only the throwable's message.
                        listener.onHTPayOrderNumberFailed(HTError.getCustomError(error.getMessage()));
                    }
                });
    }
}
