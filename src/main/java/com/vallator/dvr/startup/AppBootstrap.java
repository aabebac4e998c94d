/*
 * Holds one lazily made instance whose init finishes folder setup after the paths are chosen.
 */
package com.vallator.dvr.startup;

import android.content.Context;

import com.vallator.dvr.constant.AppConstants;

import java.io.File;

/**
 * Sets up the app's folders once DvrApp has chosen them in AppConstants.
 */
public class AppBootstrap {
    private static AppBootstrap instance;

    /**
     * context is not used; every call returns the same instance.
     */
    public static AppBootstrap getInstance(Context context) {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    /** Makes the app's folders and keeps downloaded copies in the app's folder. */
    public void init() {
        AppConstants.downloadDir = AppConstants.appDir;
        // picDir and thumbnailDir must be set first, because new File(null) throws
        // NullPointerException.
        new File(AppConstants.picDir).mkdirs();
        new File(AppConstants.thumbnailDir).mkdirs();
    }
}
