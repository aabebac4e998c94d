/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (obfuscated name). A plain stand-in: the
 * app plays without the cache (cacheWithPlay false), so no proxy server runs; it only records
 * that it was shut down.
 */
package com.danikula.videocache;

public class i {
    private boolean shutdown;

    /** shutdown(). */
    public void a() {
        shutdown = true;
    }
}
