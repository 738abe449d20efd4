/*
 * Content card with a cover image and optional recommendation text, relying on ContentItemWidget
 * for click handling and events.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ImageDescriptionWidget extends ContentItemWidget {

    private TextView descView;

    private RemoteImageView coverImage;


    public ImageDescriptionWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.uw);
        descView = (TextView) findViewById(R.id.al1);
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if (item != null) {
            String images = item.imgUrls;
            if (images != null) {
                // The first comma-separated URL becomes the cover with drawable kg as placeholder;
                // a null imgUrls, or one like "," that splits to nothing, leaves the previous
                // cover in place.
                String[] imageOptions = item.imgUrls.split(",");
                if (imageOptions.length > 0) {
                    coverImage.showUrl(imageOptions[0], R.drawable.kg);
                }
            }

            // Null or empty text both clears and hides the description view.
            boolean hasDesc = !TextUtils.isEmpty(item.recommendDesc);
            descView.setText(hasDesc ? item.recommendDesc : "");
            descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ou;
    }
}
