/*
 * Callback pairing a coded, typed result with a coded error message.
 */
package com.dalvovex.kuku.callback;

public interface ResultCallback<T>{

    void onData(int code, T data);

    void onError(int code, String msg);
}
