package com.dalvovex.kuku.util;

public class TimeUtil {

    /**
     * The current time in milliseconds.
     */
    public static String getTimestamp() {
        // Milliseconds since the Unix epoch, as plain decimal digits with no separators.
        return String.valueOf(System.currentTimeMillis());
    }
}
