/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, the video view the app's player view
 * extends, with the members the app calls under their obfuscated names. A plain stand-in: a
 * renderer is not rebuilt. It keeps the URL it is given and reports its state changes to the
 * registered callback, on the main thread: a source with a scheme is prepared and plays, any
 * other is a play error.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.d_2;
import com.shuyu.gsyvideoplayer.g.h;

public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PREPAREING = 1;
    private static final int CURRENT_STATE_PLAYING = 2;
    private static final int CURRENT_STATE_ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentState = CURRENT_STATE_NORMAL;
    private String url;
    private h videoAllCallBack;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setUp(url, cacheWithPlay, title): keeps the source for the next start. */
    public boolean a(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    /** startPlayLogic(): prepares the source, then reports prepared and plays, or reports an error. */
    public void J() {
        currentState = CURRENT_STATE_PREPAREING;
        final String source = url;
        handler.post(() -> {
            if (!TextUtils.isEmpty(source) && Uri.parse(source).getScheme() != null) {
                currentState = CURRENT_STATE_PLAYING;
                getGSYVideoManager().setPlaying(true);
                if (videoAllCallBack != null) {
                    videoAllCallBack.l(source);
                }
            } else {
                currentState = CURRENT_STATE_ERROR;
                if (videoAllCallBack != null) {
                    videoAllCallBack.g(source);
                }
            }
        });
    }

    /** release(): stops playing and drops a start not yet reported. */
    public void E() {
        handler.removeCallbacksAndMessages(null);
        if (currentState == CURRENT_STATE_PLAYING) {
            getGSYVideoManager().setPlaying(false);
        }
        currentState = CURRENT_STATE_NORMAL;
    }

    public int getCurrentState() {
        return currentState;
    }

    public d_2 getGSYVideoManager() {
        return d_2.x();
    }

    public void setVideoAllCallBack(h videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }
}
