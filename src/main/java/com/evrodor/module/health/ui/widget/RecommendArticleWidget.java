/*
 * Recommended-article card that hands title, read count, summary, recommendation reason and first
 * image to a RecommedContentArticleView, with click handling and events from ContentItemWidget.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.RecommedContentArticleView;
import com.evrodor.yeemiao.R;

public class RecommendArticleWidget extends ContentItemWidget implements View.OnClickListener {

    private RecommedContentArticleView articleView;


    public RecommendArticleWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        articleView = findViewById(R.id.a80);
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if(item != null){
            // The second argument is true only when authenticationStatus is 20.
            articleView.setTitle(item.contentName,item.authenticationStatus == 20);
            if(item.stats != null){
                // The read count is set only when stats exist; otherwise the view keeps what it
                // showed before.
                articleView.setReadStatus(item.stats.readQty);
            }

            articleView.setDescription(item.contentSummary);
            articleView.setRecommendReason(item.recommendDesc);
            if(item.imgUrls != null){
                String[] images = item.imgUrls.split(",");
                if(images.length > 0){
                    articleView.setIcon(images[0]);
                }
            }
        }
        // Both the reason and the description are made visible after every bind, even when the
        // item is null.
        articleView.setRecommendReasonVisible(VISIBLE);
        articleView.setTvDescriptionVisible(VISIBLE);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ot;
    }
}
