/*
 * Two independent guards with their own static state: isFastClick spans all buttons, and
 * isRepeatedClick covers only the last view.
 */
package com.vallator.dvr.utils;

import android.os.SystemClock;

/**
 * Guards buttons against taps that come too soon after the last one.
 */
public class ClickUtils {
    private static final int FAST_CLICK_MS = 500;
    /**
     * Starts 500 ms in the past, so the very first tap always passes.
     */
    private static long lastClickTime = -FAST_CLICK_MS;
    private static int lastViewId;
    private static long lastViewClickTime;

    /** True when any button was tapped less than 500 ms ago; otherwise this tap is recorded. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: with taps at 1000 and 1300 ms, the second is refused and not recorded, so a tap
        // at 1600 passes.
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True when the same view was tapped less than ms ago; otherwise this tap is recorded. */
    public static boolean isRepeatedClick(int viewId, int ms) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && now - lastViewClickTime < ms) {
            return true;
        }
        lastViewId = viewId;
        lastViewClickTime = now;
        return false;
    }
}
