/*
 * Content card with a title, up to three images taken from the comma-separated imgUrls, a read and
 * favorites line, and optional recommendation text; each image sits in its own layout whose
 * visibility follows the number of URLs.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ThreeImageItemWidget extends ContentItemWidget {
    private TextView titleView;
    private TextView descView;

    private RemoteImageView image1;
    private View layout1;

    private RemoteImageView image2;
    private View layout2;

    private RemoteImageView image3;
    private View layout3;

    private TextView statsView;

    public ThreeImageItemWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        image1 = (RemoteImageView) findViewById(R.id.ux);
        layout1 = findViewById(R.id.z7);
        image2 = (RemoteImageView) findViewById(R.id.uy);
        layout2 = findViewById(R.id.z8);
        image3 = (RemoteImageView) findViewById(R.id.uz);
        layout3 = findViewById(R.id.z9);
        titleView = (TextView) findViewById(R.id.am3);
        statsView = (TextView) findViewById(R.id.akx);
        descView = (TextView) findViewById(R.id.al1);
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if (item != null) {
            titleView.setText(item.contentName);
            String images = item.imgUrls;
            if (images != null) {
                String[] imageOptions = item.imgUrls.split(",");
                // Two URLs "a,b" show a and b and make the third layout INVISIBLE so it keeps its
                // space. "," splits to nothing: all three are hidden first, then the later checks
                // set layouts 2 and 3 to INVISIBLE, leaving only layout 1 GONE. A null imgUrls
                // leaves all three as the previous bind left them.
                if (imageOptions.length > 0) {
                    image1.setImageUri(imageOptions[0]);
                    layout1.setVisibility(View.VISIBLE);
                } else {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    layout3.setVisibility(View.GONE);
                }
                if (imageOptions.length > 1) {
                    image2.setImageUri(imageOptions[1]);
                    layout2.setVisibility(View.VISIBLE);
                } else {
                    layout2.setVisibility(View.INVISIBLE);
                }
                if (imageOptions.length > 2) {
                    image3.setImageUri(imageOptions[2]);
                    layout3.setVisibility(View.VISIBLE);
                } else {
                    layout3.setVisibility(View.INVISIBLE);
                }
            }
            // The line appears when either count is nonzero, with both formatted by formatWan into
            // string bx; otherwise it is hidden and cleared.
            if (item.stats != null && (item.stats.readQty != 0 || item.stats.favoritesQty != 0)) {
                statsView.setVisibility(VISIBLE);
                String text = this.getResources().getString(R.string.bx, NumberFormatUtils.formatWan(item.stats.readQty), NumberFormatUtils.formatWan(item.stats.favoritesQty));
                statsView.setText(text);
            } else {
                statsView.setVisibility(GONE);
                statsView.setText("");
            }

            // Null or empty text both clears and hides the description view.
            boolean hasDesc = !TextUtils.isEmpty(item.recommendDesc);
            descView.setText(hasDesc ? item.recommendDesc : "");
            descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ox;
    }
}
