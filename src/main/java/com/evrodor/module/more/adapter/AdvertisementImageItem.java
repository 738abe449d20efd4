/*
 * Shows one advertisement picture and reports it. Being shown records a show, and a tap on the
 * image records a click and opens the advertisement's content link. Both reports use a path built
 * from the adapter path, a fixed string-resource segment and the 1-based row position.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.umeng.R;

public class AdvertisementImageItem extends BaseItemView<Advertisement> implements View.OnClickListener {

    private RemoteImageView imageView;

    private Advertisement advData;

    public AdvertisementImageItem(Context context, PagerVisibilityOwner refer) {
        super(context, refer);
    }

    @Override
    protected int getContentViewLayout() {
        return com.evrodor.yeemiao.R.layout.oc;
    }

    @Override
    public void onClick(View v) {
        UrlBuilder itemPath = getAdvPath();
        // recordClick receives advData even when it is null; only the navigation is guarded.
        AdvertisementManager.getInstance().recordClick(advData, itemPath);
        if (advData != null) {
            WebNavigator.open(getContext(), advData.getContentLink(), itemPath, false);
        }
    }

    @Override
    public void init() {
        super.init();
        imageView = (RemoteImageView) findViewById(R.id.icon);
        imageView.setOnClickListener(this);
    }

    @Override
    public void setPath(UrlBuilder path) {
        // Wraps the incoming path in a string-resource child, so getPath returns the nested path
        // used by getAdvPath.
        super.setPath(UrlBuilder.createChild(path, getResources().getString(com.evrodor.yeemiao.R.string.lj)));
    }

    @Override
    protected void onShow() {
        super.onShow();
        UrlBuilder itemPath = getAdvPath();

        AdvertisementManager.getInstance().recordShow(advData, itemPath);
    }


    protected UrlBuilder getAdvPath() {
        // The row index is made 1-based; for example, the third row (index 2) adds the segment
        // "3".
        return UrlBuilder.createChild(getPath(), String.valueOf(position + 1));
    }

    @Override
    public void bind(int position, Advertisement item) {
        super.bind(position, item);
        // Stored for the show and click handlers. A null item leaves the previous picture in
        // place.
        this.advData = item;
        if (advData != null) {
            imageView.setImageUri(advData.getPicture());
        }
    }

}
