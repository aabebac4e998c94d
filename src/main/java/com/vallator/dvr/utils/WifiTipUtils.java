/*
 * Shows the two Wi-Fi tips as toasts through ToastUtils, taking the text from string resources;
 * the not-connected tip is always long, while the caller's flag picks the length of the disconnect
 * tip.
 */
package com.vallator.dvr.utils;

import android.content.Context;
import android.widget.Toast;

import com.vallator.dvr.R;

/**
 * Tells the user that the phone is not on the DVR's Wi-Fi, or that it has left it.
 */
public class WifiTipUtils {

    public static void showConnectTip(Context context) {
        ToastUtils.show(context, context.getString(R.string.xhf_dvr_wifi), Toast.LENGTH_LONG);
    }

    public static void showDisconnectTip(Context context, boolean longTip) {
        ToastUtils.show(context, context.getString(R.string.dvr_cut_connect), longTip ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
