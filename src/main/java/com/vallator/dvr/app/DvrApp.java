/*
 * Application subclass that prepares process-wide state at start-up and tears down the device link
 * when the app leaves the foreground. onCreate sets the storage paths in AppConstants by API
 * level, runs AppBootstrap, registers the lifecycle watcher, then configures the download, image
 * and video libraries. Public static fields act as shared state for other classes. The watcher
 * counts resumed activities; once none is resumed and the main device screen exists, a stopping
 * activity makes it release the Command, cancel heartbeat requests, reset the stored mode, unbind
 * Wi-Fi or stop UdpService, depending on that mode and the preview, recording and settings flags.
 */
package com.vallator.dvr.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.startup.AppBootstrap;
import com.vallator.dvr.ui.activity.MainDeviceActivity;
import com.vallator.dvr.ui.device.UdpService;
import com.vallator.dvr.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

import java.io.File;
import java.net.Proxy;

import okhttp3.Call;

/**
 * 应用入口：负责初始化各类组件、监听 Activity 生命周期、管理前后台切换时的资源释放。
 */
public class DvrApp extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application object is
     * created.
     */
    private static DvrApp instance;
    public String lastMessage;

    private static final String TAG = "DvrApp";
    /**
     * Starts at -1; nothing in this class changes it, so any other value comes from elsewhere.
     */
    public static int currentMode = -1;
    /**
     * Only read here: the playback branch checks previewActive and recordingActive, and the
     * setting branch checks settingsOpen, to choose how much to tear down.
     */
    public static boolean recordingActive, previewActive, settingsOpen;
    public static String streamUrl;

    public static String deviceLanguage;
    public static int retryCount;
    public static String clientId;
    /**
     * Empty strings rather than null, so callers can call string methods on them before a real
     * value is set.
     */
    public static String deviceId = "", dvrPlayBackMode = "";
    public static String deviceModel;
    public String statusText = "";

    public double latitude;
    public double longitude;
    public double speed;

    // resumedCount：处于 resumed 状态的 Activity 数量，用于判断前后台
    public int startCount = 0, resumedCount = 0;
    // 主界面是否已创建（用于在 Activity 停止时判断是否需要释放资源）
    public boolean mainActivityCreated = false;
    public static boolean debugEnabled = false;
    // True while DvrMediaAdapter has thumbnail loads pending.
    public static boolean hasThumbnailTask;
    // 27.5 when the firmware version marks a 27.5 fps device (DvrSettingActivity2's menu parse).
    public static double videoFps;

    public static String getClientId() {
        return clientId;
    }

    /**
     * Returns the single application object that the lifecycle callbacks also use to reach the
     * application context.
     */
    public static DvrApp getInstance() {
        return instance;
    }

    public static String getDeviceLanguage() {
        return deviceLanguage;
    }

    /**
     * 注册 Activity 生命周期回调：
     * - 统计处于前台的 Activity 数量。
     * - 应用进入后台时根据 DVR 当前模式（预览 / 回放 / 设置）决定释放哪些资源。
     */
    private void watchActivityLifecycle() {
        // Registered once from onCreate; the framework calls these callbacks on the main thread,
        // which is why the plain int counters are updated without locking.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 主 Activity 创建时标记状态，用于后续生命周期回调中判断是否需要处理停止任务
                if (activity instanceof MainDeviceActivity) {
                    // Nothing in this class clears this flag, so once the main screen has been
                    // created, background teardown stays enabled for the rest of the process.
                    mainActivityCreated = true;
                    LogUtils.log("MainActivity#onActivityCreated");
                }
                LogUtils.log(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause decrements and resume increments. For example, A is resumed (1); opening B
                // pauses A (0) and resumes B (1); A then stops with the count at 1, so the
                // foreground branch runs.
                resumedCount--;
                LogUtils.log("onActivityPaused" + resumedCount);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedCount++;
                LogUtils.log("onActivityResumed" + resumedCount);
                Log.i(TAG, "onActivityResumed: ---" + resumedCount);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            /**
             * 当 app 进入后台（resumedCount<=0）且主界面已创建时，根据当前模式
             * 取消心跳、恢复预览模式、调整 WIFI 并停止 UdpService。
             */
            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.log("onActivityStopped" + resumedCount);
                String name = activity.getClass().getSimpleName();
                Log.i(TAG, "onActivityStopped: name---" + name);
                if (!TextUtils.isEmpty(name) && !name.equals("DvrFileBrowserActivity")
                        && !name.equals("CaptureFileBrowserActivity")) {
                    name.equals("LocalFileBrowserActivity");
                }

                // Uses <= 0 rather than == 0, so a count that drifts below zero still counts as
                // background.
                if (resumedCount <= 0) {
                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (mainActivityCreated) {
                        // Released before the mode is checked, so it happens in every mode,
                        // including when a branch below returns early.
                        new Command(DvrApp.getInstance().getApplicationContext()).release();
                        // An unset preference reads as m_preview, which falls through to the last
                        // branch.
                        String mode = PreferenceUtils.getString(getApplicationContext(),
                                "c_model", "m_preview");
                        // In playback mode the teardown runs only while preview or recording is
                        // flagged. Otherwise nothing is cancelled or unbound, and only the
                        // background line is logged.
                        if (mode.equals("m_playback")) {
                            if (previewActive || recordingActive) {
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                // Resetting the stored mode to m_preview means the next background
                                // stop takes the final branch.
                                PreferenceUtils.putString(getApplicationContext(), "c_model", "m_preview");
                                WifiUtils.setWifiBound(wifiManager, getApplicationContext(), false);
                                stopService(new Intent(getApplicationContext(), UdpService.class));
                                // Returning skips the background log line below.
                                return;
                            }

                        } else if (mode.equals("m_setting")) {
                            // With settings closed, this is the full teardown. With settings open,
                            // only the mode is reset and heartbeats are cancelled, so the Wi-Fi
                            // binding and UdpService stay up.
                            if (!settingsOpen) {
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                PreferenceUtils.putString(getApplicationContext(), "c_model", "m_preview");
                                WifiUtils.setWifiBound(wifiManager, getApplicationContext(), false);
                                stopService(new Intent(getApplicationContext(), UdpService.class));
                                return;
                            } else {
                                PreferenceUtils.putString(getApplicationContext(), "c_model", "m_preview");
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                            }
                        } else {
                            // Preview or any other mode unbinds Wi-Fi and stops UdpService, but
                            // leaves heartbeat requests and the stored mode unchanged.
                            WifiUtils.setWifiBound(wifiManager, getApplicationContext(), false);
                            stopService(new Intent(getApplicationContext(), UdpService.class));
                        }
                    }
                    Log.i(TAG, "onActivityStopped: app 后台运行");
                } else {
                    Log.i(TAG, "onActivityStopped: app 前台运行");
                }
            }

        });

    }

    public static String getStreamUrl() {
        return streamUrl;
    }


    /**
     * Sends the enter-playback request through RequestManager; the callback only logs the error
     * message or the response and changes no state.
     */
    private void enterPlayback() {
        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(),
                new StringCallback() {

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i(TAG, "onError: enterPlayback onError ---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse411: ---" + response);
                        if (response != null) {
                            response.contains("OK");
                        }
                    }
                });
    }

    public int getStartCount() {
        return startCount;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes kept in them can load
        // during start-up.
        MultiDex.install(this);
    }

    /**
     * Only writes a log line; it releases nothing.
     */
    public void logAppExit() {
        Log.i(TAG, "onDestroy: APP退出");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because AppEnvironment.cacheDir is later used as the image disk cache
        // directory.
        AppEnvironment.getInstance().init(getApplicationContext());
        instance = this;
        // From Android 11 (R) on, the root is the first app-specific external files directory
        // (primary storage); before that it is the shared external storage root. Both branches
        // derive the same subfolders from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 存储根目录：应用专属外部存储目录
            AppConstants.rootPath = ContextCompat.getExternalFilesDirs(this, null)[0].getPath();
            // 应用文件目录
            AppConstants.appDir = AppConstants.rootPath + "/Go Dashcam";
            // 图片文件目录
            AppConstants.picDir = AppConstants.appDir + "/.pic";
            // 缩略图文件目录
            AppConstants.thumbnailDir = AppConstants.appDir + "/.thumbnails";
        } else {
            // 存储根目录：外部存储根目录
            AppConstants.rootPath = Environment.getExternalStorageDirectory().toString();
            // 应用文件目录
            AppConstants.appDir = AppConstants.rootPath + "/Go Dashcam";
            // 图片文件目录
            AppConstants.picDir = AppConstants.appDir + "/.pic";
            // 缩略图文件目录
            AppConstants.thumbnailDir = AppConstants.appDir + "/.thumbnails";
        }
        // Runs after the AppConstants paths and the instance are assigned.
        AppBootstrap.getInstance(this).init();
        watchActivityLifecycle();

        // The connection connects directly and ignores any system proxy, so downloads go straight
        // to the address requested. The connect timeout of 15_000 ms is 15 seconds; the read
        // timeout keeps the connection's default.
        FileDownloader.init(this.getApplicationContext(), new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000)
                        .proxy(Proxy.NO_PROXY))));

        // 初始化图片加载器 ImageLoader
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024))
                .memoryCacheSize(2*1024*1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(AppEnvironment.cacheDir)))
                .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple())
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5s), readTimeout (30s)
                .writeDebugLogs()
                .build();

        // 使用该配置初始化 ImageLoader
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

        // Sets the process-wide video view configuration, with auto-rotate enabled and a player
        // factory.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create(this))
                .setAutoRotate(true)
                .setPlayerFactory(AndroidMediaPlayerFactory.create(this))
                .build());

    }

    /**
     * The memory and termination overrides only call through to the framework; no cache or
     * connection is released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * The static setters replace the shared value for the whole process without validation; null
     * is stored as given.
     */
    public static void setClientId(String clientId) {
        DvrApp.clientId = clientId;
    }

    public static void setDeviceLanguage(String deviceLanguage) {
        DvrApp.deviceLanguage = deviceLanguage;
    }

    public static void setStreamUrl(String streamUrl) {
        DvrApp.streamUrl = streamUrl;
    }
}
