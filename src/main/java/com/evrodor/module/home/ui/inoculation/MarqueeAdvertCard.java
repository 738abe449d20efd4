/*
 * Card that shows advertisements as a scrolling marquee and stays hidden until data arrives.
 * initViews sets an analytics path and shown/clicked tracking, hides the card, then loads
 * advertisements with arguments true and 5. A non-empty result fills the marquee and reveals the
 * card. refresh starts the marquee, stopMarquee stops it, and pager visibility changes are
 * forwarded once the marquee exists.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.ValueListener;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.AdvertMarqueeView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class MarqueeAdvertCard extends BaseInoculationView {

    private AdvertMarqueeView marquee;

    public MarqueeAdvertCard(Context context, long childId) {
        super(context, childId);

    }

    @Override
    public void onPagerViewVisibleChanged(boolean isLast) {
        super.onPagerViewVisibleChanged(isLast);
        // marquee is null until initViews runs, so earlier visibility changes are dropped.
        if (marquee != null) {
            marquee.onPagerViewVisibleChanged(isLast);
        }
    }

    @Override
    void initViews() {
        super.initViews();
        marquee = (AdvertMarqueeView) findViewById(R.id.ax);
        marquee.setPath(UrlBuilder.createWithPath(getResources().getString(R.string.s0)));
        marquee.setOnAnalysisStateChangedListener(new ValueListener<Advertisement>() {
            @Override
            public void onClicked(Advertisement advertisement) {
                Analytics.trackEventWithValue("index_flow_advertising_c", advertisement.getId());
            }

            @Override
            public void onShown(Advertisement advertisement) {
                Analytics.trackEventWithValue("index_flow_advertising_v", advertisement.getId());
            }
        });
        // Hidden before loading, so a failed or empty result shows nothing; onFail does nothing.
        setVisibility(GONE);
        AdvertisementManager.getInstance().loadAdvertisements(new ResultCallback<List<Advertisement>>() {
            @Override
            public void onSuccess(int status, List<Advertisement> list, boolean success) {
                // Data is set before the card is made visible.
                if (list != null && list.size() > 0) {
                    marquee.setDataSource(list);
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFail(int status, String error) {
            }
        }, true, 5);
    }


    @Override
    public void refresh() {
        super.refresh();
        // marquee has no null check here, so refresh relies on initViews having run.
        marquee.start();
    }

    public void stopMarquee() {
        // Like refresh, this relies on initViews having set marquee.
        marquee.stop();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.eg;
    }
}
