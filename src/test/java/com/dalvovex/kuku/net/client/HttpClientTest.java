/*
 * Drives BaseRequester and HttpClient end to end against a MockWebServer reached through the JVM's
 * HTTP proxy properties. One server is shared by all tests: each test enqueues a reply, makes a
 * request, then takes the recorded request so the next takeRequest sees the next one. Result
 * collects whichever callback fires, and await idles the main looper so callbacks posted there
 * run. The tests cover the request shape, each error path, and how response cookies are stored,
 * broadcast and sent back.
 */
package com.dalvovex.kuku.net.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.dalvovex.kuku.AppInfo;
import com.dalvovex.kuku.MyApplication;
import com.dalvovex.kuku.net.client.request.OkHttpProvider;
import com.dalvovex.kuku.presenter.base.BaseRequester;
import com.google.gson.JsonElement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The app asks for http://dev.example; the JVM's proxy setting sends that to a MockWebServer on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static MockWebServer server;

    /**
     * Exposes BaseRequester.request. The target given here is sent as the JSON body, and a null
     * target makes the call a GET.
     */
    static class UserRequester extends BaseRequester {
        UserRequester(Object target) {
            super(target);
        }

        Result info(Map<String, Object> params) {
            Result result = new Result();
            request("user/info", params, result);
            return result;
        }
    }

    /**
     * The fields stay null until a callback sets them, which is how await tells that a call has
     * finished.
     */
    static class Result implements HttpClient.ResponseCallback {
        JsonElement data;
        Integer code;
        String info;

        @Override
        public void onSuccess(JsonElement data) {
            this.data = data;
        }

        @Override
        public void onError(int code, String info) {
            this.code = code;
            this.info = info;
        }

        /** Runs the main looper until a callback has been called. */
        Result await() throws InterruptedException {
            // Runs at most 250 rounds of 20 ms, about 5 seconds. If no callback comes, the loop
            // just ends and the later assertions fail on the null fields.
            for (int i = 0; i < 250 && data == null && code == null; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
        // Clears the proxy so later test classes in the same JVM are not routed to the stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void pointAtServer() {
        ServerConfig.environment = 3;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Test
    public void requestSendsParamsUserAgentAndTargetAndPassesData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"kuku\"}}"));
        Result result = new UserRequester(Collections.singletonMap("uid", 7))
                .info(Collections.<String, Object>singletonMap("page", 2)).await();

        RecordedRequest request = server.takeRequest();
        // The params land in the query before the timestamp, and the non-null target makes the
        // method POST.
        assertTrue(request.getRequestLine(), request.getRequestLine().startsWith("POST http://dev.example/user/info?page=2&timestamp="));
        assertEquals(AppInfo.getUserAgent(), request.getHeader("User-Agent"));
        assertEquals("{\"uid\":7}", request.getBody().readUtf8());
        assertEquals("kuku", result.data.getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void errorsGoToOnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Result result = new UserRequester(null).info(null).await();
        server.takeRequest();
        assertEquals(500, (int) result.code);
        // A non-2xx status reaches onError with the status as the code and "fail status=" plus the
        // status as the info.
        assertEquals("fail status=500", result.info);

        server.enqueue(new MockResponse().setBody("{\"code\":-1,\"msg\":\"no user\",\"data\":null}"));
        result = new UserRequester(null).info(null).await();
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // A sequence number above 0 means this request reused the connection that carried the 500
        // reply.
        assertTrue("the connection is back in the pool after the 500", request.getSequenceNumber() > 0);
        // An envelope with code -1 goes to onError with that code and the envelope's msg as the
        // info.
        assertEquals(-1, (int) result.code);
        assertEquals("no user", result.info);

        // a reply that is not the JSON envelope, and one cut off while its body is read
        server.enqueue(new MockResponse().setBody("<html>down</html>"));
        result = new UserRequester(null).info(null).await();
        server.takeRequest();
        // A body that is not the envelope, like one cut off mid-read below, is reported with code
        // 0.
        assertEquals(0, (int) result.code);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":1}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        result = new UserRequester(null).info(null).await();
        server.takeRequest();
        assertEquals(0, (int) result.code);

        // a server that is gone, reached on a new connection
        MockWebServer gone = new MockWebServer();
        gone.start();
        gone.shutdown();
        System.setProperty("http.proxyPort", String.valueOf(gone.getPort()));
        // Drops kept-alive connections to the first server, so the next call has to connect
        // through the new proxy port, where nothing listens.
        new OkHttpProvider().getClient().connectionPool().evictAll();
        result = new UserRequester(null).info(null).await();
        assertEquals(0, (int) result.code);
        // For a connection failure the info starts with the exception's class name.
        assertTrue(result.info, result.info.startsWith("java.net.ConnectException"));
    }

    @Test
    public void responseCookiesAreStoredBroadcastAndSentBack() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "dalvovex_sid=s1; Path=/")
                .setBody("{\"code\":0,\"msg\":\"ok\",\"data\":1}"));
        new UserRequester(null).info(null).await();
        server.takeRequest();

        // The cookie is kept for the host dev.example in the WebView CookieManager and saved under
        // its name in the "cookie" preferences.
        assertTrue(CookieManager.getInstance().getCookie("dev.example").contains("dalvovex_sid=s1"));
        assertEquals("s1", MyApplication.getInstance().getSharedPreferences("cookie", 0).getString("dalvovex_sid", null));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        // The broadcast is limited to the app's package and carries the value as an extra named
        // after the cookie.
        assertEquals("broadsend.cookie", broadcast.getAction());
        assertEquals("com.dalvovex.kuku", broadcast.getPackage());
        assertEquals("s1", broadcast.getStringExtra("dalvovex_sid"));

        // a later cookie keeps the earlier ones; a Secure cookie goes back over HTTPS only
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "dalvovex_tid=t1; Path=/")
                .addHeader("Set-Cookie", "token=x; Path=/; Secure").setBody("{\"code\":0,\"msg\":\"ok\",\"data\":2}"));
        new UserRequester(null).info(null).await();
        // This request went out before its reply set the new cookies, so only the first one is
        // sent.
        assertEquals("dalvovex_sid=s1", server.takeRequest().getHeader("Cookie"));

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":3}"));
        new UserRequester(null).info(null).await();
        RecordedRequest request = server.takeRequest();
        assertEquals("dalvovex_sid=s1; dalvovex_tid=t1", request.getHeader("Cookie"));
        // The stored sid and tid values are appended to the User-Agent as its last two slots.
        assertTrue(request.getHeader("User-Agent"), request.getHeader("User-Agent").endsWith("/s1/t1)"));
    }
}
