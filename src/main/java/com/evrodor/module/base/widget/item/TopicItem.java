/*
 * Binds a topic BBS row: the cover from the first image url, a listener count, the title, the
 * current price and, when positive, a struck-through old price. A tag view is shown unless both
 * prices are nonzero.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class TopicItem extends BbsHolder {

    private RemoteImageView image;
    private TextView listenCountText;
    private TextView titleText;
    private RoundRectTextView tagView;
    private TextView oldPriceText;
    private TextView priceText;
    private View priceLayout;
    private View oldPriceLayout;

    public TopicItem(Context context, PagerVisibilityOwner host) {
        super(context, host);
    }

    @Override
    public void init() {
        super.init();
        image = (RemoteImageView) findViewById(R.id.ww);
        listenCountText = (TextView) findViewById(R.id.x0);
        titleText = (TextView) findViewById(R.id.xa);
        oldPriceLayout = findViewById(R.id.x4);
        oldPriceText = (TextView) findViewById(R.id.x1);
        tagView = (RoundRectTextView) findViewById(R.id.po);
        priceText = (TextView) findViewById(R.id.wu);
        priceLayout = findViewById(R.id.wv);
        // setFlags replaces the paint's whole flag set, so strike-through and anti-alias are the
        // only flags kept.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);

        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            // No urls leaves the previous cover in place.
            image.showUrl(data.imgUrls.get(0), R.drawable.kg);
        }
        listenCountText.setText(String.format("%s人收听", data.listenQty));
        titleText.setText(data.title);
        // Example: price 9.9 with old price 0 shows the tag, 9.9 with 19.9 hides it, and 0 with
        // 19.9 shows it.
        if ((data.price != 0.0) && (data.oldPrice != 0.0)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
        }
        // The current price and its layout are shown on every bind, even at 0.
        priceText.setText(NumberFormatUtils.formatDecimal(data.price));
        priceText.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.VISIBLE);
        // Text and layout are hidden together, so an old price of 0 or below leaves no empty
        // struck-through field.
        if (data.oldPrice > 0.0) {
            oldPriceText.setText(String.format("%s", NumberFormatUtils.formatDecimal(data.oldPrice)));
            oldPriceText.setVisibility(View.VISIBLE);
            oldPriceLayout.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.GONE);
            oldPriceLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.o2;
    }
}
