/*
 * Shows advertisements one at a time in an AutoSwitchView, with each item displayed as its ad
 * name. Each show and each click is recorded through AdvertisementManager under a child path whose
 * segment is the item's 1-based position. A click also opens the ad's content link.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.vo.Advertisement;

/**
 * 广播形式的广告推荐
 */
public class AdvertMarqueeView extends AutoSwitchView<Advertisement> implements View.OnClickListener, PagerVisibleListener {

    public AdvertMarqueeView(Context context) {
        super(context);
    }

    public AdvertMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindView(View itemView, Advertisement item) {
        // Item views that are not TextViews are left unbound.
        if (itemView instanceof TextView) {
            ((TextView) itemView).setText(item.getAdName());
        }
    }

    @Override
    protected void onItemClicked(int position, Advertisement item) {
        if (item != null) {
            // The index comes from indexOf(item) rather than position, so the third ad in the data
            // source is recorded under "3".
            AdvertisementManager.getInstance().recordClick(item, UrlBuilder.createChild(getPath(), String.valueOf(getDataSource().indexOf(item) + 1)));
            WebNavigator.openLink(getContext(), item.getContentLink(), getPath(), false);
        }
    }

    @Override
    protected void onItemShown(int position, Advertisement item) {
        // Uses position + 1, so the first item shown is recorded under "1".
        AdvertisementManager.getInstance().recordShow(item, UrlBuilder.createChild(getPath(), String.valueOf(position + 1)));
    }
}
