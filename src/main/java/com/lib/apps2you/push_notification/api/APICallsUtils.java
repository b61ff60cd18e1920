/*
 * Returns wall-clock time in milliseconds since the Unix epoch.
 */
package com.lib.apps2you.push_notification.api;

public class APICallsUtils {
    public static long getCurrentTimeInMilliSecs() {
        return System.currentTimeMillis();
    }
}
