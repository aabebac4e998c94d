/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, the video view the app's player view
 * extends, with the members the app calls. A plain stand-in: a renderer is not rebuilt. It keeps
 * the URL it is given and reports its state changes to the registered callback, on the main
 * thread: a source with a scheme is prepared and plays, any other is a play error.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PREPAREING = 1;
    private static final int CURRENT_STATE_PLAYING = 2;
    private static final int CURRENT_STATE_ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentState = CURRENT_STATE_NORMAL;
    private String url;
    private VideoAllCallBack videoAllCallBack;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the source for the next start. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay and title are ignored here; GSYVideoPlayer's setUp uses them for proxy
        // caching and the shown title.
        this.url = url;
        return true;
    }

    /** Prepares the source, then reports prepared and plays, or reports an error. */
    public void startPlayLogic() {
        currentState = CURRENT_STATE_PREPAREING;
        final String source = url;
        handler.post(() -> {
            // Success rests only on the URL having a scheme, and nothing is fetched;
            // GSYVideoPlayer reports prepared or error from its media player.
            if (!TextUtils.isEmpty(source) && Uri.parse(source).getScheme() != null) {
                currentState = CURRENT_STATE_PLAYING;
                getGSYVideoManager().setPlaying(true);
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(source);
                }
            } else {
                currentState = CURRENT_STATE_ERROR;
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayError(source);
                }
            }
        });
    }

    /** Stops playing and drops a start not yet reported. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (currentState == CURRENT_STATE_PLAYING) {
            getGSYVideoManager().setPlaying(false);
        }
        currentState = CURRENT_STATE_NORMAL;
    }

    public int getCurrentState() {
        return currentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }
}
