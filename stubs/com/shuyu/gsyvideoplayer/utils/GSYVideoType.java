/* Stand-in for GSYVideoPlayer's GSYVideoType: the show and render types, kept for a renderer that is not rebuilt. */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int showType;
    private static int renderType;

    /** E.g. -4 to fill the view. */
    public static void setShowType(int type) {
        showType = type;
    }

    /** E.g. 0 for a texture view. */
    public static void setRenderType(int type) {
        renderType = type;
    }
}
