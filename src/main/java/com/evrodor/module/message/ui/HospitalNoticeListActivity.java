/*
 * Hosts the hospital notices as two tabs in an MViewPager driven by a button tab indicator.
 * onCreate switches between the R.id.a1k and R.id.xm views depending on whether the account has
 * any children, and hides the tip line when it has. Selecting the read tab sends an event with the
 * current child's hospital id. The public setTipText lets callers show or hide the tip line.
 */
package com.evrodor.module.message.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.widget.ButtonTabIndicatorView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.message.ui.pager.NoticePagerAdapter;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

/**
 * 门诊通知列表
 */
@Route(path = "/message/activity/hospital_notice_list")
public class HospitalNoticeListActivity extends PlayerControllerActivity implements View.OnClickListener {

    /**
     * Tab positions; only TAB_READ triggers the read-tab event.
     */
    public static final int TAB_UNREAD = 0;
    public static final int TAB_READ = 1;
    private MViewPager pager;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        setTitle(R.string.in);
        tipView = (TextView) findViewById(R.id.am5);
        pager = (MViewPager) findViewById(R.id.a0h);
        pager.setScrollable(false);
        pager.setAdapter(new NoticePagerAdapter(this, getSupportFragmentManager(), getTitleHelper()));
        findViewById(R.id.jm).setOnClickListener(this);
        findViewById(R.id.aia).setOnClickListener(this);
        // With no children R.id.a1k is shown and R.id.xm hidden; otherwise the reverse happens,
        // and the tip line stays hidden until setTipText gives it text.
        if (AccountManager.getInstance().getUser().getChildCount() == 0) {
            findViewById(R.id.a1k).setVisibility(View.VISIBLE);
            findViewById(R.id.xm).setVisibility(View.GONE);
        } else {
            findViewById(R.id.a1k).setVisibility(View.GONE);
            findViewById(R.id.xm).setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }
        ButtonTabIndicatorView buttonTabIndicatorView = (ButtonTabIndicatorView) findViewById(R.id.agz);
        buttonTabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager) {
            @Override
            public void onTabIndicatorSelected(int position) {
                // Runs the factory's own selection handling first, then adds the event.
                super.onTabIndicatorSelected(position);
                if (position == TAB_READ) {
                    Child child = AccountManager.getInstance().getUser().getCurrentChild();
                    // No current child means no event is sent.
                    if (child != null) {
                        EventBuilder.create("notice_read_c").withId(child.getHospitalId()).send();
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // R.id.jm opens the add-child flow and closes this list; R.id.aia acts as back.
        if (id == R.id.jm) {
            ChildRouter.openAdd(this);
            finish();
        } else if (id == R.id.aia) {
            onBackPressed();
        }
    }

    /**
     * Null or empty text hides the tip line; any other text shows the line with that text.
     */
    public void setTipText(String text) {
        if (TextUtils.isEmpty(text)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(text);
        }
    }
}
