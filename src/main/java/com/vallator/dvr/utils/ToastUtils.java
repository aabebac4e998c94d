/*
 * Shows a toast from any Context, passing the application context so the caller's Activity is
 * never handed to the toast.
 */
package com.vallator.dvr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
