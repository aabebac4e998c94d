/*
 * Reads and writes the default SharedPreferences through the application context. Every write uses
 * apply, so it lands in memory at once and on disk later.
 */
package com.vallator.dvr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App flags such as "show_agreement_key" and "reset_wifi", kept in the default preferences, the
 * same store as the library's PreferenceUtils.
 */
public class SpUtils {

    private static SharedPreferences preferences(Context context) {
        // The same store whichever context is passed.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Reads the key as the type of defValue (String, Integer, Boolean, Long or Float).
     */
    public static Object get(Context context, String key, Object defValue) {
        // Example: get(ctx, show_agreement_key, 0) returns an Integer, or 0 if the key was never
        // stored.
        SharedPreferences sp = preferences(context);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Any other default, null included, is treated as a String; reading a key stored as
        // another type throws ClassCastException.
        return sp.getString(key, (String) defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // Removing a key that is absent changes nothing.
        preferences(context).edit().remove(key).apply();
    }
}
