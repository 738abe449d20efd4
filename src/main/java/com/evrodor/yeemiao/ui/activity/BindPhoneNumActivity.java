/*
 * Hosts the phone-binding fragment in a titled screen and closes itself when a BindPhoneEvent is
 * posted on the default EventBus. It registers in onCreate and unregisters in onDestroy, so events
 * reach it only while it exists.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.BindPhoneEvent;
import com.evrodor.yeemiao.ui.fragment.BindPhoneFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindPhoneNumActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitle(R.string.bind_phone_title);
        showFragment(R.id.content_frame, BindPhoneFragment.class, new Bundle());
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(BindPhoneEvent event) {
        // Skips finish when the screen is already closing.
        if (!isFinishing()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
