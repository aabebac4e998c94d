/* Stand-in for dkplayer's AndroidMediaPlayerFactory: chooses the platform's MediaPlayer. */
package com.dueeeke.videoplayer.player;

import android.content.Context;

public class AndroidMediaPlayerFactory extends PlayerFactory {
    public static AndroidMediaPlayerFactory create(Context context) {
        return new AndroidMediaPlayerFactory();
    }
}
