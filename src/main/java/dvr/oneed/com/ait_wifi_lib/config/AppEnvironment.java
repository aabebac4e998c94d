/*
 * Holds the app-wide settings for talking to the dashcam and for local storage: fixed key strings,
 * camera addresses and SD-card folders, plus local directory paths that start out under shared
 * external storage. A single shared instance is obtained through getInstance, and init is then
 * called on it with a Context. init stores that Context in a static field, applies the system
 * locale to its resources, and rebuilds every local directory path for the running API level.
 * getResources and getContext return null until init has run, and the directory fields keep their
 * load-time values until then.
 */
package dvr.oneed.com.ait_wifi_lib.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

public class AppEnvironment {

    private static AppEnvironment instance;

    public static Context context;

    /**
     * All sixteen key strings are distinct, so no two of them can name the same entry.
     */
    public static final String wifiSsidKey = "wifi_ssid",
            wifiGatewayKey = "wifi_gateway",
            wifiPasswordKey = "wifi_pwd",
            heartbeatKey = "heartbeat",
            productInfoKey = "product_info",
            firmwareVersionKey = "fw_version",
            languageListKey = "language_list",
            cameraNumKey = "camera_num",
            productIdKey = "product_id",
            previewModeKey = "m_preview",
            settingModeKey = "m_setting",
            playbackModeKey = "m_playback",
            cameraModelKey = "c_model",
            loadDataKey = "load_data",
            playbackFlagKey = "is_playback",
            btStatusKey = "bt_status";

    /**
     * Each SD-card folder starts with "/SD/" and ends with a slash, so a file name can be appended
     * directly to build a path on the camera.
     */
    public static final String apHostAddress = "192.72.1.1",
            cameraAddress = "192.72.1.100",
            eventPath = "/SD/Event/",
            videoPath = "/SD/Video/",
            picturePath = "/SD/Picture/",
            sharePath = "/SD/Share/F/";

    public static final String defaultWifiPassword = "12345678";

    public static final String firmwareFileName = "SD_CarDV.bin";

    public static final String emptyString = "";

    public static final String productCodeOne = "vallator_001";

    public static final String productCodeTwo = "vallator_002";

    public static final String dvrTag = "_DVR_";

    public static final String eventTag = "-e-";

    public static final String ddpaiTag = "_DDPai_";

    public static final String xiaofangName = "xiaofang";

    public static final String hyperionName = "HYPERION";

    public static final String productNameCn = "360行车记录仪";

    public static final String notFoundPage = "<html><body><h1>404 Not Found</h1></body></html>";

    public static final String unavailableMessage = "503 Service Unavailable";

    public static final String appFolderName = "Go Dashcam";

    /**
     * These three start equal and point at the shared external storage root plus the app folder,
     * ending in a separator; init overwrites them.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + appFolderName + File.separator;

    public static String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + appFolderName + File.separator;

    public static String defaultDir = Environment.getExternalStorageDirectory().getPath() + File.separator + appFolderName + File.separator;

    /**
     * Built once from baseDir at class load, so later changes to baseDir do not reach these
     * fields; that is why init reassigns each one. No separator is added because baseDir already
     * ends with one, e.g. ".../Go Dashcam/" + "cache".
     */
    public static String cacheDir = baseDir + "cache";

    public static String eventDir = baseDir + "Event";

    public static String videoDir = baseDir + "Video";

    public static String pictureDir = baseDir + "Picture";

    public static String shareVideoDir = baseDir + "share/video";

    public static String eventFlagDir = baseDir + ".event";

    public static String cycleDir = baseDir + ".cycle";

    public static String sharePicDir = baseDir + ".share/pic";

    public static String shareVideoHiddenDir = baseDir + ".share/video";

    public static String nmeaDir = baseDir + ".nmea";

    private AppEnvironment() {}

    /**
     * Guards on the static context, so this returns null before init rather than dereferencing an
     * unset Context.
     */
    public static Resources getResources() {
        if (context == null)
            return null;
        return getContext().getResources();
    }

    /**
     * Lazily creates the shared object with no Context; callers still need init before path or
     * resource access.
     */
    public static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    public void init(Context ctx) {

        // Stored statically, so the Context outlives this call and is shared by every caller of
        // getContext and getResources.
        context = ctx;

        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Pushes the JVM default locale into the resource configuration, applied with the current
        // display metrics, so later resource lookups through this Context use it.
        conf.locale = Locale.getDefault(); // 系统语言
        res.updateConfiguration(conf, dm);

        // Keeps the shared instance pointing at the object that was initialized.
        instance = this;

        // From API 30 on, paths move under the first directory returned for app-specific external
        // files; e.g. for a base P this gives rootDir P + "/Go Dashcam/" and videoDir P + "/Go
        // Dashcam/Normal".
        if (Build.VERSION.SDK_INT >= 30) {
            File[] dirs = ContextCompat.getExternalFilesDirs(ctx, null);
            rootDir = dirs[0].getPath() + File.separator + appFolderName + File.separator;
            baseDir = rootDir;
            defaultDir = rootDir;
            cacheDir = baseDir + "cache";
            eventDir = baseDir + "Event";
            // Both branches use "Normal" and "Photo" here, unlike the "Video" and "Picture" set at
            // class load.
            videoDir = baseDir + "Normal";
            pictureDir = baseDir + "Photo";
            shareVideoDir = baseDir + "share/video";
            eventFlagDir = baseDir + ".event";
            cycleDir = baseDir + ".cycle";
            sharePicDir = baseDir + ".share/pic";
            shareVideoHiddenDir = baseDir + ".share/video";
            nmeaDir = baseDir + ".nmea";
        } else {
            // Below API 30 the root is the same as the load-time value, but derived folders are
            // rebuilt for the new names.
            rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + appFolderName + File.separator;
            baseDir = rootDir;
            defaultDir = rootDir;
            cacheDir = baseDir + "cache";
            eventDir = baseDir + "Event";
            videoDir = baseDir + "Normal";
            pictureDir = baseDir + "Photo";
            shareVideoDir = baseDir + "share/video";
            eventFlagDir = baseDir + ".event";
            cycleDir = baseDir + ".cycle";
            sharePicDir = baseDir + ".share/pic";
            shareVideoHiddenDir = baseDir + ".share/video";
            nmeaDir = baseDir + ".nmea";
        }
    }

    public static Context getContext() {
        return context;
    }

}
