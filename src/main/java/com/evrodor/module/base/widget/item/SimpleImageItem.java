/*
 * Shows a BBS post's first image in layout o1 with placeholder kg; unlike the image card rows, it
 * sets no click listener of its own.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class SimpleImageItem extends BbsHolder {

    private RemoteImageView image;

    public SimpleImageItem(Context context, PagerVisibilityOwner host) {
        super(context, host);
    }

    @Override
    public void init() {
        super.init();
        image = (RemoteImageView) findViewById(R.id.uw);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);

        // No urls leaves the previous image in place on a recycled row.
        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            image.showUrl(data.imgUrls.get(0), R.drawable.kg);
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.o1;
    }
}
