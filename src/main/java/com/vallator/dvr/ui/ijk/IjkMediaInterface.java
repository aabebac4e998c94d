/*
 * Adds nothing to JZMediaSystem: its only member passes the player view up, so all playback is the
 * parent's.
 */
package com.vallator.dvr.ui.ijk;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The media interface JZVideo plays through in JieChaoActivity and VideoActivity. ijkplayer's
 * native player is not part of this build, so it hands on to JZVideo's own MediaPlayer-backed
 * interface, which JZVideo creates with this constructor.
 */
public class IjkMediaInterface extends JZMediaSystem {

    public IjkMediaInterface(Jzvd jzvd) {
        super(jzvd);
    }
}
