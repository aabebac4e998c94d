/*
 * Streams an HTTP response into a local file on a new thread and reports to a DownloadCallback.
 * start resets the flags and launches the thread. download picks the starting offset, requests the
 * rest, appends to or overwrites the file, and reports each whole-percent change. The thread ends
 * with exactly one final callback, chosen by complete. setUrl and setCallback must be called
 * before start.
 */
package com.vallator.dvr.download.task;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file from the DVR into dir/fileName on a thread of its own. A resumable task
 * continues a partial file where it stopped, with an HTTP range request.
 */
public class DownloadTask {
    private final File file;
    private String url;
    private boolean resumable;
    private DownloadCallback callback;
    /**
     * The three flags are volatile because cancel and the getters run on threads other than the
     * download thread.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile boolean complete;

    public DownloadTask(Context context, String dir, String fileName) {
        this.file = new File(dir, fileName);
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        cancelled = false;
        complete = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadStart();
                try {
                    download();
                } catch (IOException e) {
                    // A failed connection or write leaves complete false, so the task ends in
                    // onDownloadStopped.
                    e.printStackTrace();
                }
                // Cleared before the final callback, so a listener that checks isRunning there
                // sees the task as ended.
                running = false;
                if (complete) {
                    callback.onDownloadComplete();
                } else {
                    callback.onDownloadStopped();
                }
            }
        }, "DownloadTask").start();
    }

    private void download() throws IOException {
        file.getParentFile().mkdirs();
        // Resume offset: the length of the partial file, or 0 when the task is not resumable or no
        // file exists yet; with 0 the file is overwritten.
        long done = resumable && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == 416 && done > 0) {
                // The part on disk is already the whole file.
                callback.onDownloadProgress(100);
                complete = true;
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // A 200 reply ignores the range and sends the whole file, so counting restarts and the
            // output below opens without append.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            int length = connection.getContentLength();
            // Example: 4000 bytes on disk and a 206 reply with length 6000 give a total of 10000;
            // an unknown length gives 0, and then every percent reads 0.
            long total = length < 0 ? 0 : done + length;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(file, done > 0)) {
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reports only when the whole percent changes, not on every 8 KB chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onDownloadProgress(percent);
                    }
                }
            }
            // A cancelled loop leaves complete false, and the partial file stays on disk for a
            // later resumable start.
            if (!cancelled) {
                if (lastPercent != 100) {
                    callback.onDownloadProgress(100);
                }
                complete = true;
            }
        } finally {
            connection.disconnect();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops the transfer; the task then ends in onDownloadStopped. */
    public void cancel() {
        cancelled = true;
    }

    /** True once the whole file is on disk. */
    public boolean isComplete() {
        return complete;
    }
}
