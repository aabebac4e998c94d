/*
 * Stand-in for ijkplayer's IjkMediaPlayer. A plain stand-in: a renderer is not rebuilt, so there
 * are no native libraries to load or profile, and both calls do nothing.
 */
package tv.danmaku.ijk.media.player;

/**
 * loadLibrariesOnce does nothing in this stub, unlike ijkplayer, which loads its native libraries
 * once.
 */
public class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
