/*
 * Base fluent builder that holds a request's URL, body and headers. Each setter returns this, cast
 * to the subclass type T, so calls chain without losing subclass methods.
 */
package com.dalvovex.kuku.net.client.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class RequestBuilder<T extends RequestBuilder> {

    protected OkHttpProvider provider;
    protected String url;
    protected Object body;
    protected Map<String, String> headers;

    public RequestBuilder(OkHttpProvider provider) {
        this.provider = provider;
    }

    public T setBody(Object body) {
        this.body = body;
        return (T) this;
    }


    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * Headers keep insertion order; adding the same key twice keeps only the last value.
     */
    public T addHeader(String key, String value) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, value);
        return (T) this;
    }

    /**
     * Leaves the builder untouched when there are no headers; otherwise it replaces every header
     * already on the builder with this set.
     */
    protected void applyHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headerBuilder.add(key, headers.get(key));
            }
            builder.headers(headerBuilder.build());
        }
    }


}
