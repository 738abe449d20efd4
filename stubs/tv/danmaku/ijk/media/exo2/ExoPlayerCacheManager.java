// Stand-in for GSYVideoPlayer's tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager (served only by
// JitPack): a marker cache manager class for CacheFactory; it caches nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

/**
 * Empty here, unlike GSYVideoPlayer's class, which caches media through ExoPlayer.
 */
public class ExoPlayerCacheManager implements ICacheManager {
}
