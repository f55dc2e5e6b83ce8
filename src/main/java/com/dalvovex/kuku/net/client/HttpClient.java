/*
 * Sends API requests to the configured server and hands the parsed JSON reply to a callback on the
 * main thread. request builds the URL from ServerConfig and the api path, adds AppInfo's
 * User-Agent, and enqueues through one OkHttpProvider request builder. A successful HTTP reply is
 * read and then parsed on the main thread. A failed parse or code -1 goes to onError, and anything
 * else goes to onSuccess with the data element. HTTP and network failures reach the same onError,
 * except canceled calls, which are dropped.
 */
package com.dalvovex.kuku.net.client;

import android.os.Handler;
import android.os.Looper;

import com.dalvovex.kuku.AppInfo;
import com.dalvovex.kuku.net.client.builder.ApiRequestBuilder;
import com.dalvovex.kuku.net.client.request.OkHttpProvider;
import com.dalvovex.kuku.net.client.request.ResponseListener;
import com.dalvovex.kuku.util.LogUtil;
import com.dalvovex.kuku.util.TimeUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.Response;

public class HttpClient {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * OkHttpProvider and one pending count.
     */
    public static HttpClient instance;
    /**
     * Every ResponseCallback method is called inside a post to this handler, so callbacks run on
     * the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed by request as retrySize; doRequest sends only while it is below 1. The error paths
     * and the null-reply path reset it to 0.
     */
    private int pending = 0;
    private OkHttpProvider httpProvider = null;

    private HttpClient() {
        this.httpProvider = new OkHttpProvider();
    }

    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * The URL is the base URL, a slash and api; for example, api "user/login" under base B becomes
     * "B/user/login". params are set together with a fresh timestamp.
     */
    private void doRequest(int retrySize, String api, Map<String, Object> params,final Object body, final ResponseCallback callback) {
        if (retrySize < 1) {
            final String url = ServerConfig.getBaseUrl() + "/" + api;
            String timestamp = TimeUtil.getTimestamp();
            // The User-Agent is rebuilt for each request, so it picks up the latest sid and tid
            // saved from cookies.
            ApiRequestBuilder builder = httpProvider.newRequestBuilder()
                    .setUrl(url)
                    .addHeader("User-Agent", AppInfo.getUserAgent());
            builder.setParams(params, timestamp).setBody(body).enqueue(new ResponseListener() {
                @Override
                public void onSuccess(final Response response) {
                    // The body is read here, before the post, because string() does blocking I/O
                    // and a body can be read only once.
                    if (response.isSuccessful()) {
                        try {
                            final String responseBody = response.body().string();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JsonObject resp;
                                    int code;
                                    String msg;
                                    // A reply that is not a JSON object with code and msg goes to
                                    // onError with code 0.
                                    try {
                                        // A reply of [] fails this cast with a ClassCastException,
                                        // and {"code":1} with no msg throws on the null msg
                                        // element; both end in onError(0, ...).
                                        resp = (JsonObject) new JsonParser().parse(responseBody);
                                        if (resp == null) {
                                            pending = 0;
                                            return;
                                        }
                                        code = resp.get("code").getAsInt();
                                        msg = resp.get("msg").getAsString();
                                    } catch (RuntimeException e) {
                                        pending = 0;
                                        callback.onError(0, e.toString());
                                        return;
                                    }
                                    // -1 is the only server code treated as failure. Any other
                                    // code, including 0, goes to onSuccess with the data element,
                                    // which is null when the reply has no data key.
                                    if (code == -1) {
                                        pending = 0;
                                        callback.onError(code, msg);
                                        return;
                                    }
                                    JsonElement data = resp.get("data");
                                    callback.onSuccess(data);
                                }
                            });
                        }catch (Exception e){
                            // Reading the body can throw IOException; this calls the listener's
                            // own onError below, which resets pending and posts the failure to the
                            // callback.
                            pending = 0;
                            LogUtil.log("Error","Request failed:"+url);
                            e.printStackTrace();
                            onError(0, e.toString());
                        }
                    }
                }

                @Override
                public void onError(final int statusCode, final String errMsg) {
                    pending = 0;
                    // OkCallback passes exception.toString(), so a canceled call arrives as text
                    // containing "Canceled" and never reaches the callback.
                    if (errMsg != null && errMsg.contains("Canceled")) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(statusCode, errMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Public entry point; body travels with the request unchanged, and callback methods run on the
     * main thread.
     */
    public void request(String api, Map<String, Object> params, final Object body, final ResponseCallback callback) {
        doRequest(pending, api, params, body, callback);
    }

    /**
     * onSuccess gets the reply's data element. In onError, code 0 marks a network, read or parse
     * failure; other codes come from the HTTP status or the reply.
     */
    public interface ResponseCallback {
        void onSuccess(JsonElement data);
        void onError(int code, String info);
    }
}
