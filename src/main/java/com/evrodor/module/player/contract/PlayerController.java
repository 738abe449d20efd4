/*
 * Minimal playback contract: position and duration queries, event listener registration, play info
 * access and stopping.
 */
package com.evrodor.module.player.contract;

import com.evrodor.module.player.PlayInfo;

public interface PlayerController {
    int getCurrentPosition();

    void addListener(PlayerEventListener listener);

    int getDuration();

    void removeListener(PlayerEventListener listener);

    PlayInfo getPlayInfo();

    void setPlayInfo(PlayInfo playInfo);

    void stop();
}
