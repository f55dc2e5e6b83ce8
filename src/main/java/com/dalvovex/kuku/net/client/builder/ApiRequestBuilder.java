/*
 * Builds an OkHttp request from the inherited url, headers and body plus the params and timestamp
 * set here, then sends it asynchronously, with the reply going to the listener through OkCallback.
 * Call setParams before enqueue. The params go into the query string in map order and the
 * timestamp is always added last, so a request reads like ".../user/info?page=2&timestamp=...".
 */
package com.dalvovex.kuku.net.client.builder;

import com.dalvovex.kuku.net.client.request.OkCallback;
import com.dalvovex.kuku.net.client.request.OkHttpProvider;
import com.dalvovex.kuku.net.client.request.ParamRequestBuilder;
import com.dalvovex.kuku.net.client.request.ResponseListener;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the params and the timestamp in the query. A null body is a GET; any other body is
 * POSTed as JSON.
 */
public class ApiRequestBuilder extends ParamRequestBuilder<ApiRequestBuilder> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Null means no extra query parameters; each value is written with String.valueOf, so a null
     * value becomes the text "null".
     */
    private Map<String, Object> params;
    private String timestamp;

    public ApiRequestBuilder(OkHttpProvider provider) {
        super(provider);
    }

    public ApiRequestBuilder setParams(Map<String, Object> params, String timestamp) {
        this.params = params;
        this.timestamp = timestamp;
        return this;
    }

    public void enqueue(ResponseListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        urlBuilder.addQueryParameter("timestamp", timestamp);
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        applyHeaders(builder, headers);
        // Without a body the builder keeps OkHttp's default method, GET.
        if (body != null) {
            builder.post(RequestBody.create(JSON, new Gson().toJson(body)));
        }
        provider.getClient().newCall(builder.build()).enqueue(new OkCallback(listener));
    }
}
