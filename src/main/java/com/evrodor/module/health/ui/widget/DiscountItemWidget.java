/*
 * Discount content card showing a cover image, title and optional recommendation text, with click
 * handling and events from ContentItemWidget. The price views are looked up in init and the
 * original-price view gets a strike-through paint, while bind fills only the cover, title and
 * description.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class DiscountItemWidget extends ContentItemWidget {

    private RemoteImageView coverImage;

    private TextView priceView;

    private TextView titleView;

    private TextView originalPriceView;

    private TextView descView;

    public DiscountItemWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.ww);
        priceView = (TextView) findViewById(R.id.x0);
        titleView = (TextView) findViewById(R.id.xa);
        originalPriceView = (TextView) findViewById(R.id.x1);
        // setFlags replaces every flag on the paint with exactly these two rather than adding to
        // the existing ones.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        descView = (TextView) findViewById(R.id.al1);
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if (item != null) {
            String images = item.imgUrls;
            if (images != null) {
                // Only the first comma-separated URL is shown, with drawable kg as placeholder;
                // "a,b" shows "a", while "," splits to an empty array and leaves the cover
                // untouched.
                String[] imageOptions = item.imgUrls.split(",");
                if (imageOptions.length > 0) {
                    coverImage.showUrl(imageOptions[0], R.drawable.kg);
                }
            }
            titleView.setText(item.contentName);

            // Null or empty text both clears and hides the view, so a recycled card never shows
            // the previous item's description.
            boolean hasDesc = !TextUtils.isEmpty(item.recommendDesc);
            descView.setText(hasDesc ? item.recommendDesc : "");
            descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ow;
    }
}
