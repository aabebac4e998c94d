package com.vallator.dvr.ui.device;

import com.vallator.dvr.R;

/**
 * 延时更新状态
 */
class CancelDownloadResetTask implements Runnable {
    final CancelDownloadClickListener clickListener;

    CancelDownloadResetTask(CancelDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.fragment.isDownloadCancelled = false;
        clickListener.fragment.isDownloadInterrupted = true;
        clickListener.fragment.isDownloading = false;
        clickListener.fragment.clearSelection();
        clickListener.fragment.dialog.dismiss();
        clickListener.fragment.dialogText.setText("");
        clickListener.button.setTextColor(clickListener.fragment.appContext.getResources().getColor(R.color.black));
        clickListener.button.setClickable(true);
    }
}
