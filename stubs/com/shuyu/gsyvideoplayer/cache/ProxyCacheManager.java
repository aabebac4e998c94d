/*
 * Stand-in for GSYVideoPlayer's ProxyCacheManager: holds the one caching proxy
 * (AndroidVideoCache's HttpProxyCacheServer), made on demand, which the app shuts down and clears.
 */
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class ProxyCacheManager {
    private static final ProxyCacheManager instance = new ProxyCacheManager();
    private HttpProxyCacheServer proxy;

    public static ProxyCacheManager instance() {
        return instance;
    }

    /** The current proxy, made if there is none. */
    public static synchronized HttpProxyCacheServer getProxy(Context context, File cacheDir) {
        // Ignores context and cacheDir; GSYVideoPlayer caches in cacheDir when given.
        if (instance.proxy == null) {
            instance.proxy = new HttpProxyCacheServer();
        }
        return instance.proxy;
    }

    public synchronized void setProxy(HttpProxyCacheServer proxy) {
        this.proxy = proxy;
    }
}
