package dvr.oneed.com.ait_wifi_lib.util;

import android.util.Log;

/** The library's log lines: d at debug level, print at info. */
public class LogUtil {
    private static final String TAG = "DvrLib";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
