/*
 * Three-image card: splits the item's comma-separated image list into up to three slots, each
 * inside its own container, and shows the title, a combined read/favorites line and an optional
 * recommendation. Missing later images keep their slot's space as INVISIBLE. A stats line with
 * both counts at zero is removed entirely.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class MultiImageCardHolder extends BaseContentHolder{
    private RemoteImageView image1;
    private RemoteImageView image2;
    private RemoteImageView image3;
    /**
     * Wrappers whose visibility is toggled; the images inside them only receive new URIs.
     */
    private View container1;
    private View container2;
    private View container3;

    private TextView nameText;
    private TextView statsText;
    private TextView recommendText;

    public MultiImageCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }
    @Override
    public void init() {
        super.init();
        image1 = (RemoteImageView) findViewById(R.id.ux);
        container1 = findViewById(R.id.z7);
        image2 = (RemoteImageView) findViewById(R.id.uy);
        container2 = findViewById(R.id.z8);
        image3 = (RemoteImageView) findViewById(R.id.uz);
        container3 = findViewById(R.id.z9);
        nameText = (TextView) findViewById(R.id.am3);
        statsText = (TextView) findViewById(R.id.akx);
        recommendText = (TextView) findViewById(R.id.al1);
    }
    @Override
    protected int getContentViewLayout() {
        return R.layout.k9;
    }

    @Override
    public void bind(int pos, Content data) {
        super.bind(pos, data);
        if (data != null) {
            nameText.setText(data.contentName);
            // When imgUrls is null, none of the three containers is touched, so they keep their
            // state from the previous bind.
            if (data.imgUrls != null) {
                String[] icons = data.imgUrls.split(",");
                if (icons.length > 0) {
                    image1.setImageUri(icons[0]);
                    container1.setVisibility(View.VISIBLE);

                } else {
                    // Reached only when the split is empty, as for ",". The two checks below then
                    // set containers 2 and 3 to INVISIBLE, leaving slot 1 GONE and slots 2 and 3
                    // holding space.
                    container1.setVisibility(View.GONE);
                    container2.setVisibility(View.GONE);
                    container3.setVisibility(View.GONE);
                }

                if (icons.length > 1) {
                    image2.setImageUri(icons[1]);
                    container2.setVisibility(View.VISIBLE);

                } else {
                    // INVISIBLE keeps the row width: "a,b" makes slots 1 and 2 visible and leaves
                    // slot 3 blank but still sized.
                    container2.setVisibility(View.INVISIBLE);
                }

                if (icons.length > 2) {
                    image3.setImageUri(icons[2]);
                    container3.setVisibility(View.VISIBLE);

                } else {
                    container3.setVisibility(View.INVISIBLE);
                }

            }

            // Shown when either count is non-zero, so readQty 0 with favoritesQty 5 still shows
            // the line. Both counts pass through formatWan before filling the bx format string.
            if (data.stats != null && (data.stats.readQty != 0 || data.stats.favoritesQty != 0)) {
                statsText.setVisibility(View.VISIBLE);
                statsText.setText(getResources().getString(R.string.bx, NumberFormatUtils.formatWan(data.stats.readQty), NumberFormatUtils.formatWan(data.stats.favoritesQty)));
            } else {
                statsText.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so old numbers don't remain in a recycled
                // card.
                statsText.setText("");
            }


            boolean empty = TextUtils.isEmpty(data.recommendDesc);
            recommendText.setText(empty ? "" : data.recommendDesc);
            recommendText.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

    }
}
