/*
 * Hosts the phone-binding fragment and closes itself when a MessageEvent of type 6 is posted. It
 * registers with the default EventBus in onCreate and unregisters in onDestroy, and events are
 * delivered on the main thread.
 */
package com.evrodor.module.login.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/login/activity/bind_phone")
public class BindPhoneNumActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitle(R.string.bind_phone_title);
        showFragment((R.id.content_frame), PhoneBindFragment.class,new Bundle());
        EventBus.getDefault().register(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Any other event type is ignored.
        if (event.type == 6) {
            closePage();
        }
    }
    @Override
    public void onBackPressed() {
        // Back only finishes the activity and skips the inherited back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
