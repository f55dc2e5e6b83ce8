/*
 * Abstract base that adds nothing to HttpClient.ResponseCallback; subclasses supply both of its
 * methods.
 */
package com.dalvovex.kuku.net.client;

public abstract class AbstractApiCallback implements HttpClient.ResponseCallback {

}
