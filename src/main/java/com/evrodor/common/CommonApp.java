/*
 * Holds the single running Application so static callers can reach it and its context, sets up
 * ARouter once at start, and funnels work onto the main thread through one shared Handler.
 * instance is only set in onCreate, so every static accessor must be called after the application
 * has been created.
 */
package com.evrodor.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The application base class: it keeps the running instance, starts the router and gives a
 * main-thread handler for posting work.
 */
public class CommonApp extends Application {
    protected static CommonApp instance;

    /**
     * Bound to the main Looper, so everything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CommonApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
