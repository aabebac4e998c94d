/*
 * Stand-in for GSYVideoPlayer's video manager (GSYVideoManager), under the obfuscated name the app
 * calls. A plain stand-in: no renderer is rebuilt; it keeps the player options and whether the
 * video view that uses it is playing.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.h.c_2;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private static final d_2 instance = new d_2();
    private List<c_2> optionModelList = new ArrayList<>();
    private volatile boolean playing;

    /** The one manager, as GSYVideoManager.instance(). */
    public static d_2 x() {
        return instance;
    }

    /** Sets the player options used for the next source (setOptionModelList). */
    public void a(List<c_2> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Called by the stand-in video view when it starts or stops playing. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
