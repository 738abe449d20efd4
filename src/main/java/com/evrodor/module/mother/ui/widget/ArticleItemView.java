/*
 * Base list item for Article data. init sends clicks to the child view with id uc when the layout
 * has one, and to the whole item otherwise. onClick opens the detail screen through MotherRouter
 * with the article id and this item's path. bind fires onShow again only when the detail URL
 * changes.
 */
package com.evrodor.module.mother.ui.widget;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public abstract class ArticleItemView extends BaseItemView<Article> implements View.OnClickListener {

    /**
     * Detail URL from the last bind that fired onShow; a recycled view bound again to the same
     * article keeps it and skips onShow.
     */
    private String lastDetailUrl;


    public ArticleItemView(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        View clickView = findViewById(R.id.uc);
        if (clickView != null) {
            clickView.setOnClickListener(this);
        } else {
            setOnClickListener(this);
        }
    }


    @Override
    public void bind(int position, Article data) {
        super.bind(position, data);
        // onShow runs on the first bind and again whenever the detail URL differs from the one last
        // recorded.
        if (lastDetailUrl==null||!lastDetailUrl.equals(data.getDetailUrl())) {
            lastDetailUrl = data.getDetailUrl();
            onShow();
        }
    }

    @Override
    protected void onShow(){
        super.onShow();
    }


    @Override
    public void onClick(View v) {
        // data stays null until the first bind, so taps before then do nothing.
        if (data != null) {
            // The id string must parse as a long; Long.parseLong throws NumberFormatException for
            // null or non-numeric ids.
            MotherRouter.openActivityDetail(getContext(), Long.parseLong(data.getId()), getPath());
        }
    }
}
