/* Stand-in for GSYVideoPlayer's PlayerFactory: keeps which player manager class is chosen. */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        // Stored only; GSYVideoPlayer builds its player from it.
        playManager = manager;
    }
}
