/*
 * Wrappers over android.util.Log: d and debug make the same call, as do info, log and print.
 */
package com.vallator.dvr.utils;

import android.util.Log;

/**
 * The app's log lines, under one tag. debug and d go out at debug level, the others at info.
 */
public class LogUtils {
    private static final String TAG = "DvrLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The only method that logs under the caller's own tag instead of DvrLog.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
