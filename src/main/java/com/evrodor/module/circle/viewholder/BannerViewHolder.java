/*
 * Holds the views of one banner item in a list: a looping pager, a header, a footer, an indicator
 * bar and one more view, all found once when the holder is built.
 */
package com.evrodor.module.circle.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.LoopViewPager;
import com.evrodor.module.grow.widget.ScrollBar;
import com.evrodor.yeemiao.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public LoopViewPager bannerPager;
    public View headerView;
    public View footerView;
    public ScrollBar indicatorBar;
    public View extraView;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerPager = (LoopViewPager) itemView.findViewById(R.id.r8);
        headerView = itemView.findViewById(R.id.a06);
        footerView = itemView.findViewById(R.id.pe);
        indicatorBar = (ScrollBar) itemView.findViewById(R.id.aaw);
        // Links the bar to the pager before any binding, so the bar can follow the pager's pages.
        indicatorBar.setTargetView(bannerPager);
        extraView = itemView.findViewById(R.id.k6);
    }
}
