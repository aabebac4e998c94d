/*
 * A default-themed Dialog whose show(boolean) sets whether Back cancels it before showing; the
 * setting then stays.
 */
package com.vallator.dvr.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog over the settings screen.
 */
public class SecondaryDialog extends Dialog {

    public SecondaryDialog(Context context) {
        super(context);
    }

    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }
}
