// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.cache.CacheFactory (GSY is served only by
// JitPack): holds the cache manager class chosen for new players.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<? extends ICacheManager> sCacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> cacheManager) {
        sCacheManager = cacheManager;
    }

    /**
     * Null until set; GSYVideoPlayer's getter falls back to a default manager.
     */
    public static Class<? extends ICacheManager> getCacheManager() {
        return sCacheManager;
    }
}
