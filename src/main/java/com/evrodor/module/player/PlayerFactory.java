/*
 * Creates the player: the type argument is ignored, and every call returns a new ExoMediaPlayer.
 */
package com.evrodor.module.player;

import android.content.Context;

public class PlayerFactory {
    public static final int TYPE_EXO = 0;

    public static PlayerControl createPlayer(Context context, int type) {
        return new ExoMediaPlayer(context);
    }
}
