/*
 * Holds one process-wide OkHttpClient and hands out request builders bound to it. The first
 * constructor call decides that client: a client passed in is used as is. Otherwise a client is
 * built whose cookie jar keeps cookies in the WebView CookieManager, so WebView pages and API
 * calls share them. Values of the dalvovex_sid and dalvovex_tid cookies are also saved to the
 * "cookie" preferences and broadcast within the app. mainHandler is shared with OkCallback for
 * main-thread delivery.
 */
package com.dalvovex.kuku.net.client.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.dalvovex.kuku.MyApplication;
import com.dalvovex.kuku.net.client.builder.ApiRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpProvider {

    /**
     * Static, so every provider instance uses the client chosen by the first constructor; a client
     * passed to a later constructor is ignored.
     */
    private static OkHttpClient client;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpProvider() {
        this(null);
    }

    public OkHttpProvider(OkHttpClient okHttpClient) {
        if (client == null) {
            synchronized (OkHttpProvider.class) {
                if (client == null) {
                    if(okHttpClient == null){
                        client = new OkHttpClient().newBuilder().cookieJar(new CookieJar() {
                            @Override
                            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                                ArrayList<Cookie> cookies = new ArrayList<>();
                                CookieManager cookieManager = CookieManager.getInstance();
                                // Cookies are looked up by the full request URL, so
                                // CookieManager's domain and path matching decides which ones are
                                // sent.
                                String cookieStr = cookieManager.getCookie(httpUrl.toString());
                                // no cookies stored for this url yet
                                if (cookieStr == null) {
                                    return cookies;
                                }
                                // getCookie joins pairs with "; ", so "a=1; b=2" splits into "a=1"
                                // and " b=2"; entries without "=" are skipped, and entries
                                // Cookie.parse rejects are left out.
                                String[] entries = cookieStr.split(";");
                                for(int i=0;i<entries.length;i++){
                                    int index = entries[i].indexOf("=");
                                    if (index < 0) continue;
                                    String name = entries[i].substring(0,index);
                                    Log.v("1","cookieName:"+name);
                                    Cookie cookie = Cookie.parse(httpUrl,entries[i]);
                                    if (cookie != null) cookies.add(cookie);
                                }

                                return cookies;
                            }

                            @Override
                            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                                // An empty list returns early. Each cookie replaces the stored one
                                // of the same name; the others stay.
                                if(list.size()>0){
                                    CookieManager manager = CookieManager.getInstance();

                                    //sid,tid分开处理
                                    SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("cookie",Context.MODE_PRIVATE).edit();
                                    // Limited to this app's package by setPackage. It is sent even
                                    // when the list holds neither session cookie, and then it
                                    // carries no extras.
                                    Intent broadcast = new Intent("broadsend.cookie");
                                    broadcast.setPackage(MyApplication.getContext().getPackageName());
                                    for(Cookie item : list){
                                        // Set with its attributes for the URL that answered.
                                        manager.setCookie(httpUrl.toString(),item.toString());
                                        // Only these two names go to preferences and the
                                        // broadcast; a later cookie of the same name in the list
                                        // overwrites the earlier value.
                                        if(item.name().equals("dalvovex_sid") || item.name().equals("dalvovex_tid")){
                                            editor.putString(item.name(),item.value());
                                            broadcast.putExtra(item.name(),item.value());
                                        }
                                    }

                                    // commit writes synchronously, so the values are stored before
                                    // the broadcast goes out and before the next getUserAgent call
                                    // reads them.
                                    editor.commit();
                                    //发送广播
                                    MyApplication.getContext().sendBroadcast(broadcast);
                                }
                            }
                        }).build();
                    }else {
                        client = okHttpClient;
                    }
                }
            }
        }

    }

    /**
     * Returns the shared static client, not one tied to this instance.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Each call returns a new builder that is given this provider.
     */
    public ApiRequestBuilder newRequestBuilder() {
        return new ApiRequestBuilder(this);
    }

}
