/*
 * Builds section-list rows for BBS feed items, choosing a view class from each item's module code.
 * getDataType turns the code string into a view type, and createDataHolder turns that type into a
 * BaseItemView tied to the host fragment. createHeaderHolder supplies the header row. Every
 * holder, data or header, gets the adapter's URL builder as its page path, and unknown types fall
 * back to ObjectHolder so a holder is always returned.
 */
package com.evrodor.module.mother.ui.feed;

import android.view.ViewGroup;

import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.item.ArticleItem;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.ClickableImageItem;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ImageCardItem;
import com.evrodor.module.base.widget.item.ObjectHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.base.widget.item.SimpleImageItem;
import com.evrodor.module.base.widget.item.ThreeImageHolder;
import com.evrodor.module.base.widget.item.TopicItem;
import com.evrodor.module.base.widget.item.VideoHolder;
import com.evrodor.module.health.ui.widget.ArticleAdWidget;

public class BBSAdapter extends SectionListAdapter<BBS> {

    /**
     * Header view type. Data types 1 to 7 stand for module codes 10 to 70.
     */
    public static final int TYPE_DEFAULT = 0;
    private static final int TYPE_MODULE_10 = 1;
    private static final int TYPE_MODULE_20 = 2;
    private static final int TYPE_MODULE_30 = 3;
    private static final int TYPE_MODULE_40 = 4;
    private static final int TYPE_MODULE_50 = 5;
    private static final int TYPE_MODULE_60 = 6;
    private static final int TYPE_MODULE_70 = 7;

    /**
     * Fragment handed to each item view this adapter creates.
     */
    private BaseFragment host;

    public BBSAdapter(BaseFragment host) {
        this.host = host;
    }

    @Override
    protected int getDataType(int pos) {
        // Codes are compared as strings, so "10" maps to 1, but "010" or a null code maps to -1.
        // For example, moduleCode "40" returns TYPE_MODULE_40, which createDataHolder turns into a
        // ClickableImageItem.
        BBS bbs = getItem(pos);
        String moduleCode = bbs.moduleCode;
        if ("10".equals(moduleCode)) {
            return TYPE_MODULE_10;
        } else if ("20".equals(moduleCode)) {
            return TYPE_MODULE_20;
        } else if ("30".equals(moduleCode)) {
            return TYPE_MODULE_30;
        } else if ("40".equals(moduleCode)) {
            return TYPE_MODULE_40;
        } else if ("50".equals(moduleCode)) {
            return TYPE_MODULE_50;
        } else if ("60".equals(moduleCode)) {
            return TYPE_MODULE_60;
        } else if ("70".equals(moduleCode)) {
            return TYPE_MODULE_70;
        }
        return -1;
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView = null;
        switch (viewType) {
            case TYPE_MODULE_10: {
                itemView = new ArticleItem(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_20: {
                itemView = new VideoHolder(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_30: {
                itemView = new TopicItem(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_40: {
                itemView = new ClickableImageItem(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_50: {
                itemView = new SimpleImageItem(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_60: {
                itemView = new ImageCardItem(parent.getContext(), host);
            }
            break;
            case TYPE_MODULE_70: {
                itemView = new ThreeImageHolder(parent.getContext(), host);
            }
            default:

                break;
        }

        // Any view type without a case, including -1 from an unknown module code, gets a plain
        // ObjectHolder.
        if (itemView == null) {
            itemView = new ObjectHolder(parent.getContext());
        }
        // Set after construction so every row reports under the adapter's current page path.
        itemView.setPath(getUrlBuilder());
        return new GenericHolder(itemView);
    }

    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView = null;
        switch (viewType) {
            // Only header type 0 has a real view, the article ad widget; other header types get an
            // ObjectHolder below.
            case TYPE_DEFAULT: {
                itemView = new ArticleAdWidget(parent.getContext(), host);
            }
            break;
            default:
                break;
        }

        if (itemView == null) {
            itemView = new ObjectHolder(parent.getContext());
        }

        itemView.setPath(getUrlBuilder());
        return new GenericHolder(itemView);
    }
}
