/*
 * Pages a list of image URLs, one full-size FIT_XY RemoteImageView per position. When a page is
 * destroyed its view is kept by position and added back the next time that position is shown, so
 * it is not built or loaded again. The page count follows the URL list, or is zero when none is
 * set.
 */
package com.evrodor.module.assessment.ui.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.widget.RemoteImageView;

import java.util.List;

class ImagePagerAdapter extends PagerAdapter {

    private List<String> urls;

    // Views of destroyed pages, kept by position for reuse
    private SparseArray<RemoteImageView> recycledViews = new SparseArray<>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return createPageView(container, position);
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public String getUrl(int position) {
        // Out-of-range positions and an unset list give null rather than throwing.
        if (urls != null && position >= 0 && position < urls.size()) {
            return urls.get(position);
        }
        return null;
    }

    @NonNull
    public View createPageView(@NonNull ViewGroup container, int position) {
        // A cached view is reused as is, without a new showUrl call, so it keeps the image it
        // loaded even after setUrls replaces the list.
        RemoteImageView view = recycledViews.get(position);
        if (view == null) {
            Context context = container.getContext();
            view = new RemoteImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.showUrl(getUrl(position), -1);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Keeps the removed view under its position so createPageView can reattach it.
        recycledViews.put(position, (RemoteImageView) object);
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so a match is a simple identity check.
        return view == object;
    }
}
