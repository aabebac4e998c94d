/* Stand-in for GSYVideoPlayer's GSYVideoType (obfuscated name): the show and render types, kept for a renderer that is not rebuilt. */
package com.shuyu.gsyvideoplayer.k;

public class f {
    private static int showType;
    private static int renderType;

    /** setShowType, e.g. -4 to fill the view. */
    public static void b(int type) {
        showType = type;
    }

    /** setRenderType, e.g. 0 for a texture view. */
    public static void a(int type) {
        renderType = type;
    }
}
