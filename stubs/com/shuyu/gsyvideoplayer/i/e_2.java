/* Stand-in for GSYVideoPlayer's PlayerFactory (obfuscated name): keeps which player manager class is chosen. */
package com.shuyu.gsyvideoplayer.i;

public class e_2 {
    private static Class<?> playManager;

    /** setPlayManager. */
    public static void a(Class<?> manager) {
        playManager = manager;
    }
}
