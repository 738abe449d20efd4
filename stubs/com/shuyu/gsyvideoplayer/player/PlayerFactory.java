// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.PlayerFactory (GSY is served only
// by JitPack): holds the engine class chosen for new players.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    /**
     * Null until set; GSYVideoPlayer's getter falls back to a default engine.
     */
    public static Class<? extends IPlayerManager> getPlayManager() {
        return sPlayerManager;
    }
}
