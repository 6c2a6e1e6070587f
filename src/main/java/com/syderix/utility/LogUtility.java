/*
 * Wraps android.util.Log. Each message goes through String.valueOf, so a null msg is logged as
 * "null", and myLogDebug first checks BuildConfig.DEBUG.
 */
package com.syderix.utility;

import android.util.Log;

import com.syderix.deviceapi.BuildConfig;

/**
 * The library's logging. Debug messages are written only in debug builds.
 */
public class LogUtility {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void myLogErr(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void myLogDebug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
