/*
 * Holds the app's folder paths as static fields that every screen shares; they stay null until set
 * at start. The nested ExtraKeys class names the intent extras.
 */
package com.vallator.dvr.constant;

/**
 * The app's folders and the keys of the extras its screens hand each other. DvrApp sets the
 * folders at start, then AppBootstrap.
 */
public class AppConstants {
    /** The storage root the app's folder is in. */
    public static String rootPath;
    /** The app's folder, rootPath/Go Dashcam. */
    public static String appDir;
    public static String picDir;
    public static String thumbnailDir;
    /** Where a copy of a DVR file is looked for on the phone, by the file's name. */
    public static String downloadDir;

    /**
     * The extra keys are constants, so the sender and the receiver use the same string.
     */
    public static class ExtraKeys {
        /** The DVR's menu reply, handed to the settings screen. */
        public static final String MENU_INFO = "menu_info";
        /** The page a web screen opens. */
        public static final String webUrl = "web_url";
    }
}
