/*
 * Builds list cells for a section's content feed: getDataType maps each item's content type code
 * to a view type, and createDataHolder turns that view type into a card view tied to the host
 * fragment. Header cells come from createHeaderHolder. Every cell gets the adapter's UrlBuilder
 * path before it is wrapped in a GenericHolder.
 */
package com.evrodor.module.section.adapter;

import android.view.ViewGroup;

import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ObjectHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.health.ui.widget.ArticleAdItemWidget;
import com.evrodor.module.feeds.card.ArticleCardHolder;
import com.evrodor.module.feeds.card.DiscountCardHolder;
import com.evrodor.module.feeds.card.ImageOnlyCardHolder;
import com.evrodor.module.feeds.card.MultiImageCardHolder;
import com.evrodor.module.feeds.card.ProductCardHolder;
import com.evrodor.module.feeds.card.VideoCardHolder;

/**
 * 栏目内容列表适配器
 *
 */
public class SectionContentAdapter extends SectionListAdapter<Content> {

    /**
     * Header view type that selects the article ad widget; any other header type gets a plain
     * ObjectHolder.
     */
    public static final int VIEW_TYPE_0 = 0;

    private static final int VIEW_TYPE_1 = 1; // 文章

    private static final int VIEW_TYPE_2 = 2; // 视频

    private static final int VIEW_TYPE_3 = 3; // 折扣

    private static final int VIEW_TYPE_4 = 4; // 单图

    private static final int VIEW_TYPE_5 = 5; // 多图

    private static final int VIEW_TYPE_6 = 6; // 商品

    /**
     * Passed to every card and to the ad widget.
     */
    private BaseFragment host;

    public SectionContentAdapter(BaseFragment host) {
        this.host = host;
    }

    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView;
        if (viewType == VIEW_TYPE_0) {
            itemView = new ArticleAdItemWidget(parent.getContext(), host);
        } else {
            itemView = new ObjectHolder(parent.getContext());
        }
        // Same path step as for data cells, so headers and content share this list's UrlBuilder.
        itemView.setPath(getUrlBuilder());
        return new GenericHolder(itemView);
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView;
        switch (viewType) {
            case VIEW_TYPE_1:
                itemView = new ArticleCardHolder(parent.getContext(), host);
                break;
            case VIEW_TYPE_2:
                itemView = new VideoCardHolder(parent.getContext(), host);
                break;
            case VIEW_TYPE_3:
                itemView = new DiscountCardHolder(parent.getContext(), host);
                break;
            case VIEW_TYPE_4:
                itemView = new ImageOnlyCardHolder(parent.getContext(), host);
                break;
            case VIEW_TYPE_5:
                itemView = new MultiImageCardHolder(parent.getContext(), host);
                break;
            case VIEW_TYPE_6:
                itemView = new ProductCardHolder(parent.getContext(), host);
                break;
            // Reached for any view type outside 1 to 6.
            default:
                itemView = new ObjectHolder(parent.getContext());
                break;
        }
        itemView.setPath(getUrlBuilder());
        return new GenericHolder(itemView);
    }

    @Override
    protected int getDataType(int position) {
        Content content = getItem(position);
        // Codes 2, 10, 20, 30 and 40 map to video, single image, multi-image, product and discount
        // cards; any other code, such as 0 or 1, falls through to the article card.
        switch (content.contentType) {
            case 2:
                return VIEW_TYPE_2;
            case 10:
                return VIEW_TYPE_4;
            case 20:
                return VIEW_TYPE_5;
            case 30:
                return VIEW_TYPE_6;
            case 40:
                return VIEW_TYPE_3;
            default:
                break;
        }
        // Article is the fallback, so an unknown content type renders as an article card rather
        // than an empty ObjectHolder.
        return VIEW_TYPE_1;
    }

}
