/*
 * A one-line settings row whose title and action come from bind: the TextItem's text becomes both
 * the title and the analytics label, and the RangeKey's start becomes the action code. onClick
 * logs the label and then picks a destination for codes 8 to 11. Unlike the other holders, it
 * looks up its title view in the constructor.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.more.entity.TextItem;
import com.evrodor.module.more.ui.CustomerServiceActivity;
import com.evrodor.module.setting.ui.FeedbackActivity;
import com.evrodor.yeemiao.R;

public class SettingsItemHolder extends BaseItemView<RangeKey> implements View.OnClickListener {
    private TextView titleView;
    /**
     * Holds 0 until a TextItem is bound, and 0 matches no branch, so a tap on an unbound row only
     * logs.
     */
    private int actionType;
    private String label;

    public SettingsItemHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
        this.titleView = findViewById(R.id.gd);
        titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap before the dispatch, so codes without a branch still record the
        // click.
        Analytics.trackEventWithTwoValues("mine_else_c",
                null, label);
        // actionType comes from the bound item's range start
        if (actionType == 8) {
            AnalyticsTracker.onEvent("e0490");
            MoreRouter.openMyFavorite(getContext());
        } else if (actionType == 9) {
            VaccineFeedbackRouter.openVaccineFeedbackList(getContext(), false);
        } else if (actionType == 10) {
            // Customer service taps send this second event in addition to the generic one above.
            Analytics.trackEventWithTwoValues("custom_service_click",
                    null, label);
            CustomerServiceActivity.start(getContext(), "https://support.example/app-page/customerService.html", getContext().getString(R.string.e8));
        } else if (actionType == 11) {
            getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
        }
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof TextItem) {
            TextItem item = (TextItem) data.tag;
            // For example, a TextItem bound with start 10 makes a later tap open the customer
            // service page.
            actionType = data.start;
            label = item.text;
            titleView.setText(item.text);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ol;
    }
}
