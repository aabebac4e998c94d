/*
 * Writes log lines under one tag through android.util.Log: trace at verbose level, debug at debug
 * level and info at info level.
 */
package dvr.oneed.com.ait_wifi_lib.util;

import android.util.Log;

/** The library's log lines at three levels. */
public class AppLogger {
    private static final String TAG = "DvrLib";

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
