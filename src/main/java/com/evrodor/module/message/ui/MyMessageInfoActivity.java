/*
 * Shows the logged-in user's message center, which has a personal tab and a system tab sharing one
 * fragment container. In onCreate the views are bound and the tab chosen by the intent's "type"
 * extra is opened. Radio clicks call selectTab again. selectTab bolds the chosen radio and obtains
 * the matching fragment through getOrAddFragment. It attaches tabListener to that fragment, so
 * message changes in the fragment trigger refreshUnreadDot. The dot is also refreshed each time
 * the window gains focus. Each refresh runs an asynchronous system-count fetch whose callback sets
 * the dot's visibility.
 */
package com.evrodor.module.message.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/message/activity/msg_home")
public class MyMessageInfoActivity extends PlayerControllerActivity implements View.OnClickListener {

    /**
     * Visible only while the fetched system count formats to non-empty badge text.
     */
    private TextView unreadDot;
    private RadioButton personalRadio, systemRadio;

    /**
     * Registered on the fragment in every selectTab branch, so any tab fragment reporting a change
     * re-queries the count.
     */
    private OnMessageChangeListener tabListener = new OnMessageChangeListener() {
        @Override
        public void onMessageChanged() {
            refreshUnreadDot();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus refreshes, which covers coming back from another screen or dialog;
        // losing focus does nothing.
        if (hasFocus) {
            refreshUnreadDot();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is finished before setContentView, so none of the view fields are
        // bound for that instance.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.cb);
        trackEvent("mine_message_mian_v", null, null);
        unreadDot = (TextView) findViewById(R.id.aey);
        findViewById(R.id.aia).setOnClickListener(this);
        personalRadio = (RadioButton) findViewById(R.id.zi);
        systemRadio = (RadioButton) findViewById(R.id.zj);

        personalRadio.setOnClickListener(this);
        systemRadio.setOnClickListener(this);

        // The default 6 belongs to the personal-tab group, so without an extra the personal tab
        // opens; the received value is forwarded to that fragment unchanged.
        selectTab(getIntent().getIntExtra("type", 6));
    }

    private void refreshUnreadDot() {
        MessageManager.getInstance().fetchSystemCount(new ResultCallback() {
            @Override
            public void onSuccess(int code, Object data, boolean fromCache) {
                updateUnreadDot(code, (Long) data, fromCache);
            }

            public void updateUnreadDot(int code, Long data, boolean fromCache) {
                // An empty formatted badge hides the dot with INVISIBLE, which keeps its layout
                // space, and any other text shows it; the success payload must be a Long for the
                // cast to succeed.
                if (StringUtils.isEmpty(MessageManager.formatBadgeCount(data))) {
                    unreadDot.setVisibility(View.INVISIBLE);
                } else {
                    unreadDot.setVisibility(View.VISIBLE);
                }
            }

            // Failures are ignored, so the dot keeps whatever visibility it last had.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // aia is the back control, zj the system radio (type 1) and zi the personal radio (type
        // 2); only system-tab clicks are tracked.
        if (id == R.id.aia) {
            onBackPressed();
        } else if (id == R.id.zj) {
            selectTab(1);
            // 系统消息Tab被点的次数
            Analytics.trackEventWithValue("mine_message_sys_c", null);
        } else if (id == R.id.zi) {
            selectTab(2);
        }
    }

    public void selectTab(int type) {
        // Types 2, 6, 7, 8 and 9 all open the personal fragment, which receives the exact type.
        // Type 1 opens the system list without a type. Any other value matches no case, so no
        // fragment is shown and neither radio is restyled.
        switch (type) {
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
                personalRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                systemRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                Bundle tabBundle = new Bundle();
                tabBundle.putInt("type", type);
                tabBundle.putSerializable("path", getTitleHelper());
                getOrAddFragment(R.id.jw, MessageTabFragment.class, tabBundle).addListener(tabListener);
                break;
            case 1:
                systemRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                personalRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                Bundle msg2Bundle = new Bundle();
                msg2Bundle.putSerializable("path", getTitleHelper());
                getOrAddFragment(R.id.jw, MessageListFragment2.class, msg2Bundle).addListener(tabListener);
                break;
        }
    }

    /**
     * Back presses go through handleExit instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

}
