/*
 * Binds a Content item into a card with an image, a title and an original-price text that is drawn
 * struck through. The strike style is set once in init, and bind fills only the image and title
 * after the inherited bind.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

/**
 * Description: 划价页面
 */
public class StrikePriceItemView extends ArticleContentView {

    private TextView originalPriceView;
    private TextView titleView;
    private RemoteImageView imageView;

    public StrikePriceItemView(Context context, PagerVisibilityOwner listCallback) {
        super(context, listCallback);
    }

    @Override
    public void init() {
        super.init();
        imageView = findViewById(R.id.ww);
        titleView = findViewById(R.id.xa);
        originalPriceView = findViewById(R.id.x1);
        // setFlags replaces all paint flags, so this view's paint ends up with only strike-through
        // and anti-aliasing.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  // 划线
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.na;
    }

    @Override
    public void bind(int position, Content content) {
        super.bind(position, content);
        if (content != null) {
            if (content.imgUrls != null) {
                // Only the first comma-separated URL is shown, with a placeholder drawable.
                String[] icons = content.imgUrls.split(",");
                if (icons.length > 0) {
                    imageView.showUrl(icons[0], R.drawable.kg);
                }
            }
            titleView.setText(content.contentName);
        }
    }
}
