/*
 * Small helpers a screen calls on setup: one applies the immersion bar, and the other asks the
 * library's WifiUtils whether the phone is on the DVR's network.
 */
package com.vallator.dvr.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.gyf.immersionbar.ImmersionBar;

import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

public class ActivityUtils {

    /** Lays the screen out under the status bar, as the screens' own immersion setup does. */
    public static void applyStatusBar(Activity activity) {
        ImmersionBar.with(activity).init();
    }

    /**
     * 1 when the phone is not on the DVR's Wi-Fi, so a screen works on the phone's files only;
     * 0 when it is.
     */
    public static int getDeviceType(Activity activity) {
        // The Wi-Fi service is fetched from the application context, not from the activity.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return WifiUtils.checkWifi(wifiManager, activity) ? 0 : 1;
    }
}
