/*
 * Stand-in for GSYVideoPlayer's video manager, GSYVideoManager. A plain stand-in: no renderer is
 * rebuilt; it keeps the player options and whether the video view that uses it is playing.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager instance = new GSYVideoManager();
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private volatile boolean playing;

    /** The one manager. */
    public static GSYVideoManager instance() {
        return instance;
    }

    /** Sets the player options used for the next source. */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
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
