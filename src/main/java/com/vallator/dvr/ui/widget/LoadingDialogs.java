/*
 * Makes a new centred dialog on every call from the no-click loading layout, writes the message
 * into its message_title view and returns it unshown.
 */
package com.vallator.dvr.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.vallator.dvr.R;

/**
 * Builds the app's loading box: a spinner and a message. The caller shows and dismisses it.
 */
public class LoadingDialogs {

    public static Dialog create(Context context, String message, boolean cancelable) {
        // Each call returns a separate dialog, so the caller must keep a reference to dismiss it.
        Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_dialog_no_click_load);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tv = dialog.findViewById(R.id.message_title);
        tv.setText(message);
        // Back closes a cancelable box; a touch outside never does.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
