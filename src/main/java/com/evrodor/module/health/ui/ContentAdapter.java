/*
 * Builds the row views of the health page's section list. Header rows are picked by header view
 * type. Data rows are picked by a view type that getDataType derives from each Content's
 * contentType. Each widget except the ObjectHolder fallback is given the hosting HealthFragment,
 * and most also receive the page path or a child path built from it. The path is read only when a
 * holder is created, so setPath must be called before rows are built for those rows to carry it.
 */
package com.evrodor.module.health.ui;

import android.view.ViewGroup;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ObjectHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.health.ui.widget.BirthdayRemindView;
import com.evrodor.module.health.ui.widget.ExpertAdviceView;
import com.evrodor.module.health.ui.widget.AssessmentListView;
import com.evrodor.module.health.ui.widget.GrowthTabWidget;
import com.evrodor.module.health.ui.widget.SimpleToolWidget;
import com.evrodor.module.health.ui.widget.ToolListWidget;
import com.evrodor.module.health.ui.widget.RecommendArticleWidget;
import com.evrodor.module.health.ui.widget.ImageDescriptionWidget;
import com.evrodor.module.health.ui.widget.ProductItemWidget;
import com.evrodor.module.health.ui.widget.DiscountItemWidget;
import com.evrodor.module.health.ui.widget.ThreeImageItemWidget;
import com.evrodor.module.health.ui.widget.VideoItemWidget;
import com.evrodor.module.health.ui.widget.ChildChecklistWidget;
import com.evrodor.module.health.ui.widget.ArticleAdItemWidget;
import com.evrodor.module.health.ui.widget.ChildSwitcherWidget;
import com.evrodor.module.health.ui.widget.HealthModuleTitleHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ContentAdapter extends SectionListAdapter<Content> {

    /**
     * Hosting fragment; widgets take it as their owner, and BirthdayRemindView also takes it as
     * its delete listener.
     */
    private HealthFragment fragment;
    /**
     * Null until setPath is called; read afresh in each createHeaderHolder and createDataHolder
     * call.
     */
    private UrlBuilder path;

    /**
     * Package-private; HealthFragment builds it in onViewInflated.
     */
    ContentAdapter(HealthFragment fragment) {
        this.fragment = fragment;
    }

    /** The page path given to every row view. */
    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView view;
        // Unknown header types fall to the default branch, so every type still gets a holder,
        // though a plain ObjectHolder with no path.
        switch (viewType) {
            case 1:
                view = new ChildSwitcherWidget(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 3:
                // This widget also gets the fragment as its delete listener, so a dismissed
                // reminder reaches HealthFragment.onDelete, which asks the loader to drop it.
                view = new BirthdayRemindView(parent.getContext(), fragment);
                view.setPath(getPath());
                ((BirthdayRemindView) view).setOnBirthdayDeleteListener(fragment);
                break;
            case 4:
                view = new ExpertAdviceView(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 2:
                view = new GrowthTabWidget(parent.getContext(), fragment, fragment);
                view.setPath(getPath());
                break;
            case 5:
                view = new ChildChecklistWidget(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 6:
                view = new AssessmentListView(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 7:
                view = new ToolListWidget(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 8:
                view = new HealthModuleTitleHolder(parent.getContext(), fragment);
                view.setPath(getPath());
                break;
            case 9:
                view = new ArticleAdItemWidget(parent.getContext(), fragment);
                // The article ad header, like data rows, gets a child path built from the page
                // path and a string resource instead of the page path itself.
                view.setPath(UrlBuilder.createChild(getPath(), parent.getResources().getString(R.string.ie)));
                break;
            case 15:
                view = new SimpleToolWidget(parent.getContext(), fragment);
                break;
            default:
                view = new ObjectHolder(parent.getContext());
                break;
        }
        return new GenericHolder<>(view);
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        BaseItemView view;
        switch (viewType) {
            case 16:
                view = new RecommendArticleWidget(parent.getContext(), fragment);
                break;
            case 17:
                view = new VideoItemWidget(parent.getContext(), fragment);
                break;
            case 20:
                view = new DiscountItemWidget(parent.getContext(), fragment);
                break;
            case 21:
                view = new ImageDescriptionWidget(parent.getContext(), fragment);
                break;
            case 19:
                view = new ThreeImageItemWidget(parent.getContext(), fragment);
                break;
            case 18:
                view = new ProductItemWidget(parent.getContext(), fragment);
                break;
            default:
                view = new ObjectHolder(parent.getContext());
                break;
        }
        // Set after the switch so every data row, including the ObjectHolder fallback, gets a
        // child path; a new child is built for each holder.
        view.setPath(UrlBuilder.createChild(getPath(), parent.getResources().getString(R.string.ie)));
        return new GenericHolder<>(view);
    }

    // Maps a content's contentType to the view type used by createDataHolder
    @Override
    protected int getDataType(int dataIndex) {
        Content content = getItem(dataIndex);
        // For example, contentType 2 gives 17, which createDataHolder turns into a
        // VideoItemWidget, and 40 gives 18 for a ProductItemWidget. Any unlisted contentType gives
        // 16, a RecommendArticleWidget, so the types returned here never reach the ObjectHolder
        // default there.
        switch (content.contentType) {
            case 2:
                return 17;
            case 10:
                return 19;
            case 20:
                return 20;
            case 30:
                return 21;
            case 40:
                return 18;
            default:
                return 16;
        }
    }

    @Override
    protected boolean hasMoreData(List<Content> data) {
        return data == null;
    }

}
