/*
 * Base for requesters that send API calls through the shared HttpClient, using the object given at
 * construction as the body of every request.
 */
package com.dalvovex.kuku.presenter.base;

import com.dalvovex.kuku.net.client.HttpClient;

import java.util.Map;

public class BaseRequester {

    protected Object target = null;

    public BaseRequester(Object target) {
        this.target = target;
    }

    /**
     * url is the API path that HttpClient appends to the base URL, not a full URL.
     */
    protected void request(String url, Map<String, Object> params, HttpClient.ResponseCallback callback) {
        HttpClient.getInstance().request(url, params, target, callback);
    }

}
