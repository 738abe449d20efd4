/*
 * Shows an auto-advancing carousel of cover image URLs for one hospital, bound from a RangeKey
 * whose tag is a String array or null. bind hides the whole item for a null tag. Otherwise
 * setTopicData builds a new CoverPagerAdapter on each call, sets up the indicator, and attaches
 * the page listener only with the first adapter. The listener moves the indicator and logs the
 * selected URL with hospitalId. Tapping an image opens a preview of all URLs at that position. The
 * adapter reuses page views it has removed, keeping an ImageHolder as each page's tag.
 */
package com.evrodor.module.hospital.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.LoopViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 顶部轮播图
 *
 */
public class HospitalCoverItem extends BaseItemView<RangeKey> {
    private LoopViewPager viewPager;
    private ColorIndicator indicator;
    private CoverPagerAdapter pagerAdapter;
    /**
     * Fixed at construction and used only as the id sent with the analytics events.
     */
    private long hospitalId;

    public HospitalCoverItem(Context context, PagerVisibilityOwner onRefresh, long hospitalId) {
        super(context, onRefresh);
        this.hospitalId = hospitalId;
    }

    @Override
    public void init() {
        super.init();
        viewPager = findViewById(R.id.aox);
        viewPager.setDuration(3000);
        indicator = findViewById(R.id.t0);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag != null) {
            setVisibility(VISIBLE);
            // A non-null tag that is not a String array fails here with a ClassCastException.
            setTopicData((String[]) data.tag);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m7;
    }

    public void setTopicData(String[] list) {
        // A null or empty array changes nothing, so the previous adapter and indicator stay as
        // they were.
        if (list != null && list.length > 0) {
            pagerAdapter = new CoverPagerAdapter(list);
            int coverCount = pagerAdapter.getCount();
            // With a single cover the indicator is made INVISIBLE, not GONE, so it keeps its space
            // in the layout.
            if (coverCount == 1) {
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setVisibility(VISIBLE);
                indicator.setIndicatorNum(coverCount);
                indicator.setNormalColor(ContextCompat.getColor(getContext(), R.color.eb));
                indicator.setSelectedColor(ContextCompat.getColor(getContext(), R.color.eb));
                indicator.setIndicatorLongRect(true);
                indicator.setIndicatorPadding(getResources().getDimension(R.dimen.f7));
                indicator.setIndicatorSize(getResources().getDimension(R.dimen.ey));
            }
            // Must be read before setAdapter, since afterwards the adapter is never null.
            boolean firstAdapter = viewPager.getAdapter() == null;
            viewPager.setAdapter(pagerAdapter);
            // LoopViewPager keeps its own listener list that removeOnPageChangeListener does not
            // reach, so the listener is added with the first adapter only.
            if (firstAdapter) {
                viewPager.addOnPageChangeListener(pageListener);
            }
        }
    }

    /**
     * Reads the pagerAdapter field when each event fires, so after a rebind it reports URLs from
     * the newest adapter.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentIndex(position);
            // getUrl returns null for a position outside the array, so the event then carries a
            // null URL.
            Analytics.trackEventWithTwoValues("detail_cover_s", hospitalId, pagerAdapter.getUrl(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class CoverPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private final String[] urls;
        /**
         * Holds pages taken out by destroyItem; createPage polls them in first-in, first-out order
         * before inflating a new one.
         */
        private Queue<View> recycledViews = new LinkedList<>();

        CoverPagerAdapter(String[] urls) {
            this.urls = urls;
        }

        /**
         * Bounds-checked lookup: with three URLs, index 2 returns the last one and index 3 or -1
         * returns null.
         */
        public String getUrl(int index) {
            if (urls != null && index >= 0 && index < urls.length) {
                return urls[index];
            }
            return null;
        }

        @Override
        public int getCount() {
            return urls != null ? urls.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return createPage(container, position);
        }

        @NonNull
        public View createPage(@NonNull ViewGroup container, int position) {
            View view;
            ImageHolder imageHolder;
            // Inflates a fresh page and attaches its ImageHolder only when no removed page is
            // waiting for reuse.
            if (recycledViews.size() == 0) {
                view = View.inflate(container.getContext(), R.layout.m8, null);
                imageHolder = new ImageHolder();
                imageHolder.image = view.findViewById(R.id.ev);
                view.setTag(imageHolder);
            } else {
                view = recycledViews.poll();
                imageHolder = (ImageHolder) view.getTag();
            }
            String url = getUrl(position);
            // For a position with no URL, the page keeps whatever image, listener and position tag
            // it carried before.
            if (url != null) {
                imageHolder.image.showUrl(url, R.drawable.kg);
                imageHolder.image.setOnClickListener(this);
                // The position stored here is what onClick reads back to choose the preview's
                // starting image.
                imageHolder.image.setTag(R.id.a4n, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
            // The removed page is queued so that the next createPage call can reuse it.
            recycledViews.offer(view);
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.a4n);
            if (position != null) {
                // Copies the array into a list for the preview; tapping the second of three covers
                // opens the preview at index 1 with all three URLs.
                ArrayList<String> showUrls = new ArrayList<>();
                for (String url : urls) {
                    showUrls.add(url);
                }
                // The image view's context must be an Activity for this cast to succeed.
                PhotoPreviewActivity.startPreview((Activity) v.getContext(), showUrls, null, position, false, -1);
            }
            Analytics.trackEventWithTwoValues("detail_cover_c", hospitalId, getUrl(position));
        }

        /**
         * Stored as the tag of each page view, so a reused page gets its image view back without
         * another lookup.
         */
        class ImageHolder {
            RemoteImageView image;
        }
    }
}
