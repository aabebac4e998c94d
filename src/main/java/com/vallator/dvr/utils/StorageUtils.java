/*
 * Static helpers that read the external storage's mount state and free space through Environment
 * and StatFs, and the phone's brand, model and Android release from Build; nothing is cached, so
 * every call reads the current value.
 */
package com.vallator.dvr.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * The phone's storage, where downloads from the DVR go, and the phone's make.
 */
public class StorageUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The free space of the external storage in MB. */
    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division drops the remainder, so 1,572,864 free bytes give 1 and anything under
        // one MB gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
