/*
 * Shows a section's articles under a row of category flags. Articles the repository already holds
 * for the starting category code are shown at inflate time; on first visibility the list refreshes
 * and categories are requested, and when they arrive an 'all' entry is put first and a category
 * may be preselected from the type argument. Picking a flag replaces categoryCode and refreshes
 * the list, and onPagerLoad chooses a tag-based load for the 'all' entry or a per-category load
 * otherwise. The adapter subclass sends exposure and click analytics carrying the selected
 * category's name and a 1-based position.
 */
package com.evrodor.module.mother.ui.feed2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ArticleListFragment extends BaseSectionFragment implements PagerListener {

    /**
     * These two codes decide which extra analytics events a flag selection sends; any other code
     * sends only the shared click event.
     */
    public static final String CODE_YUER = "002";
    public static final String CODE_YIMIAO = "001";
    private PtrLazyListView listView;
    private SectionArticleAdapter adapter;
    private List<DBArticleCategory> categories;
    /**
     * Synthetic first flag with id -1, holding the category code the fragment started with;
     * selecting it, by reference, makes onPagerLoad use the tag-based load.
     */
    private DBArticleCategory allCategory;
    /**
     * Null until categories arrive; compared by reference, not equals, both to detect a change of
     * selection and to decide on the 'all' load.
     */
    private DBArticleCategory selectedCategory;
    private FlagLayout flagLayout;
    /**
     * Set from the optional 'state' argument and read only when categories arrive, to open the
     * flag row expanded.
     */
    private boolean expandOnLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The default false stays in place when the argument is absent.
        if (args != null && args.containsKey("state")) {
            expandOnLoad = args.getBoolean("state", false);
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        flagLayout = (FlagLayout) view.findViewById(R.id.pa);
        listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        // Built here, before any selection can change categoryCode, so it keeps the code from the
        // arguments.
        allCategory = new DBArticleCategory(-1L, categoryCode, "全部", null, -1);
        adapter = new SectionArticleAdapter() {

            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                return ArticleListFragment.this.ptrHandler != null && ArticleListFragment.this.ptrHandler.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setPageInfo(getPageInfo());
        adapter.appendItems(ArticleRepository.getInstance().getArticlesByCategory(this.categoryCode));
        adapter.setPagerListener(this);
        bindScrollListener(listView);
    }

    /**
     * True only after a non-empty list arrived; setCategories then adds the 'all' entry to that
     * list, so its size is at least 2.
     */
    public boolean hasCategories() {
        return categories != null && categories.size() != 0;
    }

    public void expandFlags() {
        flagLayout.setExpand(true);
    }

    /**
     * Collapses the flag row; like expandFlags and isFlagExpanded it needs flagLayout from
     * onViewInflated.
     */
    public void onSupplement() {
        flagLayout.setExpand(false);
    }

    public boolean isFlagExpanded() {
        return flagLayout.isExpanded();
    }

    /**
     * The 'all' entry is inserted at index 0 of the passed list itself, not a copy. A null or
     * empty list leaves the flag row without an adapter and selectedCategory unchanged, though the
     * field still takes that list.
     */
    private void setCategories(final List<DBArticleCategory> categories) {
        this.categories = categories;
        if (categories != null && categories.size() > 0) {
            categories.add(0, allCategory);
            flagLayout.setFlagAdapter(new FlagLayout.FlagAdapter() {
                @Override
                public int getCount() {
                    return categories.size();
                }

                @Override
                public String getLabel(int position) {
                    return categories.get(position).getName();
                }

                @Override
                public void onItemSelected(int position) {
                    DBArticleCategory category = categories.get(position);

                    // Tests the current categoryCode, which each real selection replaces with the
                    // chosen category's code, so later selections are judged by that code.
                    if (CODE_YIMIAO.equals(categoryCode)) {
                        AnalyticsTracker.logEvent("e0528", String.valueOf(category.getId()));
                        Analytics.trackEventWithValue("mmkt_yimiao_fl_v", category.getId());
                    } else if (CODE_YUER.equals(categoryCode)) {
                        Analytics.trackEventWithValue("mmkt_yuer_fl_c", category.getId());
                        AnalyticsTracker.logEvent("e0529", String.valueOf(category.getId()));
                    }
                    // Tapping the flag that is already selected still sends the code-specific
                    // events above, but neither the click event nor a reload.
                    if (selectedCategory != category) {
                        selectedCategory = category;
                        Analytics.trackEventWithTwoValues("momlesson_category_click", selectedCategory.getId(), sectionId);
                        categoryCode = selectedCategory.getCode();
                        adapter.refresh();
                    }
                }
            });

            if (expandOnLoad) {
                expandFlags();
            }
            flagLayout.setVisibility(View.VISIBLE);

            // Preselect the category whose name matches the "type" argument
            if (type != null) {
                // The loop does not stop at the first match, so if several categories share the
                // name the last one wins; with no match selectedCategory keeps its previous value.
                for (int index = 0; index < categories.size(); index++) {
                    if (type.equals(categories.get(index).getName())) {
                        selectedCategory = categories.get(index);
                        categoryCode = categories.get(index).getCode();
                        flagLayout.setSelectedIndex(index);
                    }
                }
                // The list already refreshed in onFirstVisible with the starting code, so a
                // preselection refreshes it again for the chosen category.
                if (selectedCategory != null) {
                    adapter.refresh();
                }
            }
            // With no preselection the 'all' entry becomes the selection, so later pages use the
            // tag-based load.
            if (selectedCategory == null) {
                selectedCategory = allCategory;
            }
        }
    }

    @Override
    public void onPagerLoad(final LoadType type, int pageIndex, int pageSize) {
        switch (type) {
            case lazy:
            case pull: {
                // Until categories arrive selectedCategory is null, so early pages use the
                // per-category load with the starting code; only the 'all' entry, matched by
                // reference, picks the tag-based load.
                final boolean isAll = this.selectedCategory == allCategory;
                // Snapshot of the code this request was made for, compared with the current code
                // when the page arrives.
                final String loadedCode = categoryCode;
                ResultCallback<List<Article>> resultCallback = new ResultCallback<List<Article>>() {
                    @Override
                    public void onSuccess(int order, List<Article> articles, boolean isCache) {
                        adapter.loadData(type, articles);
                        // A category chosen while this page was on its way is loaded now.
                        if (!TextUtils.equals(loadedCode, categoryCode)) {
                            adapter.refresh();
                        }
                    }

                    @Override
                    public void onFail(int order, String msg) {
                        adapter.onLoadError(type, msg);
                    }
                };
                if (isAll) {
                    ArticleRepository.getInstance().loadArticlesByTag(getActivity(), sectionId, sectionType, categoryCode, pageIndex, pageSize, resultCallback);
                } else {
                    ArticleRepository.getInstance().loadArticles(getActivity(), categoryCode, pageIndex, pageSize, resultCallback);
                }
            }
            break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        adapter.refresh();
        // Categories are requested only on first visibility and with the starting code; a failure
        // is ignored, so the flag row gets no adapter and only the starting category's articles
        // appear.
        ArticleRepository.getInstance().loadCategories(categoryCode, new ResultCallback<List<DBArticleCategory>>() {
            @Override
            public void onSuccess(int order, List<DBArticleCategory> categories, boolean isCache) {
                setCategories(categories);
            }

            @Override
            public void onFail(int order, String msg) {

            }
        });
    }

    @Override
    protected String getPageName() {
        return this.sectionName;
    }

    @Override
    public void refresh() {
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hj;
    }

    public class SectionArticleAdapter extends com.evrodor.module.mother.ui.feed.ArticleAdapter {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        @NonNull
        public ArticleViewHolder createHolder(ViewGroup parent, int viewType) {
            ArticleViewHolder holder = super.createHolder(parent, viewType);
            // One visibility tracker is attached per holder at creation; since holders are reused,
            // the article and position are read when visibility changes rather than captured here.
            VisibilityTrackers.createTracker(ArticleListFragment.this).setListener((visible) -> {
                trackExposure(holder, visible);
            }).attachTo(holder.articleView);
            return holder;
        }

        private void trackExposure(ArticleViewHolder holder, boolean visible) {
            // Exposure is reported only on becoming visible and only for a view that has an
            // article; the subId falls back to the 'all' entry's name while no category is
            // selected.
            if (visible) {
                Article article = holder.articleView.getArticle();
                if (article != null) {
                    // Reads the adapter position tagged in bindViewHolder and adds 1 for a
                    // 1-based report; a view never bound with an article has no tag and this
                    // unboxing would throw.
                    int pos = (int) holder.articleView.getTag(R.id.a4n) + 1;
                    EventBuilder.create("ml_article_s")
                            .withId(article.getId()).withType(sectionName).withSubId((selectedCategory != null ? selectedCategory : allCategory).getName()).withPosition(pos).send();
                    AnalyticsTracker.onEvent("e015");
                }

            }
        }

        @Override
        public void bindViewHolder(ArticleViewHolder holder, int position) {
            // The base bind runs first, so the article is in place before it is read back.
            super.bindViewHolder(holder, position);
            Article article = (Article) getItem(position);
            if (article != null) {
                // This position tag is what trackExposure and openArticle read, so it must be set
                // on every bind before the view can be seen or tapped.
                holder.articleView.setTag(R.id.a4n, position);
                // Each bind sends its own exposure event besides the tracker's, with the same
                // 1-based position, e.g. adapter position 4 is reported as 5; the path item gets a
                // null child while no category is selected, unlike the subId, which falls back to
                // 'all'.
                EventBuilder.create("ml_article_s")
                        .withId(article.getId())
                        .withType(sectionName)
                        .withSubId((selectedCategory != null ? selectedCategory : allCategory).getName())
                        .withPosition(position + 1)
                        .withPathItem(UrlBuilder.createChild(getUrlBuilder(), selectedCategory != null ? selectedCategory.getName() : null))
                        .send();
                AnalyticsTracker.onEvent("e015");
            }
        }

        @Override
        protected void openArticle(View view, Article article) {
            // The article is opened through the base class first, then the click is reported with
            // the tagged position plus one.
            super.openArticle(view, article);
            if (article != null) {
                int pos = (int) view.getTag(R.id.a4n) + 1;
                EventBuilder.create("ml_article_c")
                        .withId(article.getId()).withType(sectionName).withSubId((selectedCategory != null ? selectedCategory : allCategory).getName()).withPosition(pos).send();
                AnalyticsTracker.onEvent("e015");
            }
        }
    }
}
