/*
 * Shows a discount card: the first image with a placeholder, the name, and a recommendation line
 * that is hidden when empty. It also holds price and original-price views, but bind writes neither
 * of them.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class DiscountCardHolder extends BaseContentHolder{
    private RemoteImageView coverImage;
    private TextView nameText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView recommendText;

    public DiscountCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }
    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.ww);
        priceText = (TextView) findViewById(R.id.x0);
        nameText = (TextView) findViewById(R.id.xa);
        originalPriceText = (TextView) findViewById(R.id.x1);
        // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing, so
        // the original price renders crossed out.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        recommendText = (TextView) findViewById(R.id.al1);
    }

    @Override
    protected int getContentViewLayout() {
        return  R.layout.k8;
    }
    @Override
    public void bind(int pos, Content data) {
        super.bind(pos, data);
        if (data != null) {
            if (data.imgUrls != null) {
                String[] icons = data.imgUrls.split(",");
                if (icons.length > 0) {
                    // kg is the placeholder drawable passed to showUrl along with the first
                    // comma-separated URL.
                    coverImage.showUrl(icons[0], R.drawable.kg);
                }
            }
           nameText.setText(data.contentName);


            // Text and visibility are both reset on every bind, so a recycled card doesn't keep
            // the previous item's reason; a null or empty value hides the view.
            boolean empty = TextUtils.isEmpty(data.recommendDesc);
            recommendText.setText(empty ? "" : data.recommendDesc);
            recommendText.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
