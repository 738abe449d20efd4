// Stand-in for GSYVideoPlayer's Exo2 engine tv.danmaku.ijk.media.exo2.Exo2PlayerManager (served
// only by JitPack): a marker engine class for PlayerFactory; it decodes nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Empty here, unlike GSYVideoPlayer's engine, which plays media through ExoPlayer.
 */
public class Exo2PlayerManager implements IPlayerManager {
}
