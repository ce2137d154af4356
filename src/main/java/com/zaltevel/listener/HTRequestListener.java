package com.zaltevel.listener;

/**
 * Answer of HTRequest: the body of a 2xx answer, or the error.
 */
public interface HTRequestListener {

    void onSuccess(String response);

    /**
     * Callers turn the message into an HTError with code "-1".
     */
    void onFailure(Throwable error);
}
