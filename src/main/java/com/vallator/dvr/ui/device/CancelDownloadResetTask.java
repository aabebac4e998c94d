package com.vallator.dvr.ui.device;

import com.vallator.dvr.R;

/**
 * Runs 3000 ms after a cancel. It clears the download state, leaves select mode and closes the
 * dialog.
 */
class CancelDownloadResetTask implements Runnable {
    final CancelDownloadListener listener;

    CancelDownloadResetTask(CancelDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.isCancelling = false;
        listener.fragment.isDownloading = false;
        listener.fragment.clearSelection();
        listener.fragment.dialog.dismiss();
        listener.fragment.dialogTipText.setText("");
        listener.button.setTextColor(listener.fragment.context.getResources().getColor(R.color.black));
        listener.button.setClickable(true);
        listener.fragment.dialog.dismiss();
    }
}
