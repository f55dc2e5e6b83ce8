/*
 * Adapts OkHttp's Callback to ResponseListener. Successful responses pass straight through on the
 * calling thread, while network failures and non-2xx statuses are posted to the main thread as
 * errors.
 */
package com.dalvovex.kuku.net.client.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkCallback implements Callback {
    private ResponseListener listener;
    public OkCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        OkHttpProvider.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Failures carry code 0 and the exception's toString text, which HttpClient checks
                // for "Canceled".
                listener.onError(0, exception.toString());
            }
        });
    }

    /**
     * Only 2xx responses reach onSuccess. Others are closed at once and reported with their
     * status; for example, 404 gives onError(404, "fail status=404").
     */
    @Override
    public void onResponse(Call call, final Response response) {
        if (response.isSuccessful()) {
            listener.onSuccess(response);
        }else {
            response.close();
            OkHttpProvider.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(response.code(), "fail status=" + response.code());
                }
            });
        }
    }
}
