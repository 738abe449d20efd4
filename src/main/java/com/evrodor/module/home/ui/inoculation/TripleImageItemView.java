/*
 * Binds a Content item as a title, up to three images and a stats line, after the inherited bind.
 * The first three comma-separated entries of imgUrls fill image slots 1 to 3, and missing entries
 * hide their containers. The stats line shows read and favourite counts through
 * NumberFormatUtils.formatWan, and it appears only when either count is non-zero.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

/**
 * Description: 三图列表
 */
public class TripleImageItemView extends ArticleContentView {

    private RemoteImageView image1;
    private RemoteImageView image2;
    private RemoteImageView image3;
    private View container1;
    private View container2;
    private View container3;
    private TextView titleView;
    private TextView statsView;

    public TripleImageItemView(Context context, PagerVisibilityOwner listCallback) {
        super(context, listCallback);
    }

    @Override
    public void init() {
        super.init();
        image1 = findViewById(R.id.ux);
        container1 = findViewById(R.id.z7);
        image2 = findViewById(R.id.uy);
        container2 = findViewById(R.id.z8);
        image3 = findViewById(R.id.uz);
        container3 = findViewById(R.id.z9);
        titleView = findViewById(R.id.am3);
        statsView = findViewById(R.id.akx);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.nb;
    }

    @Override
    public void bind(int position, Content content) {
        super.bind(position, content);
        if (content != null) {
            titleView.setText(content.contentName);
            // A null imgUrls leaves all three containers in whatever state the previous bind left
            // them.
            if (content.imgUrls != null) {
                String[] imgs = content.imgUrls.split(",");
                if (imgs.length > 0) {
                    image1.setImageUri(imgs[0]);
                    container1.setVisibility(VISIBLE);
                } else {
                    // With no entries, the checks below then set containers 2 and 3 to INVISIBLE,
                    // so only container 1 ends up GONE.
                    container1.setVisibility(GONE);
                    container2.setVisibility(GONE);
                    container3.setVisibility(GONE);
                }
                if (imgs.length > 1) {
                    image2.setImageUri(imgs[1]);
                    container2.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE keeps the slot's space, so one or two images stay in their usual
                    // positions. For example, "a,b" shows two images and leaves the third slot
                    // blank.
                    container2.setVisibility(View.INVISIBLE);
                }
                if (imgs.length > 2) {
                    image3.setImageUri(imgs[2]);
                    container3.setVisibility(VISIBLE);
                } else {
                    container3.setVisibility(View.INVISIBLE);
                }
            }

            // The line is shown when either count is non-zero, so 0 reads and 3 favourites still
            // show it. Null stats or two zeros hide it.
            if (content.stats != null && (content.stats.readQty != 0 || content.stats.favoritesQty != 0)) {
                statsView.setVisibility(VISIBLE);
                statsView.setText(getResources().getString(R.string.bx, NumberFormatUtils.formatWan(content.stats.readQty), NumberFormatUtils.formatWan(content.stats.favoritesQty)));
            } else {
                statsView.setVisibility(GONE);
                // Clearing the text together with hiding it leaves no old counts behind for a
                // later bind.
                statsView.setText("");
            }

        }
    }
}
