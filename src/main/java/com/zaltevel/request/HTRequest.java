package com.zaltevel.request;

import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.listener.HTRequestListener;

import java.util.Map;

import org.apache.http.Header;

/**
 * One GET or POST to the HT server. The answer comes back on the calling thread's looper: the
 * body of a 2xx answer to onSuccess, anything else to onFailure.
 */
public class HTRequest {

    /**
     * One client shared by every HTRequest, so its settings and pool apply to all requests of the
     * process.
     */
    private static final AsyncHttpClient mClient = new AsyncHttpClient();
    private boolean mAddPubPars = true;
    private boolean mShowProgressDialog = true;

    /**
     * Whether the common parameter appId (from the SDK settings) is added. Default true.
     */
    public void setAddPubPars(boolean addPubPars) {
        mAddPubPars = addPubPars;
    }

    /**
     * Whether a progress dialog is shown on the game's activity while the request runs. Default
     * true; the request must then start on the UI thread.
     */
    public void setShowProgressDialog(boolean showProgressDialog) {
        mShowProgressDialog = showProgressDialog;
    }

    public void getWithURL(String url, Map<String, String> params, HTRequestListener listener) {
        send(false, url, params, listener);
    }

    public void postWithURL(String url, Map<String, String> params, HTRequestListener listener) {
        send(true, url, params, listener);
    }

    private void send(boolean post, String url, Map<String, String> params,
            final HTRequestListener listener) {
        // Null params and null values are left out.
        RequestParams requestParams = new RequestParams(params);
        if (mAddPubPars) {
            // Put after the caller's params, so it replaces any appId the caller passed.
            requestParams.put("appId", HTDataCenter.getInstance().mSDKInfo.appId);
        }
        // Needs HTDataCenter's activity set. Without a dialog this stays null, which onFinish
        // checks.
        final ProgressDialog dialog = mShowProgressDialog
                ? ProgressDialog.show(HTDataCenter.getInstance().mActivity, null, "请稍候...") : null;
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The listener must not be null. Status code and headers are not passed on.
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // Only the Throwable reaches the listener; the status code and any error body are
                // dropped.
                listener.onFailure(error);
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onFailure, so the dialog closes either way.
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        };
        if (post) {
            mClient.post(url, requestParams, handler);
        } else {
            mClient.get(url, requestParams, handler);
        }
    }
}
