// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.cache.ICacheManager (GSY is served only
// by JitPack): the type of a cache manager chosen through CacheFactory.
package com.shuyu.gsyvideoplayer.cache;

/**
 * Empty here, unlike GSYVideoPlayer's cache-manager interface.
 */
public interface ICacheManager {
}
