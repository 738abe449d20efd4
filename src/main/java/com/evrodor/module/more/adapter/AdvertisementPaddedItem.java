/*
 * Extends the advertisement image row with alignment and padding chosen by position. Even
 * positions align right with right padding, and odd positions align left with left padding, so
 * each even item and the next odd one lean toward each other. Positions 0 and 1 get one top
 * padding and all later positions another.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class AdvertisementPaddedItem extends AdvertisementImageItem {
    private LinearLayout contentLayout;

    public AdvertisementPaddedItem(Context context, PagerVisibilityOwner refer) {
        super(context, refer);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ob;
    }

    @Override
    public void init() {
        super.init();
        contentLayout = findViewById(R.id.au);
    }

    @Override
    public void bind(int position, Advertisement item) {
        // super.bind runs first, so the picture and stored advertisement are set before layout
        // tweaks.
        super.bind(position, item);
        // For example, position 2 is even, so it aligns right with the later-row top padding.
        // Position 1 is odd and first-pair, so it aligns left with the first-row top padding.
        boolean hasLeft = position % 2 == 0;
        if (hasLeft) {
            contentLayout.setGravity(Gravity.RIGHT);
            if (position == 0) {
                contentLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ec), getResources().getDimensionPixelSize(R.dimen.hj), 0);
            } else {
                contentLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.cx), getResources().getDimensionPixelSize(R.dimen.hj), 0);
            }
        } else {
            contentLayout.setGravity(Gravity.LEFT);
            if (position == 1) {
                contentLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.hj), getResources().getDimensionPixelSize(R.dimen.ec), 0, 0);
            } else {
                contentLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.hj), getResources().getDimensionPixelSize(R.dimen.cx), 0, 0);
            }
        }
    }
}
