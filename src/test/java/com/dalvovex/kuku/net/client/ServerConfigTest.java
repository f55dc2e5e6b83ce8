/*
 * Checks that ServerConfig.environment selects the base URL: 3 gives the dev host over HTTP and 7
 * the prod host over HTTPS.
 */
package com.dalvovex.kuku.net.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerConfigTest {

    @Test
    public void environmentPicksTheNextBaseUrl() {
        ServerConfig.environment = 3;
        assertEquals("http://dev.example", ServerConfig.getBaseUrl());
        ServerConfig.environment = 7;
        assertEquals("https://prod.example", ServerConfig.getBaseUrl());
    }
}
