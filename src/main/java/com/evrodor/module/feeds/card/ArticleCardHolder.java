/*
 * Fills an article-style card from a Content item by passing the title, read count, summary,
 * recommendation text and first image to one RecommedContentArticleView. Exposure and click
 * handling come from BaseContentHolder.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.RecommedContentArticleView;
import com.evrodor.yeemiao.R;

public class ArticleCardHolder extends BaseContentHolder implements View.OnClickListener {
    private RecommedContentArticleView articleView;

    public ArticleCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }


    @Override
    public void init() {
        super.init();
        // Looked up after super.init() so the base click wiring runs first; bind dereferences this
        // field without a null check.
        articleView = findViewById(R.id.a80);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.k5;
    }

    @Override
    public void bind(int pos, Content data) {

        super.bind(pos, data);
        if (data != null) {
            // The second argument is true only when authenticationStatus equals 20.
            articleView.setTitle(data.contentName, data.authenticationStatus == 20);
            if (data.stats != null) {
                articleView.setReadStatus(data.stats.readQty);
            }

            articleView.setDescription(data.contentSummary);
            articleView.setRecommendReason(data.recommendDesc);

            if (data.imgUrls != null) {
                // Only the first comma-separated URL is used; for "a.jpg,b.jpg" the icon is
                // "a.jpg".
                String[] icons = data.imgUrls.split(",");
                if (icons.length > 0) {
                    articleView.setIcon(icons[0]);
                }
            }
        }

        // Both views are hidden after every bind, even when data is null, so the reason and
        // description set above never show.
        articleView.setRecommendReasonVisible(View.GONE);
        articleView.setTvDescriptionVisible(View.GONE);

    }


}
