/* Stand-in for GSYVideoPlayer's ijkplayer manager, IjkPlayerManager: only its log level; no player is rebuilt. */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    private static int logLevel;

    /** E.g. 8 for silent. */
    public static void setLogLevel(int level) {
        // Stored only; ijkplayer's log level stays unchanged.
        logLevel = level;
    }
}
