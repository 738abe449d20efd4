/*
 * Product card: shows the first image, name, summary, optional tag, price with unit, and an
 * optional recommendation line. Everything is set inside the null check, so a null item leaves the
 * views as the previous bind left them. BaseContentHolder handles clicks and events.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ProductCardHolder extends BaseContentHolder implements View.OnClickListener {

    private RemoteImageView coverImage;
    private TextView nameText;
    private TextView tagText;
    private TextView priceText;
    private TextView unitText;
    private TextView summaryText;
    private TextView recommendText;

    public ProductCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.k7;
    }

    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.uw);
        nameText = (TextView) findViewById(R.id.am3);
        tagText = (TextView) findViewById(R.id.aly);
        priceText = (TextView) findViewById(R.id.akr);
        unitText = (TextView) findViewById(R.id.am6);
        summaryText = (TextView) findViewById(R.id.alq);
        recommendText = (TextView) findViewById(R.id.al1);
    }


    @Override
    public void bind(int pos, Content data) {

        super.bind(pos, data);

        if (data != null) {

            if (data.imgUrls != null) {
                String[] imageArray = data.imgUrls.split(",");
                if (imageArray.length > 0) {
                    // Unlike the other cards, no placeholder is passed; only the first
                    // comma-separated URL is loaded.
                    coverImage.setImageUri(imageArray[0]);
                }
            }

            // Removes any color filter left on the image view, so each bind starts from an
            // unfiltered cover.
            coverImage.clearColorFilter();
            nameText.setText(data.contentName);
            summaryText.setText(data.contentSummary);
            // A null or empty tag removes the tag view from the layout; otherwise the view is
            // shown with the text.
            if (TextUtils.isEmpty(data.tag)) {
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(data.tag);
            }
            // String.valueOf converts the numeric price as is, with no currency symbol or
            // rounding; the unit goes into its own view.
            priceText.setText(String.valueOf(data.contentPrice));
            unitText.setText(data.unit);

            boolean empty = TextUtils.isEmpty(data.recommendDesc);
            recommendText.setText(empty ? "" : data.recommendDesc);
            recommendText.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }


}
