/*
 * Hosts BindPhoneFragment and listens on the default EventBus, closing through handleExit when an
 * AppEvent of type 6 arrives. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.evrodor.module.user.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号的Activity
 */
@Route(path = "/login/activity/bind_phone")
public class BindPhoneNumActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        setTitle(R.string.de);
        getOrAddFragment(R.id.jw, BindPhoneFragment.class, new Bundle());
        // Registered only after the fragment is added; onDestroy removes it again so the bus keeps
        // no reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        // Events of every other type are ignored.
        if (event.type == 6) {
            handleExit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity and does not go through handleExit.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
