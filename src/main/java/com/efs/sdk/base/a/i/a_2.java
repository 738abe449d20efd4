/*
 * Calls the subclass's a() every 60 seconds: the constructor queues the first delayed message, and
 * each handled message runs a() and queues the next.
 */
package com.efs.sdk.base.a.i;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * 每一分钟进行一次异步操作
 */
public abstract class a_2 extends Handler {
    public com.efs.sdk.base.a.d.a_2 a;

    a_2() {
        super(com.efs.sdk.base.a.h.a.a_2.a.getLooper());
        sendEmptyMessageDelayed(0, 60000);
    }

    abstract void a();

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        a();
        sendEmptyMessageDelayed(0, 60000);
    }
}
