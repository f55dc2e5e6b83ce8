/*
 * Receives a raw successful OkHttp Response, or a status code and message on failure.
 */
package com.dalvovex.kuku.net.client.request;

import okhttp3.Response;

public interface ResponseListener {

    void onSuccess(Response response);

    void onError(int statusCode, String errMsg);
}
