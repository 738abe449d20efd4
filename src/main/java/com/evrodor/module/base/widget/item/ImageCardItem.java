/*
 * Same binding as the clickable image row, but with layout o0: the first image url of a BBS post,
 * clickable through this row's own handler set in init.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ImageCardItem extends BbsHolder implements View.OnClickListener {

    private RemoteImageView image;

    public ImageCardItem(Context context, PagerVisibilityOwner host) {
        super(context, host);
    }

    @Override
    public void init() {
        super.init();
        image = (RemoteImageView) findViewById(R.id.sv);
        setOnClickListener(this);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);

        // An empty or null url list leaves the previous image in place.
        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            image.showUrl(data.imgUrls.get(0), R.drawable.kg);
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.o0;
    }
}
