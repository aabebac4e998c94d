/*
 * Remembers the last tapped view and its time in static fields to spot a second tap.
 */
package com.vallator.dvr.utils;

import android.os.SystemClock;

public class DoubleClickUtils {
    private static final int DOUBLE_CLICK_MS = 1000;
    private static int lastViewId;
    private static long lastClickTime;

    /** True for a second tap on the same view within a second; otherwise this tap is recorded. */
    public static boolean isDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Example: taps on the same view at 0 and 800 ms give true; a third at 1500 is measured
        // from 0 and passes.
        if (viewId == lastViewId && now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = now;
        return false;
    }
}
