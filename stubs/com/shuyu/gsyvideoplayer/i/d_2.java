/* Stand-in for GSYVideoPlayer's ijkplayer manager (IjkPlayerManager, obfuscated name): only its log level; no player is rebuilt. */
package com.shuyu.gsyvideoplayer.i;

public class d_2 {
    private static int logLevel;

    /** setLogLevel, e.g. 8 for silent. */
    public static void a(int level) {
        logLevel = level;
    }
}
