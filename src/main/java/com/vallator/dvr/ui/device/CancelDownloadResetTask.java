/*
 * Puts the fragment back in its idle state after a cancelled download. The constructor that is
 * called decides which one of the two listener fields is set, and run picks its path from that.
 * Both paths clear the flags and the selection, dismiss the dialog, empty its text, and make the
 * button black and clickable again.
 */
package com.vallator.dvr.ui.device;

import com.vallator.dvr.R;

/**
 * Runs 3000 ms after a cancel. It clears the download state, leaves select mode and closes the
 * dialog. The cycle tab's cancel (CancelDownloadListener) and the event tab's
 * (CancelDownloadClickListener) each get their own reset.
 */
class CancelDownloadResetTask implements Runnable {
    final CancelDownloadListener listener;
    final CancelDownloadClickListener clickListener;

    CancelDownloadResetTask(CancelDownloadListener listener) {
        this.listener = listener;
        this.clickListener = null;
    }

    CancelDownloadResetTask(CancelDownloadClickListener clickListener) {
        this.listener = null;
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // A non-null clickListener means the event-tab constructor was used and listener is null,
        // so this check has to come before anything reads listener.
        if (clickListener != null) {
            resetClickListener();
            return;
        }
        listener.fragment.isCancelling = false;
        listener.fragment.isDownloading = false;
        listener.fragment.clearSelection();
        listener.fragment.dialog.dismiss();
        listener.fragment.dialogTipText.setText("");
        listener.button.setTextColor(listener.fragment.context.getResources().getColor(R.color.black));
        listener.button.setClickable(true);
        listener.fragment.dialog.dismiss();
    }

    /**
     * 延时更新状态
     */
    private void resetClickListener() {
        clickListener.fragment.isDownloadCancelled = false;
        // Unlike the cycle path, this path marks the download as interrupted as well as clearing
        // the flags.
        clickListener.fragment.isDownloadInterrupted = true;
        clickListener.fragment.isDownloading = false;
        clickListener.fragment.clearSelection();
        clickListener.fragment.dialog.dismiss();
        clickListener.fragment.dialogText.setText("");
        clickListener.button.setTextColor(clickListener.fragment.appContext.getResources().getColor(R.color.black));
        clickListener.button.setClickable(true);
    }
}
