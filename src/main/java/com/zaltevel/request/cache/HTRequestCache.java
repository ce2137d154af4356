/*
 * Holds one cached HTTP request as a plain mutable bean: its id, method, url, parameter map and
 * retry count. Two static helpers turn the method into the stored integer and back.
 */
package com.zaltevel.request.cache;

import java.util.Map;

/**
 * One cached request as HTRequestCacheManager stores it.
 */
public class HTRequestCache {

    public enum HttpMode {
        Get, Post
    }

    private String reqId;
    private HttpMode httpMode;
    private String url;
    private Map<String, String> params;
    private int retryCount;

    /**
     * Get -> 0, Post -> 1 (the stored http_mode).
     */
    public static int httpModeToInt(HttpMode httpMode) {
        // Only Post maps to 1, so Get and a null mode both give 0.
        return HttpMode.Post == httpMode ? 1 : 0;
    }

    public static HttpMode intToHttpMode(int httpMode) {
        // Any number other than 1, such as 0, 2 or -1, reads back as Get, so the two helpers
        // round-trip only for 0 and 1.
        return 1 == httpMode ? HttpMode.Post : HttpMode.Get;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public HttpMode getHttpMode() {
        return httpMode;
    }

    public void setHttpMode(HttpMode httpMode) {
        this.httpMode = httpMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // Stores the caller's map reference itself, so later changes the caller makes to that map
        // show through getParams.
        this.params = params;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "HTRequestCache{reqId=" + reqId + ", httpMode=" + httpMode + ", url=" + url
                + ", params=" + params + ", retryCount=" + retryCount + "}";
    }
}
