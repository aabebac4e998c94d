/* Stand-in for FFmpegCommand's ICallBack: what FFmpegCommand.runAsync reports, on the main thread. */
package com.coder.ffmpeg.call;

public interface ICallBack {
    void onStart();

    /** Percent of the input's duration done, 0 to 100. */
    void onProgress(int progress);

    void onComplete();

    void onError(Throwable error);
}
