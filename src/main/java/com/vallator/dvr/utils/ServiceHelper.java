/*
 * Passes the bind choice, with the Wi-Fi service, to the library's WifiUtils.
 */
package com.vallator.dvr.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

/**
 * Sends the app's traffic through the DVR's Wi-Fi (start(true)) or gives it back (start(false)).
 */
public class ServiceHelper {
    private final Context context;

    public ServiceHelper(Context context) {
        // Only the application context is kept, so a screen passed in is not held.
        this.context = context.getApplicationContext();
    }

    public void start(boolean bind) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiUtils.setWifiBound(wifiManager, context, bind);
    }
}
