/*
 * Wraps the default SharedPreferences with typed get and put overloads plus String-named aliases.
 * Every call looks the store up again through the application context, so any Context can be
 * passed in.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, such as the DVR's Wi-Fi name and password and the DVR's mode ("c_model").
 * They live in the default preferences, the same store SpUtils uses, so a key written through one
 * reads back through the other.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String get(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a get right after it sees the
        // value even before the value is saved.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The same as the String get and put; both names reach one store.
     */
    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }
}
