// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IPlayerManager (GSY is served only
// by JitPack): the type of a playback engine chosen through PlayerFactory.
package com.shuyu.gsyvideoplayer.player;

/**
 * Empty here, unlike GSYVideoPlayer's engine interface.
 */
public interface IPlayerManager {
}
