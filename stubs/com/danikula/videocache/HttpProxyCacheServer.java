/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer. A plain stand-in: the app plays without
 * the cache (cacheWithPlay false), so no proxy server runs; it only records that it was shut down.
 */
package com.danikula.videocache;

public class HttpProxyCacheServer {
    private boolean shutdown;

    public void shutdown() {
        shutdown = true;
    }
}
