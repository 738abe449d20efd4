/*
 * Row of icon shortcuts on the "mine" page. init keeps three IconViews in fields and registers
 * this holder as the click listener on those and on the bs icon. bind reads a SummaryItem to put
 * tags on two icons and show or hide two of them. onIconClick logs the tapped icon's title, then
 * chooses a screen by the view ID.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.more.entity.SummaryItem;
import com.evrodor.module.more.widget.IconView;
import com.evrodor.yeemiao.R;

public class MineMenuHolder extends BaseItemView<RangeKey> implements IconView.OnIconClickListener {

    private IconView orderIcon, childIcon, addressIcon;

    public MineMenuHolder(Context context, PagerVisibilityOwner pageVisibilityOwner) {
        super(context, pageVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        orderIcon = findViewById(R.id.a2k);
        childIcon = findViewById(R.id.zh);
        addressIcon = findViewById(R.id.a4k);

        ((IconView) findViewById(R.id.bs)).setOnIconClickListener(this);
        childIcon.setOnIconClickListener(this);
        addressIcon.setOnIconClickListener(this);
        orderIcon.setOnIconClickListener(this);
    }

    @Override
    public void onIconClick(IconView iconView) {
        int id = iconView.getId();
        // Every tap logs its title first, even for an ID that none of the branches below matches.
        Analytics.trackEventWithValue("mine_icon_c", iconView.getTitle());
        if (id == R.id.a4k) {
            AnalyticsTracker.onEvent("e0411");
            // The points screen gets this row's path extended with the icon's title as its
            // analytics path.
            PointsRouter.openMyPoints(getContext(), UrlBuilder.createChild(getPath(), iconView.getTitle()), false);
        } else if (id == R.id.bs) {
            AppointmentRouter.openRecordList(getContext());
        } else if (id == R.id.zh) {
            MessageRouter.openMsgHome(getContext(), false);
        } else if (id == R.id.a2k) {
            Analytics.onEvent("mine_order_c");
            PaymentRouter.openOrderList(getContext());
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.oj;
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof SummaryItem) {
            SummaryItem item = (SummaryItem) data.tag;
            // addressIcon (a4k) shows pointsText and opens the points screen; childIcon (zh) shows
            // balanceText and opens the message home.
            addressIcon.showTag(item.pointsText);
            childIcon.showTag(item.balanceText);
            // Each flag sets visibility both ways, so a reused row always matches the current
            // SummaryItem.
            if (item.showReminder) {
                orderIcon.setVisibility(View.VISIBLE);
            } else {
                orderIcon.setVisibility(View.GONE);
            }
            if (item.showGrowth) {
                addressIcon.setVisibility(View.VISIBLE);
            } else {
                addressIcon.setVisibility(View.GONE);
            }
        }
    }
}
