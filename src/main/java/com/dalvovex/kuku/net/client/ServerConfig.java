/*
 * Picks the API base URL from the static environment switch, which starts at 2.
 */
package com.dalvovex.kuku.net.client;

public class ServerConfig {
    /**
     * Read on every getBaseUrl call, so changing it at runtime redirects later requests; values
     * outside 0 to 5 fall back to the same URL as 2.
     */
    public static int environment = 2;

    public static String getBaseUrl() {
        String baseUrl = "https://prod.example";
        switch (environment) {
            case 0:
                baseUrl = "http://192.168.0.88:9020";
                break;
            case 1:
                baseUrl = "https://tunnel.example";
                break;
            case 2:
                baseUrl = "https://prod.example";
                break;
            case 3:
                baseUrl = "http://dev.example";
                break;
            case 4:
                baseUrl = "http://192.168.0.21:9020";
                break;
            case 5:
                baseUrl = "http://mobile.example";
                break;
            default:
        }
        return baseUrl;
    }
}
