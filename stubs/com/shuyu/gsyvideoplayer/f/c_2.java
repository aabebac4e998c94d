/*
 * Stand-in for GSYVideoPlayer's ProxyCacheManager (obfuscated name): holds the one caching proxy
 * (com.danikula.videocache.i), made on demand, which the app shuts down and clears.
 */
package com.shuyu.gsyvideoplayer.f;

import android.content.Context;

import com.danikula.videocache.i;

import java.io.File;

public class c_2 {
    private static final c_2 instance = new c_2();
    private i proxy;

    /** instance(). */
    public static c_2 c() {
        return instance;
    }

    /** getProxy(context, cacheDir): the current proxy, made if there is none. */
    public static synchronized i b(Context context, File cacheDir) {
        if (instance.proxy == null) {
            instance.proxy = new i();
        }
        return instance.proxy;
    }

    /** setProxy. */
    public synchronized void a(i proxy) {
        this.proxy = proxy;
    }
}
