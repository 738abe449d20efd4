/*
 * Adapter for the inoculation home list: header rows above the feed and one row per recommended
 * Content item below them. Header rows are chosen by type through RangeKey, either the add-child
 * card or the child header with the inoculation switcher, plus an optional BBS module row;
 * showChildList and showAddChild swap between the two sets. Content rows get a view type from
 * their contentType and a matching item view. When a recommend module is set, its name extends
 * each new row's analytics path and its moreUrl drives the footer's more button. hasMoreData
 * returns false for any list.
 */
package com.evrodor.module.home.ui.inoculation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ObjectHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.home.ui.inoculation.AddChildView;
import com.evrodor.module.home.ui.inoculation.ArticleItemView;
import com.evrodor.module.home.ui.inoculation.BbsModuleItemView;
import com.evrodor.module.home.ui.inoculation.ChildHeaderView;
import com.evrodor.module.home.ui.inoculation.InoculationFragment;
import com.evrodor.module.home.ui.inoculation.InoculationSwitcher;
import com.evrodor.module.home.ui.inoculation.PriceItemView;
import com.evrodor.module.home.ui.inoculation.SingleImageItemView;
import com.evrodor.module.home.ui.inoculation.StrikePriceItemView;
import com.evrodor.module.home.ui.inoculation.TripleImageItemView;
import com.evrodor.module.home.ui.inoculation.VideoContentView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class InoculationAdapter extends SectionListAdapter<Content> {
    private Context context;
    private InoculationFragment host;
    /**
     * Current recommend module, null when none is set; createDataHolder reads it for row paths and
     * MoreFooterHolder for the more button.
     */
    private BBSModule bbsModule;

    public InoculationAdapter(Context context, InoculationFragment host) {
        this.context = context;
        this.host = host;
    }

    /** Children exist: the child header and the inoculation switcher replace the add-child card. */
    public void showChildList() {
        // The add-child header is removed before the two child headers are set, so the two header
        // sets never appear together.
        removeHeaderTypes(HEADER_TIP);
        setHeader(new RangeKey(HEADER_LOADING_ERROR));
        setHeader(new RangeKey(HEADER_LOADING));
    }

    public boolean isShowingChildList() {
        // The child list is detected by its child header type alone.
        return hasHeaderType(HEADER_LOADING_ERROR);
    }

    /** No child yet: only the add-child card stands above the content. */
    public void showAddChild() {
        removeHeaderTypes(HEADER_LOADING_ERROR, HEADER_LOADING);
        setHeader(new RangeKey(HEADER_TIP));
    }

    public void setRecommendModule(BBSModule module) {
        bbsModule = module;
        // The module goes into the RangeKey along with its header type; the field keeps it for
        // data rows and the footer.
        setHeader(new RangeKey(ITEM_BBS_MODULE, module));
    }

    public void clearRecommendModule() {
        bbsModule = null;
        removeHeaderTypes(ITEM_BBS_MODULE);
    }

    /** A null list empties the content rows; either way the pull-to-refresh indicator closes. */
    public void setRecommendContentList(List<Content> contentList) {
        replaceItems(contentList != null ? contentList : new ArrayList<Content>());
    }

    /** Redraws the header rows so the child views re-read the current child. */
    public void refreshData() {
        notifyDataSetChanged();
    }

    public void bindPtrFrame(PtrFrame ptrFrame) {
        setRefreshLayout(ptrFrame);
    }

    public boolean canRefresh(PtrFrame frame, View content, View header) {
        return checkCanDoRefresh(frame, content, header);
    }

    /**
     * Header view types built in createHeaderHolder: 1 builds AddChildView, 2 ChildHeaderView and
     * 3 InoculationSwitcher.
     */
    private static final int HEADER_TIP = 1;
    private static final int HEADER_LOADING_ERROR = 2;
    private static final int HEADER_LOADING = 3;

    /**
     * Built as a header row; its value is distinct from the data types 16 to 21 below.
     */
    private static final int ITEM_BBS_MODULE = 15;


    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        ViewGroup view = null;
        switch (viewType) {
            // Both child-facing headers get the adapter's analytics path; the switcher gets the
            // host and the list's recyclerView instead.
            case HEADER_TIP: {
                AddChildView addChildView = new AddChildView(context, host);
                view = addChildView;
                addChildView.setPath(getUrlBuilder());
                break;
            }
            case HEADER_LOADING_ERROR: {
                ChildHeaderView childHeaderView = new ChildHeaderView(context, host);
                view = childHeaderView;
                childHeaderView.setPath(getUrlBuilder());
                break;
            }
            case HEADER_LOADING:
                view = new InoculationSwitcher(context, host, recyclerView);
                break;
            case ITEM_BBS_MODULE:
                view = new BbsModuleItemView(context,host);
                break;
            default:
                break;
        }
        return new GenericHolder(view);
    }

    @Override
    protected boolean hasMoreData(List<Content> data) {
        return false;
    }

    /**
     * Data view types, chosen per row by getDataType and turned into views by createDataHolder.
     */
    private static final int ITEM_ARTICLE = 16;
    private static final int ITEM_VIDEO = 17;
    private static final int ITEM_STRIKE_PRICE = 18;
    private static final int ITEM_SINGLE_IMAGE = 19;
    private static final int ITEM_TRIPLE_IMAGE = 20;
    private static final int ITEM_PRICE = 21;


    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        BaseItemView view = null;
        switch (viewType) {
            case ITEM_ARTICLE:
                view = new ArticleItemView(parent.getContext(), host);
                break;
            case ITEM_VIDEO:
                view = new VideoContentView(parent.getContext(), host);
                break;
            case ITEM_STRIKE_PRICE:
                view = new StrikePriceItemView(parent.getContext(), host);
                break;
            case ITEM_SINGLE_IMAGE:
                view = new SingleImageItemView(parent.getContext(), host);
                break;
            case ITEM_TRIPLE_IMAGE:
                view = new TripleImageItemView(parent.getContext(), host);
                break;
            case ITEM_PRICE:
                view = new PriceItemView(parent.getContext(), host);
                break;
            default:
                // Any other type gets a plain ObjectHolder.
                view = new ObjectHolder(parent.getContext());
                break;
        }
        // The path is set only when a holder is created, so the module name reaches rows created
        // after setRecommendModule; holders built while bbsModule was null are not updated here.
        if (bbsModule != null) {
            view.setPath(UrlBuilder.createChild(getUrlBuilder(), bbsModule.name));
        }
        return new GenericHolder(view);
    }

    @Override
    protected int getDataType(int position) {
        // Maps contentType codes to row types, e.g. 30 gives ITEM_PRICE and so PriceItemView; any
        // code not listed, such as 5, gives ITEM_ARTICLE.
        Content content = getItem(position);
        switch (content.contentType) {
            case 2:
                return ITEM_VIDEO;
            case 10:
                return ITEM_SINGLE_IMAGE;
            case 20:
                return ITEM_TRIPLE_IMAGE;
            case 30:
                return ITEM_PRICE;
            case 40:
                return ITEM_STRIKE_PRICE;
            default:
                return ITEM_ARTICLE;
        }
    }

    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new MoreFooterHolder(parent.getContext());
    }


    /**
     * Inner, non-static footer, so it can read the adapter's bbsModule, data count and path.
     */
    public class MoreFooterHolder extends LoadingFooterView {
        private TextView moreButton;

        public MoreFooterHolder(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            inflate(context, R.layout.n6, this);
            moreButton = findViewById(R.id.a1z);
        }

        @Override
        public void setStatus(int status) {
            // The status argument is not read: the more button shows only with a module that has a
            // moreUrl and at least one content row, and INVISIBLE keeps the footer's space while
            // it is hidden.
            if (bbsModule == null || TextUtils.isEmpty(bbsModule.moreUrl) || getDataCount() == 0) {
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                // The module is tagged on the button, so a click opens the moreUrl of the module
                // seen at the last setStatus, even if bbsModule has changed since.
                moreButton.setTag(bbsModule);
                moreButton.setOnClickListener(v -> onMoreClick(v));
            }
        }

        private void onMoreClick(View v) {
            BBSModule bbsModule = (BBSModule) v.getTag();
            WebNavigator.open(getContext(), bbsModule.moreUrl, getUrlBuilder(), false);
            Analytics.onEvent("index_article_gengduo_c");
        }
    }
}
