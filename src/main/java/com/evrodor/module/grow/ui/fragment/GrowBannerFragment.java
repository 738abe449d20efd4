/*
 * Wraps an advertisement marquee in a FrameLayout and reports each advertisement that is shown or
 * clicked to analytics by its id. Every constructor inflates the layout and wires the listener
 * through initView, so the marquee exists before any public method runs. Callers supply
 * advertisements with setAdvertiseList, then drive scrolling with startMarquee and stopMarquee,
 * which pass straight through to the marquee.
 */
package com.evrodor.module.grow.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.ValueListener;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.AdvertMarqueeView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class GrowBannerFragment extends FrameLayout {
    private AdvertMarqueeView marqueeView;

    public GrowBannerFragment(Context context) {
        super(context);
        initView();
    }

    public GrowBannerFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GrowBannerFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Inflating with this as the root attaches the layout's views to this FrameLayout, so the
        // marquee is found inside it.
        View view = inflate(getContext(), R.layout.i2, this);
        marqueeView = view.findViewById(R.id.b0);
        // The marquee calls onShown and onClicked once per advertisement. Each forwards to a
        // helper that sends its own event name together with the advertisement id.
        marqueeView.setOnAnalysisStateChangedListener(new ValueListener<Advertisement>() {
            @Override
            public void onClicked(Advertisement o) {
                reportClick(o);
            }

            @Override
            public void onShown(Advertisement o) {
                reportShow(o);
            }

            public void reportShow(Advertisement item) {
//                长高界面首页广告-展示
                Analytics.trackEventWithValue("newgrowth_homeads_s", item.getId());
            }

            public void reportClick(Advertisement item) {
//                长高界面首页广告-点击
                Analytics.trackEventWithValue("newgrowth_homeads_c", item.getId());
            }
        });
    }

    public void setAdvertiseList(List<Advertisement> list) {
        marqueeView.setDataSource(list);
    }

    public void startMarquee() {
        marqueeView.start();
    }

    public void stopMarquee() {
        marqueeView.stop();
    }
}
