/*
 * Handles the Cancel button of the download dialog: it flags the fragment's download as cancelled
 * and interrupted, stops a running DownloadTask, shows the cancel text and greys the button out.
 */
package com.vallator.dvr.ui.device;

import android.view.View;
import android.widget.Button;

import com.vallator.dvr.R;

import java.util.concurrent.TimeUnit;

/**
 * 下载取消onclick
 */
class CancelDownloadClickListener implements View.OnClickListener {
    final ExigencyVideoFragment fragment;
    final Button button;

    CancelDownloadClickListener(ExigencyVideoFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // isDownloadCancelled keeps transcode progress from overwriting the cancel text, and
        // isDownloadInterrupted makes the later stop message clear the row instead of leaving it
        // waiting.
        fragment.isDownloadCancelled = true;
        fragment.isDownloadInterrupted = true;
        if (fragment.downloader != null) {
            if (fragment.downloader.isRunning()) {
                fragment.downloader.cancel();
            }
        }
        fragment.mainHandler.removeCallbacks(fragment.loadMoreRunnable);
        fragment.dialogText.setText(fragment.getString(R.string.xhf_cancel_down));
        button.setEnabled(false);
        button.setTextColor(fragment.appContext.getResources().getColor(R.color.gray));
        fragment.mainHandler.postDelayed(new CancelDownloadResetTask(this), TimeUnit.SECONDS.toMillis(3));
    }
}
