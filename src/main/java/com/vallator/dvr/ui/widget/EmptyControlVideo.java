/*
 * Adds only constructors: the one with attrs lets a layout inflate the view, and the other builds
 * it in code. All behaviour is StandardGSYVideoPlayer's.
 */
package com.vallator.dvr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The live preview's player view (DeviceActivity): a video view without playback controls. The
 * source, start, release and state calls are the player's own.
 */
public class EmptyControlVideo extends StandardGSYVideoPlayer {

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
