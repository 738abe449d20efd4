/*
 * Product card showing cover, title, summary, tag, price, a unit suffix and optional
 * recommendation text, with click handling and events from ContentItemWidget. bind writes a
 * default unit back into the Content object when it has none, then colors part of the unit when it
 * holds the marker character.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ProductItemWidget extends ContentItemWidget implements View.OnClickListener {

    private RemoteImageView coverImage;

    private TextView priceView;

    private TextView descView;

    private TextView tagView;

    private TextView titleView;

    private Context context;

    private TextView unitView;

    private TextView summaryView;


    public ProductItemWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.uw);
        titleView = (TextView) findViewById(R.id.am3);
        tagView = (TextView) findViewById(R.id.aly);
        priceView = (TextView) findViewById(R.id.akr);
        unitView = (TextView) findViewById(R.id.am6);
        summaryView = (TextView) findViewById(R.id.alq);
        descView = (TextView) findViewById(R.id.al1);
        // Context kept for the color lookup in bind.
        context = unitView.getContext();
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if (item != null) {
            String images = item.imgUrls;
            if (images != null) {
                String[] imageOptions = item.imgUrls.split(",");
                if (imageOptions.length > 0) {
                    // Unlike the other cards, this uses setImageUri without a placeholder; a null
                    // imgUrls passes the null itself to the view.
                    coverImage.setImageUri(imageOptions[0]);
                }
            } else {
                coverImage.setImageUri(images);
            }
            // Removes any color filter left on the image view.
            coverImage.clearColorFilter();
            titleView.setText(item.contentName);
            summaryView.setText(item.contentSummary);
            tagView.setText(item.tag);

            priceView.setText(String.valueOf(item.contentPrice));
            if (TextUtils.isEmpty(item.unit)) {
                // The default is stored in the item itself, so later reads of item.unit see it as
                // well.
                item.unit = "元";
            }
            int startColor = ContextCompat.getColor(context, R.color.e5);
            // A unit holding the marker after its first character gets a slash before it and is
            // colored from there on: "元起" gives pos 1, becomes "元/起", and characters 1 to 3 take
            // color e5. A unit that starts with the marker or lacks it is shown as is.
            int pos = item.unit.indexOf("起");
            if (pos > 0) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item.unit);
                spannableStringBuilder.insert(pos, "/");
                spannableStringBuilder.setSpan(new ForegroundColorSpan(startColor), pos, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                unitView.setText(spannableStringBuilder);
            } else {
                unitView.setText(item.unit);
            }
            boolean hasDesc = !TextUtils.isEmpty(item.recommendDesc);
            descView.setText(hasDesc ? item.recommendDesc : "");
            descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ov;
    }
}
