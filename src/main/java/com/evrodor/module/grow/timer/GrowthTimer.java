package com.evrodor.module.grow.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Once-per-second ticker of the timing record pages (breast milk, milking, sleep and play). The
 * listener runs on the main thread; stopTimer pauses, start resumes, release drops the listener.
 */
public class GrowthTimer {
    private final TickHandler handler = new TickHandler();

    public void setTickListener(TickHandler.TickListener listener) {
        handler.listener = listener;
    }

    /** Starts ticking; a running timer is not started twice. */
    public void start() {
        if (!handler.running) {
            handler.running = true;
            handler.sendEmptyMessageDelayed(TickHandler.MSG_TICK, TickHandler.INTERVAL);
        }
    }

    public void stopTimer() {
        handler.running = false;
        handler.removeMessages(TickHandler.MSG_TICK);
    }

    public void release() {
        stopTimer();
        handler.listener = null;
    }

    public static class TickHandler extends Handler {
        static final int MSG_TICK = 1;
        static final long INTERVAL = 1000L;

        private TickListener listener;
        private boolean running;

        TickHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_TICK || !running) {
                return;
            }
            sendEmptyMessageDelayed(MSG_TICK, INTERVAL);
            if (listener != null) {
                listener.onTick();
            }
        }

        public interface TickListener {
            void onTick();
        }
    }
}
