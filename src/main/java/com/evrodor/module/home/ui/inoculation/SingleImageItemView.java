/*
 * Binds a Content item as a single image after the inherited bind, showing the first
 * comma-separated entry of imgUrls with a placeholder drawable.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

/**
 * Description: 单图页面
 */
public class SingleImageItemView extends ArticleContentView {

    private RemoteImageView imageView;

    public SingleImageItemView(Context context, PagerVisibilityOwner listCallback) {
        super(context, listCallback);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.n9;
    }

    @Override
    public void init() {
        super.init();
        imageView = findViewById(R.id.uw);
    }

    @Override
    public void bind(int position, Content content) {
        super.bind(position, content);
        if (content != null) {
            if (content.imgUrls != null) {
                // Only the first entry is used, so "a.jpg,b.jpg" shows a.jpg. A null imgUrls
                // leaves the image as it was.
                String[] icons = content.imgUrls.split(",");
                if (icons.length > 0) {
                    imageView.showUrl(icons[0], R.drawable.kg);
                }
            }
        }
    }
}
