/*
 * Shows advertisement images in a looping ViewPager, with a ColorIndicator shown only when there
 * is more than one ad. setAdvertisementList merges each new list into the adapter's existing one,
 * so objects already on screen are kept, and the pager is reset only when items are added or
 * removed. Page shows are recorded, and the listener is told, only while the pager is marked
 * visible through onPagerViewVisibleChanged. This happens on every page change and whenever the
 * pager becomes visible again. Clicks record the ad, open its link and notify the listener, each
 * under a path ending in the 1-based page index.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.LoopViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.advertisement.AdvertisementHelper;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 广告轮播图控件
 */
public class AdvertisementBannerView extends FrameLayout implements ViewPager.OnPageChangeListener, PagerVisibleListener {

    /**
     * 轮播图
     */
    private LoopViewPager viewPager;

    /**
     * 标记
     */
    private ColorIndicator indicator;

    /**
     * Created lazily on the first non-empty list and then kept, so later lists are merged into its
     * own list.
     */
    private AdvertPagerAdapter adapter;

    /**
     * The last list passed in, possibly null; onPageSelected checks it only for null.
     */
    private List<Advertisement> advertisements;

    /**
     * Only set through onPagerViewVisibleChanged; while it is false, nothing is reported.
     */
    private boolean pagerVisible;

    private OnItemChangedListener itemChangedListener;

    /**
     * The base path for item paths: the path given to setPath plus one child segment from a string
     * resource.
     */
    private UrlBuilder path;

    public AdvertisementBannerView(Context context) {
        super(context);
        initView();
    }

    public AdvertisementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        inflate(getContext(), R.layout.du, this);
        viewPager = (LoopViewPager) findViewById(R.id.yw);
        indicator = (ColorIndicator) findViewById(R.id.t0);
        viewPager.addOnPageChangeListener(this);
    }

    public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    public void setAdvertisementList(List<Advertisement> advertisements) {
        viewPager.setBoundaryCaching(true);
        // A null or empty list leaves the pager and indicator unchanged. It is still stored at the
        // end of the method.
        if (advertisements != null && advertisements.size() > 0) {
            boolean updateAdapter = false;

            // A copy, so removing matched items never changes the caller's list.
            List<Advertisement> newAdvertisements = new ArrayList<>(advertisements);

            if (adapter != null) {
                // For each current ad, a match is looked for in the new list, first by identity
                // and then by equal non-null id. Matched ads stay and are taken out of the new
                // list; unmatched ones are removed. For example, old [A id1, B id2] and new [B'
                // id2, C id3] give [B, C]: B is kept after copyFields with B', A is dropped and C
                // is appended.
                Iterator<Advertisement> iterator = adapter.advertisements.iterator();
                while (iterator.hasNext()) {
                    Advertisement item = iterator.next();
                    boolean existence = false;
                    Iterator<Advertisement> newIterator = newAdvertisements.iterator();
                    while (newIterator.hasNext()) {
                        Advertisement newItem = newIterator.next();
                        if (newItem == item) {
                            // The inner loop breaks right after the removal, so its iterator is
                            // never advanced over the changed list.
                            newAdvertisements.remove(newItem);
                            existence = true;
                            break;
                        } else if (newItem.getId() != null && newItem.getId().equals(item.getId())) {
                            // Only fields change here, and updateAdapter stays false, so pages
                            // already built are not rebuilt for this case alone.
                            AdvertisementHelper.copyFields(item, newItem);
                            newAdvertisements.remove(newItem);
                            existence = true;
                            break;
                        }
                    }
                    if (!existence) {
                        iterator.remove();
                        updateAdapter = true;
                    }
                }
            } else {
                adapter = new AdvertPagerAdapter();
            }

            // Whatever is left had no match among the current ads, so it is appended after the
            // kept ones.
            if (newAdvertisements.size() > 0) {
                adapter.advertisements.addAll(newAdvertisements);
                updateAdapter = true;
            }

            if (updateAdapter) {
                // Resetting the adapter happens only when the set of ads changed.
                viewPager.setAdapter(adapter);
            }

            final int count = adapter.advertisements == null ? 0 : adapter.advertisements.size();
            // The indicator is shown only when there are at least two ads. Unselected marks are
            // white with alpha 0x80, and the selected mark is solid white.
            if (count > 1) {
                indicator.setIndicatorNum(count);
                indicator.setIndicatorLongRect(true);
                indicator.setIndicatorSize(getContext().getResources().getDimension(R.dimen.fd));
                indicator.setIndicatorPadding(getContext().getResources().getDimension(R.dimen.fd));
                indicator.setNormalColor(0x80FFFFFF);
                indicator.setSelectedColor(Color.WHITE);
                indicator.setVisibility(VISIBLE);
            } else {
                indicator.setVisibility(GONE);
            }
        }
        //保存数据，供onPageSelected访问
        this.advertisements = advertisements;
    }

    public void setPath(UrlBuilder path) {
        this.path = UrlBuilder.createChild(path, getResources().getString(R.string.ln));
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    private UrlBuilder buildItemPath(int index) {
        return UrlBuilder.createChild(path, String.valueOf(index + 1));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no list stored, the indicator is hidden but the page is still reported.
        if (advertisements == null) {
            indicator.setVisibility(INVISIBLE);
        } else {
            indicator.setCurrentPosition(position);
            indicator.setVisibility(VISIBLE);
        }
        reportCurrentAdvertisement();
    }

    public void reportCurrentAdvertisement() {
        // All four conditions must hold, so without an item listener not even the show is
        // recorded.
        if (pagerVisible && itemChangedListener != null && adapter != null && viewPager != null) {
            int realPosition = viewPager.getCurrentItem();
            // An index outside the list gives null, and then nothing is recorded or sent.
            Advertisement advertisement = adapter.getAdvertisementAt(realPosition);
            if (advertisement != null) {
                AdvertisementManager.getInstance().recordShow(advertisement, buildItemPath(realPosition));
                itemChangedListener.onItemSelected(realPosition, advertisement);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        this.pagerVisible = visible;
        // Becoming visible reports the current page again, so each time the pager comes back into
        // view counts as a new show.
        if (this.pagerVisible) {
            reportCurrentAdvertisement();
        }
    }

    /**
     * Page views are reused through a queue: destroyItem puts them in, and instantiateItem takes
     * them out before inflating a new one. The holder is kept in the root view's tag.
     */
    private class AdvertPagerAdapter extends PagerAdapter implements OnClickListener {
        private final List<Advertisement> advertisements = new ArrayList<>();
        private final Queue<View> recycledViews = new LinkedList<View>();
        private final RoundedCornerTransform imageOptions = new RoundedCornerTransform(getContext().getResources().getDimensionPixelOffset(R.dimen.i8), 0);

        class AdvertPageHolder {
            View rootView;
            RemoteImageView imageView;
        }

        @Override
        public int getCount() {
            return advertisements.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            AdvertPageHolder holder = null;
            View itemView;
            // A new view is inflated only when no removed page is waiting to be reused.
            if (recycledViews.size() == 0) {
                itemView = View.inflate(container.getContext(), R.layout.ip, null);
                holder = new AdvertPageHolder();
                holder.rootView = itemView.findViewById(R.id.ach);
                holder.imageView = (RemoteImageView) itemView.findViewById(R.id.ay);
                itemView.setTag(holder);
            } else {
                itemView = recycledViews.poll();
                holder = (AdvertPageHolder) itemView.getTag();
            }

            Advertisement advertisement = advertisements.get(position);

            holder.imageView.loadUrlWithTransforms(advertisement.getPicture(), -1, imageOptions);
            holder.imageView.setOnClickListener(this);
            // The page index is kept on the image view, because onClick receives only the view.
            holder.imageView.setTag(R.id.a4n, position);

            // The view returned here is also the page's key object, which is why isViewFromObject
            // compares by identity.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View itemView = (View) object;
            container.removeView(itemView);
            // Kept for reuse by the next instantiateItem.
            recycledViews.offer(itemView);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public Advertisement getAdvertisementAt(int position) {
            if (position >= 0 && position < this.advertisements.size()) {
                return this.advertisements.get(position);
            } else {
                return null;
            }
        }

        @Override
        public void onClick(View view) {
            // Pages that were not bound by instantiateItem have no tag, and clicks on them are
            // ignored.
            Integer position = (Integer) view.getTag(R.id.a4n);
            if (position != null) {
                Advertisement advertisement = getAdvertisementAt(position);
                // The recorded click, the opened link and the listener all use the same 1-based
                // item path.
                UrlBuilder path = buildItemPath(position);
                AdvertisementManager.getInstance().recordClick(advertisement, path);
                WebNavigator.openLink(getContext(), advertisement.getContentLink(), path, false);
                if (itemChangedListener != null) {
                    itemChangedListener.onItemClicked(position, advertisement);
                }
            }
        }
    }

    public interface OnItemChangedListener {

        void onItemSelected(int position, Advertisement advertisement);

        void onItemClicked(int position, Advertisement advertisement);
    }
}
