package com.evrodor.module.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.k.k;

import java.util.HashMap;

/**
 * Player view used only for audio: keeps the audio manager and context without building a video
 * surface.
 */
public class AudioVideoPlayer extends com.shuyu.gsyvideoplayer.l.e_2 {
    public AudioVideoPlayer(Context context) {
        super(context);
    }

    public AudioVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void a(Context context) {
        bw = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        by = context;
    }

    @Override
    protected void ay() {
        //控制全局
        if (getGSYVideoManager().h() != null) {
            getGSYVideoManager().h().c();
        }

        if(this.bF != null) {
            this.bF.a(this.bz, this.bB, this);
        }


        getGSYVideoManager().a(this);

        getGSYVideoManager().a(bx);
        getGSYVideoManager().d(this.bc);

        // Stream type 3 is music and gain 2 is transient focus in AudioManager.
        this.bw.requestAudioFocus(this.bI, 3, 2);
        // Reset to -1 before the media is prepared.
        this.bg = -1;
        this.getGSYVideoManager().a(this.bA, this.bG==null?new HashMap():this.bG, this.bn, this.bk, this.bl, this.bE, this.bD);

        this.setStateAndUi(1);
    }
    @Override
    protected void aJ() {
        if (bH == null) {
            bH = new k(getContext().getApplicationContext(), new k.b_2() {
                @Override
                public void a(String path) {
                    // A different cache path sets bp.
                    if (!bC.equals(path)) {
                        bp = true;
                    }
                    bC = path;
                }
            });
            bC = bH.f();
        }
    }

    @Override
    public void b() {
        // Stored positions are cleared and audio focus released when this state is entered.
        setStateAndUi(6);
        bj = 0;
        bi = 0;
        if (!bm) {
            getGSYVideoManager().b((com.shuyu.gsyvideoplayer.g.a_2) null);
        }
        bw.abandonAudioFocus(this.bI);
        aM();
        if(this.bF != null && this.aI()) {
            this.bF.d(this.bz, this.bB, this);
        }
    }

    @Override
    public void c() {
        // Sets state 0, clears both global manager listeners unless bm is set and zeroes the
        // manager's counters.
        setStateAndUi(0);
        bj = 0;
        bi = 0;
        if (!bm) {
            getGSYVideoManager().a((com.shuyu.gsyvideoplayer.g.a_2) null);
            getGSYVideoManager().b((com.shuyu.gsyvideoplayer.g.a_2) null);
        }
        getGSYVideoManager().b(0);
        getGSYVideoManager().c(0);
        bw.abandonAudioFocus(this.bI);
        aM();
    }
    @Override
    protected void ac() {
    }
}
