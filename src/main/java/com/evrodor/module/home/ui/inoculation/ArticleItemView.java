/*
 * Binds one Content item into a recommended-article row after the inherited bind has run, passing
 * its title, read count and first image URL to a single RecommedContentArticleView looked up in
 * init.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.RecommedContentArticleView;
import com.evrodor.yeemiao.R;

/**
 * Description: 接种文章推荐
 */
public class ArticleItemView extends ArticleContentView implements View.OnClickListener {

    private RecommedContentArticleView articleView;

    public ArticleItemView(Context context, PagerVisibilityOwner listCallback) {
        super(context, listCallback);
    }

    @Override
    public void init() {
        super.init();
        articleView = findViewById(R.id.a80);
    }

    @Override
    public void bind(int position, Content baseViewType) {
        super.bind(position, baseViewType);
        if (baseViewType != null) {
            // The second argument is true only when authenticationStatus equals 20, and false for
            // every other value.
            articleView.setTitle(baseViewType.contentName, baseViewType.authenticationStatus == 20);
            if (baseViewType.stats != null) {
                articleView.setReadStatus(baseViewType.stats.readQty);
            }

            if (baseViewType.imgUrls != null) {
                // imgUrls is a comma-separated list and only its first entry is shown, so
                // "a.jpg,b.jpg" shows a.jpg. A string of nothing but commas splits into zero
                // entries, which is why the length is checked.
                String[] icons = baseViewType.imgUrls.split(",");
                if (icons.length > 0) {
                    articleView.setIcon(icons[0]);
                }
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.n8;
    }
}
