/*
 * Card on the inoculation page that shows a banner of the child's advertisements. initViews finds
 * the banner, gives it an analytics path, hides the card, attaches tracking for item selection and
 * click, and then queries the child's advertisements. The card is revealed and auto-scroll started
 * only when that query returns a non-empty list. Pager visibility changes are forwarded to the
 * banner.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.AdvertisementBannerView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class BannerAdvertCard extends BaseInoculationView {

    private AdvertisementBannerView banner;

    public BannerAdvertCard(Context context, long childId) {
        super(context, childId);

    }

    @Override
    void initViews() {

        banner = (AdvertisementBannerView) findViewById(R.id.ez);
        banner.setPath(UrlBuilder.createWithPath(getResources().getString(R.string.s0)));

        // 默认不显示
        setVisibility(GONE);

        banner.setOnItemChangedListener(new AdvertisementBannerView.OnItemChangedListener() {
            @Override
            public void onItemSelected(int position, Advertisement advertisement) {
                // Selection is tracked only when an advertisement is present.
                if (advertisement != null) {
                    Analytics.trackEventWithTwoValues("index_banner_s", advertisement.getId(), advertisement.getType());
                }
            }

            @Override
            public void onItemClicked(int position, Advertisement advertisement) {
                Analytics.trackEventWithTwoValues("index_banner_c", advertisement.getId(), advertisement.getType());
            }
        });
        // The listener is attached before the query, and BannerAdvertCallback is the only place
        // the card becomes visible.
        AdvertisementManager.getInstance().queryChildAdvertisements(childId, new BannerAdvertCallback());
    }


    @Override
    public void onPagerViewVisibleChanged(boolean isLast) {
        super.onPagerViewVisibleChanged(isLast);
        // banner stays null until initViews runs, so earlier visibility changes are not forwarded.
        if (banner != null) {
            banner.onPagerViewVisibleChanged(isLast);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.el;
    }


    private class BannerAdvertCallback implements ResultCallback<List<Advertisement>> {

        @Override
        public void onSuccess(int status, List<Advertisement> list, boolean success) {
            // A null or empty list leaves the card hidden, and so does a failure, since onFail
            // does nothing.
            if (list != null && list.size() > 0) {
                setVisibility(VISIBLE);
                banner.setAdvertisementList(list);
                banner.startAutoScroll();
            }
        }

        @Override
        public void onFail(int status, String error) {
        }
    }


}
