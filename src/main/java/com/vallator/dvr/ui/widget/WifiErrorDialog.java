/*
 * Builds a centred two-button box from the finish layout in its constructor. The ok button is
 * relabelled to open the phone's Wi-Fi settings, and the cancel button only dismisses. setMessage
 * fills the message text, and show(int) decides whether Cancel is visible before showing.
 */
package com.vallator.dvr.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallator.dvr.R;

/**
 * Tells that the DVR cannot be reached over Wi-Fi, and offers the phone's Wi-Fi settings to join
 * the DVR's network again.
 */
public class WifiErrorDialog extends Dialog {

    public WifiErrorDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.custom_dialog_finish);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button settings = findViewById(R.id.ok_bt);
        settings.setText(R.string.wifi_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the system Wi-Fi settings screen is started from the
                // dialog's context.
                dismiss();
                getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        TextView tv = findViewById(R.id.message_title);
        tv.setText(message);
    }

    /**
     * Shows the dialog with the given number of buttons: 1 is the Wi-Fi settings button alone,
     * 2 adds Cancel beside it.
     */
    public void show(int buttons) {
        // Any count of 1 or less, 0 included, hides Cancel, so the settings button is always
        // shown.
        findViewById(R.id.cancel_bt).setVisibility(buttons > 1 ? View.VISIBLE : View.GONE);
        show();
    }
}
