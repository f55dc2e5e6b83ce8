/*
 * Abstract builder layer that only forwards the provider to RequestBuilder and keeps the self-type
 * T for chaining.
 */
package com.dalvovex.kuku.net.client.request;

public abstract class ParamRequestBuilder<T extends ParamRequestBuilder> extends RequestBuilder<T> {

    public ParamRequestBuilder(OkHttpProvider provider) {
        super(provider);
    }
}
