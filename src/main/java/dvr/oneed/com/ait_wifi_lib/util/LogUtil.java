/*
 * Thin forwarders to AppLogger, so lines from both helpers share one tag and can be filtered
 * together.
 */
package dvr.oneed.com.ait_wifi_lib.util;

/** The library's log lines under AppLogger's tag: d at debug level, print at info. */
public class LogUtil {

    public static void d(String msg) {
        AppLogger.debug(msg);
    }

    public static void print(String msg) {
        AppLogger.info(msg);
    }
}
