/*
 * Image-only card: shows the first URL of the item's comma-separated image list with a
 * placeholder, plus an optional recommendation line, and relies on BaseContentHolder for clicks
 * and exposure events.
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

public class ImageOnlyCardHolder extends BaseContentHolder {
    private RemoteImageView coverImage;
    private TextView recommendText;

    public ImageOnlyCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }


    @Override
    public void init() {
        super.init();
        coverImage = (RemoteImageView) findViewById(R.id.uw);
        recommendText = (TextView) findViewById(R.id.al1);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.k6;
    }

    @Override
    public void bind(int pos, Content data) {
        super.bind(pos, data);

        if (data != null) {
            if (data.imgUrls != null) {
                // "".split(",") yields one empty element, so an empty string still reaches
                // showUrl; null skips the image and leaves the previous one in place.
                String[] imageArray = data.imgUrls.split(",");
                if (imageArray.length > 0) {
                    coverImage.showUrl(imageArray[0], R.drawable.kg);
                }
            }

            // Null or empty recommendDesc clears the text and hides the view; otherwise the text
            // is shown.
            boolean empty = TextUtils.isEmpty(data.recommendDesc);
            recommendText.setText(empty ? "" : data.recommendDesc);
            recommendText.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

    }

}
