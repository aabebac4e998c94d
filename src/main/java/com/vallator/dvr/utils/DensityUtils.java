/*
 * Converts dp to pixels: 16 dp at density 3 gives 48.0, unrounded.
 */
package com.vallator.dvr.utils;

import android.content.Context;

public class DensityUtils {

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
