/*
 * Writes debug-level lines under the same tag AppLogger uses, so one filter shows both.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import android.util.Log;

/** Debug log lines of the library. */
public class DebugLog {
    private static final String TAG = "DvrLib";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
