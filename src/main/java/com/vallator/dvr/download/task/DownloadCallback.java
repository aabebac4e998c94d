/*
 * Every started DownloadTask calls onDownloadStart once, then progress, then exactly one of
 * onDownloadStopped or onDownloadComplete.
 */
package com.vallator.dvr.download.task;

/**
 * Hears one DownloadTask. The calls come from the task's own thread, not the main thread.
 */
public interface DownloadCallback {

    void onDownloadStart();

    /** percent runs from 0 to 100. */
    void onDownloadProgress(int percent);

    /** The download was cancelled or failed; a resumable task keeps the part it has. */
    void onDownloadStopped();

    void onDownloadComplete();
}
