/*
 * Reads the stored firmware line from preferences on every call and answers each model question
 * with a substring check on it; an unset line is "" and gives false everywhere.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import android.content.Context;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

/**
 * Tells DVR models apart by the firmware version line the settings screens store as
 * "product_info", e.g. "a:b:f730c_V1$0005": its last part names the model, and the two
 * characters after the '$' and one more are the product code.
 */
public class DeviceUtils {

    /** The f480 family, whose resolution and clip-length labels are its own. */
    public static boolean isCustomModel(Context context) {
        return firmware(context).contains("f480");
    }

    public static boolean isF730cModel(Context context) {
        return firmware(context).contains("f730c");
    }

    /** Product code "05": the models whose resolutions read SHD and HD. */
    public static boolean isHdModel(Context context) {
        String firmware = firmware(context);
        int flags = firmware.lastIndexOf('$') + 1;
        // For "a:b:f730c_V1$0005" the '$' is at index 12, so flags is 13, and characters 15 and 16
        // are "05"; with no '$' flags is 0 and the answer is false.
        return flags > 0 && firmware.length() >= flags + 4 && "05".equals(firmware.substring(flags + 2, flags + 4));
    }

    private static String firmware(Context context) {
        return PreferenceUtils.getString(context, AppEnvironment.productInfoKey, "");
    }
}
