/*
 * Sends debug-level messages to Android's Log under the given tag.
 */
package com.dalvovex.kuku.util;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
