/*
 * Feed item for a BBS record showing a title, up to three images and a line with read and favorite
 * counts. init runs after BbsHolder.init has wired clicks and looks up each image with its
 * container. bind runs after BbsHolder.bind has handled the impression; it sets the title, shows
 * one image per URL in order and formats the counts.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ThreeImageHolder extends BbsHolder {

    private RemoteImageView firstImage;
    private View firstImageContainer;
    private RemoteImageView secondImage;
    private View secondImageContainer;
    private RemoteImageView thirdImage;
    private View thirdImageContainer;
    private TextView titleView;
    private TextView readStatsView;

    public ThreeImageHolder(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }


    @Override
    public void init() {
        super.init();
        firstImage = (RemoteImageView) findViewById(R.id.ux);
        firstImageContainer = findViewById(R.id.z7);
        secondImage = (RemoteImageView) findViewById(R.id.uy);
        secondImageContainer = findViewById(R.id.z8);
        thirdImage = (RemoteImageView) findViewById(R.id.uz);
        thirdImageContainer = findViewById(R.id.z9);
        titleView = (TextView) findViewById(R.id.am3);
        readStatsView = (TextView) findViewById(R.id.akx);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);
        titleView.setText(data.title);
        if (data.imgUrls != null) {
            if (data.imgUrls.size() > 0) {
                firstImage.setImageUri(data.imgUrls.get(0));
                firstImageContainer.setVisibility(View.VISIBLE);
            } else {
                firstImageContainer.setVisibility(View.GONE);
                secondImageContainer.setVisibility(View.GONE);
                thirdImageContainer.setVisibility(View.GONE);
            }
            if (data.imgUrls.size() > 1) {
                secondImage.setImageUri(data.imgUrls.get(1));
                secondImageContainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the empty slot's space in the layout, so with two URLs the first
                // two images keep their places and the third slot is left blank.
                secondImageContainer.setVisibility(View.INVISIBLE);
            }
            if (data.imgUrls.size() > 2) {
                thirdImage.setImageUri(data.imgUrls.get(2));
                thirdImageContainer.setVisibility(View.VISIBLE);
            } else {
                thirdImageContainer.setVisibility(View.INVISIBLE);
            }
        }
        // Both counts go through NumberFormatUtils.formatWan and fill R.string.bx in this order:
        // read count, then favorites count.
        readStatsView.setText(String.format(getResources().getString(R.string.bx),
                NumberFormatUtils.formatWan(data.readQty),
                NumberFormatUtils.formatWan(data.favoritesQty)));
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.o3;
    }

}
