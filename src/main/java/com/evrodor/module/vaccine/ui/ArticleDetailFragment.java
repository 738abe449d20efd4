/*
 * Shows one article in a web view, with a list of related articles and a footer view appended
 * below it, and reports analytics for views, unfolds, related-article clicks and related-article
 * exposures. initViews reads the fragment arguments, finds the views and calls loadArticle. On
 * success, handleDetail loads the article's detail URL into the preview web view and rebuilds the
 * footer items. The footer items are grouped by tag and carry their data in view tags, which
 * footerListener reads back on clicks and scroll changes. handleBackPressed sends back presses
 * into the web view's own history first.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.FooterHasPreviewContentWebView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultArticleDetail;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.jsbridge.MPreviewContentWebView;
import com.evrodor.module.mother.ui.widget.ArticleView;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDetailFragment extends BaseFragment {
    /**
     * Each footer item is added under one of these two tags, so removeItem can drop a whole group
     * before it is rebuilt.
     */
    private static final String TAG_RELATE_ARTICLE = "tag_relate_article";
    private static final String TAG_FOOT_VIEW = "tag_foot_view";

    /**
     * Filled from the arguments in initViews; articleId is set to an empty string when the
     * argument is absent, so the analytics calls never get null for it.
     */
    private String resourceId,descTitle,articleId;
    private EmptyView emptyView;
    private MPreviewContentWebView previewWebView;
    private FooterHasPreviewContentWebView footerWebView;

    private Article article;
    /**
     * Kept in a field so showRelatedArticles can read the list after the callback that set it has
     * finished.
     */
    private List<Article> relatedArticles;

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        initViews(rootView);
    }

    /**
     * Requires non-null arguments, because getString is called on the bundle without a null check.
     */
    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        resourceId = bundle.getString("yeemiaoResourceId");
        descTitle = bundle.getString("yeemiaoDescTitle");
        articleId = bundle.getString("yeemiaoId");
        if (articleId == null) {
            articleId = "";
        }
        getPageInfo().setPath(getString(R.string.lk));
        trackEvent("vacc_detail_tab_v", descTitle, null);
        //直接添加footerview进webview
        footerWebView = (FooterHasPreviewContentWebView) rootView.findViewById(R.id.aax);
        previewWebView = (MPreviewContentWebView) rootView.findViewById(R.id.ap8);
        emptyView = (EmptyView) rootView.findViewById(R.id.mt);
        // The footer web view's listener reports each unfold to analytics through trackUnfold.
        footerWebView.setOnFooterHasPreviewContentWebViewListener(this::trackUnfold);

        // The article is loaded by resourceId, not by articleId; retryListener reloads with the
        // same value.
        loadArticle(resourceId);
    }

    private void trackUnfold(View view) {
        Analytics.trackEventWithTwoValues(
                "vacc_detail_unfold_c",
                resourceId,
                articleId
        );
    }

    /**
     * The parameter shadows the articleId field, so everything below works on the id that was
     * passed in. An empty id shows the not-found status with a refresh button and makes no
     * request.
     */
    protected void loadArticle(String articleId) {
        // The empty layout is shown first so the old content is hidden while the request runs.
        emptyView.showEmptyLayout();
        if (StringUtils.isEmpty(articleId)) {
            emptyView.showStatusWithButton(R.drawable.sf, "页面找不到了，刷新看看", "刷新", retryListener);
            return;
        }
        // An id that does not parse, such as "abc", is sent to the API as -1 rather than stopping
        // the load.
        int id;
        try {
            id = Integer.parseInt(articleId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            id = -1;
        }
        ArticleApi.getArticleDetail(getActivity(), id, true, true, new TypedApiCallback<ResultArticleDetail>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultArticleDetail> data) {
                        handleDetail(data);
                    }

                    // Fields are set and the footer is built in order: the article, then the
                    // detail URL, then the related list that showRelatedArticles reads from the
                    // field. The empty view is hidden only after the content is in place.
                    public void handleDetail(ApiResponse<ResultArticleDetail> apiResponse) {
                        ResultArticleDetail data = apiResponse.getData();
                        if (data != null) {
                            article = data.article;
                            // Puts a DBStats object on the article when the response has none, so
                            // code that reads its stats gets an object.
                            if (article.getStats() == null) {
                                article.setStats(new DBStats());
                            }
                            loadDetailUrl(article.getDetailUrl());
                            relatedArticles = data.relateds;
                            showRelatedArticles();
                            showFootView();
                            emptyView.hide();
                        } else {
                            emptyView.showStatusWithButton(R.drawable.sf, "页面找不到了，刷新看看", "刷新", retryListener);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Skips the UI update when the fragment has no activity or its activity is
                        // finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        emptyView.showStatusWithButton(R.drawable.sf, "页面找不到了，刷新看看", "刷新", retryListener);
                    }
                }
        );
    }

    /**
     * Every detail page is requested with one extra header, "xdm: android".
     */
    protected void loadDetailUrl(String url) {
        Map<String, String> map = new HashMap<>(1);
        map.put("xdm", "android");
        previewWebView.loadUrl(url, map);
    }

    /**
     * Shared by every not-found status button; each tap starts a new loadArticle with resourceId.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadArticle(resourceId);
        }

    };

    /**
     * Besides the base report, sends the stay duration twice under two event names, each with
     * resourceId and the page path.
     */
    @Override
    protected void reportStayTime() {
        super.reportStayTime();
        AnalyticsTracker.logEvent("e0531", String.valueOf(resourceId));
        EventBuilder.create("ml_article_v")
                .withId(resourceId)
                .withPathItem(getPageInfo())
                .withDuration(getStayDuration())
                .send();
        EventBuilder.create("momlesson_aticle_page")
                .withId(resourceId)
                .withPathItem(getPageInfo())
                .withDuration(getStayDuration())
                .send();
    }

    private void showRelatedArticles() {
        // Removing the tagged group first lets a reload replace the related list instead of
        // appending a second copy.
        footerWebView.removeItem(TAG_RELATE_ARTICLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (relatedArticles != null && relatedArticles.size() > 0) {
            View headerView = inflater.inflate(R.layout.e6, null);
            footerWebView.addItem(headerView, TAG_RELATE_ARTICLE, null);
            int size = relatedArticles.size();
            for (int i = 0; i < size; i++) {
                Article article = relatedArticles.get(i);
                View child = inflater.inflate(R.layout.e5, null);
                // This child view is shown only on the first related row and hidden on all later
                // rows.
                child.findViewById(R.id.ja).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                ArticleView articleView = (ArticleView) child.findViewById(R.id.df);
                articleView.setArticle(article);
                // The article and its zero-based index are stored on the row view; footerListener
                // reads both back to report the clicked or exposed item.
                child.setTag(article);
                child.setTag(R.id.a4n, i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footerWebView.addItem(child, params, TAG_RELATE_ARTICLE, footerListener);

            }
        }
    }

    /**
     * Only rows tagged TAG_RELATE_ARTICLE are handled; the foot view is added with a null
     * listener.
     */
    private FooterHasPreviewContentWebView.ItemScrollCallback footerListener = new FooterHasPreviewContentWebView.ItemScrollCallback() {

        // Maps a one-based row position to an article id. It keeps one exposure event per row
        // until that row scrolls out.
        private HashMap<Integer, String> exposedArticles = new HashMap<>();

        @Override
        public void onItemClick(String itemTag, View view) {
            if (TAG_RELATE_ARTICLE.equals(itemTag)) {
                Article article = (Article) view.getTag();
                // Analytics positions are one-based, so the first related row is reported as 1.
                int position = (int) view.getTag(R.id.a4n) + 1;
                if (article != null) {
                    // Article ids are strings here and are parsed to long for the router, so a
                    // non-numeric id would throw NumberFormatException.
                    MotherRouter.openActivityDetail(getActivity(), Long.parseLong(article.getId()), UrlBuilder.createChild(getPageInfo(), getString(R.string.ll)));
                    EventBuilder.create("article_related_c")
                            .withId(resourceId)
                            .withType(article.getId())
                            .withPosition(position)
                            .send();
                }
            }
        }

        @Override
        public void onItemScroll(String itemTag, View view, boolean show) {
            if (TAG_RELATE_ARTICLE.equals(itemTag)) {
                int position = (int) view.getTag(R.id.a4n) + 1;
                Article article = (Article) view.getTag();
                if (show) {
                    // A row that is already in the map was reported and has not left view since,
                    // so it is not reported again.
                    if (!exposedArticles.containsKey(position)) {
                        if (article != null) {
                            exposedArticles.put(position, article.getId());
                            EventBuilder.create("article_related_s")
                                    .withId(resourceId)
                                    .withType(article.getId())
                                    .withPosition(position)
                                    .send();
                        }
                    }
                } else {
                    // Once a row leaves view, its next appearance counts as a new exposure.
                    exposedArticles.remove(position);
                }
            }
        }
    };

    /**
     * Rebuilds the single footer view under its own tag, so calling it again replaces the view
     * instead of adding one.
     */
    private void showFootView() {
        footerWebView.removeItem(TAG_FOOT_VIEW);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.qi, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerWebView.addItem(headerView, TAG_FOOT_VIEW, null);
    }

    /**
     * Returns true when the web view stepped back in its history, which means the back press was
     * consumed. It returns false when there is no web view or no history, leaving the press to the
     * caller.
     */
    public boolean handleBackPressed() {
        if (previewWebView != null && previewWebView.canGoBack()) {
            previewWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hs;
    }
}
