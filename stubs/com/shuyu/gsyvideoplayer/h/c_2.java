/* Stand-in for GSYVideoPlayer's VideoOptionModel (obfuscated name): one player option, a category, a name and a value. */
package com.shuyu.gsyvideoplayer.h;

public class c_2 {
    private final int category;
    private final String name;
    private final Object value;

    public c_2(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public c_2(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
