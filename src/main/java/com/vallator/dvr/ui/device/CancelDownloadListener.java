/*
 * Stops a running download when the dialog's Cancel button is pressed. It cancels the HTTP
 * requests and the running DownloadTask, flags the fragment as cancelling, greys out and disables
 * the button, and shows the cancel message. It then schedules CancelDownloadResetTask 3000 ms
 * later on the fragment's mainHandler.
 */
package com.vallator.dvr.ui.device;

import android.view.View;
import android.widget.Button;

import com.vallator.dvr.R;
import com.zhy.http.okhttp.OkHttpUtils;

class CancelDownloadListener implements View.OnClickListener {
    final CycleVideoFragment fragment;
    final Button button;

    CancelDownloadListener(CycleVideoFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // cancelAll stops every pending OkHttpUtils request, not only the download.
        if (fragment.isDownloading) {
            OkHttpUtils.getInstance().cancelAll();
        }

        button.setEnabled(false);
        fragment.isCancelling = true;

        if (fragment.downloadTask != null && fragment.downloadTask.isRunning()) {
            fragment.downloadTask.cancel();
        }

        fragment.dialogTipText.setText(fragment.getString(R.string.xhf_cancel_down));
        button.setTextColor(fragment.context.getResources().getColor(R.color.gray));
        fragment.mainHandler.postDelayed(new CancelDownloadResetTask(this), 3000L);
        fragment.mainHandler.removeCallbacks(fragment.loadMoreRunnable);
    }
}
