/*
 * Search screen with two panels that swap visibility: a keyword list (recent searches, then hot
 * keywords, ordered by the PageToken order values) and a paged result list. Every search, whether
 * typed, taken from the hint or from a tapped keyword, goes through search(). search() records the
 * keyword in history, reloads the recent rows, gives the keyword and search way to the result
 * adapter, swaps the panels and starts loading. The result adapter asks pagerListener for pages,
 * and an answer is dropped if the keyword has changed since its request was sent. The shared
 * keyword field is what ties requests to their answers.
 */
package com.evrodor.module.mother.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultSearchArticleList;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.SearchText;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.EditTextWithDel;
import com.evrodor.module.mother.ui.feed.ArticleSearchAdapter;
import com.evrodor.module.mother.ui.feed.SearchTagAdapter;
import com.evrodor.module.mother.ui.page.PageToken;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 妈妈课堂搜索: recent and hot keywords until a search runs, then the result list, whose titles
 * and summaries come highlighted from the server.
 */
public class SearchMotherLessonsActivity extends BaseActivity {

    /**
     * The intent key that start() writes and onCreate reads for the Serializable hint.
     */
    private static final String EXTRA_SEARCH_TEXT = "searchText";
    /**
     * The result page size, set on the adapter before any load is requested.
     */
    private static final int PAGE_SIZE = 20;

    // search way sent with result clicks
    private static final int SEARCH_WAY_INPUT = 1;
    private static final int SEARCH_WAY_HINT = 2;
    private static final int SEARCH_WAY_HOT = 3;
    private static final int SEARCH_WAY_RECENT = 4;

    // row order on the keyword page: recent keywords above hot keywords
    private static final int ORDER_RECENT_TITLE = 0;
    private static final int ORDER_RECENT_TAG = 1;
    private static final int ORDER_HOT_TITLE = 2;
    private static final int ORDER_HOT_TAGS = 3;

    private EditTextWithDel searchInput;
    private RecyclerView tagListView;
    private View resultPanel;
    private SearchTagAdapter tagAdapter;
    private ArticleSearchAdapter resultAdapter;
    /** The hint handed in by the caller; null when the screen opens without one. */
    private SearchText searchText;
    /**
     * The trimmed keyword of the latest search. The request callbacks compare their own captured
     * keyword against it to drop stale answers. It is null until the first search.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mother_lessons);
        searchInput = (EditTextWithDel) findViewById(R.id.search_input);
        tagListView = (RecyclerView) findViewById(R.id.search_tag_list);
        resultPanel = findViewById(R.id.search_result_panel);
        // Only the adapter needs the result list view after setup, so it stays a local.
        LazyListView resultListView = (LazyListView) findViewById(R.id.search_result_list);
        findViewById(R.id.search_cancel).setOnClickListener(v -> finish());

        searchText = (SearchText) getIntent().getSerializableExtra(EXTRA_SEARCH_TEXT);
        // Without a handed-in hint, the input keeps its layout hint, and an empty search just
        // shows the empty-keyword toast.
        if (searchText != null) {
            searchInput.setHint(searchText.text);
        }
        searchInput.setOnSearchListener(searchListener);

        // Starts empty. Both keyword loaders add rows to it, and the order value passed with each
        // token keeps recent rows above hot rows whichever answer arrives first.
        tagAdapter = new SearchTagAdapter(new ArrayList<>());
        tagAdapter.setUrlBuilder(getTitleHelper());
        tagAdapter.setListener(tagListener);
        tagListView.setLayoutManager(new LinearLayoutManager(this));
        tagListView.setAdapter(tagAdapter);

        resultAdapter = new ArticleSearchAdapter();
        resultAdapter.setPath(getTitleHelper());
        resultAdapter.setPageSize(PAGE_SIZE);
        resultAdapter.setEmptyView((EmptyView) findViewById(R.id.search_empty_view));
        resultAdapter.setPagerListener(pagerListener);
        resultListView.setAdapter(resultAdapter);

        // The two loads start together and fill the keyword page independently. A failure in
        // either one just leaves its rows out, because both onFail bodies are empty.
        loadRecentKeywords();
        loadHotKeywords();
    }

    private void loadRecentKeywords() {
        // Old recent rows are removed before each reload so that repeated calls (after every
        // search, or after clearing) do not duplicate them. With no history, only the removal has
        // an effect.
        tagAdapter.removeByKey(SearchTagAdapter.TYPE_MORE);
        tagAdapter.removeByKey(SearchTagAdapter.TYPE_TEXT_TAG);
        ArticleRepository.getInstance().loadSearchHistory(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(int code, List<String> keywords, boolean fromCache) {
                // The title row carries the clear button, so it shows only with recent keywords.
                if (keywords != null && !keywords.isEmpty()) {
                    tagAdapter.addItem(new PageToken(SearchTagAdapter.TYPE_MORE, ORDER_RECENT_TITLE, getString(R.string.search_recent_keywords)));
                    for (String item : keywords) {
                        tagAdapter.addItem(new PageToken(SearchTagAdapter.TYPE_TEXT_TAG, ORDER_RECENT_TAG, item));
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void loadHotKeywords() {
        ArticleRepository.getInstance().loadHotKeywords(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(int code, List<String> keywords, boolean fromCache) {
                // Here the removal happens inside the success callback, so a failed load keeps the
                // previous hot rows.
                tagAdapter.removeByKey(SearchTagAdapter.TYPE_TITLE);
                tagAdapter.removeByKey(SearchTagAdapter.TYPE_FLEX_TAGS);
                if (keywords != null && !keywords.isEmpty()) {
                    tagAdapter.addItem(new PageToken(SearchTagAdapter.TYPE_TITLE, ORDER_HOT_TITLE, getString(R.string.lz)));
                    // The flex row reads its extra as an ArrayList.
                    tagAdapter.addItem(new PageToken(SearchTagAdapter.TYPE_FLEX_TAGS, ORDER_HOT_TAGS, new ArrayList<>(keywords)));
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void search(String text, int searchWay) {
        // Both null or empty text and text made only of spaces are rejected. For example, "  "
        // trims to empty and shows the toast without touching the panels or history.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ToastUtils.show(R.string.search_keyword_empty);
            return;
        }
        searchInput.hideSoftInput();
        // Stored trimmed, so " milk " is searched, saved to history and compared by the callbacks
        // as "milk".
        keyword = text.trim();
        // History is written before the recent rows are reloaded, so the reload can include this
        // keyword.
        ArticleRepository.getInstance().addSearchHistory(keyword);
        loadRecentKeywords();
        // The adapter gets this search's keyword and way before the reset and the first load of
        // the search.
        resultAdapter.setSearchInfo(keyword, searchWay);
        tagListView.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
        // resetData ends a load still running for the last keyword; its answer is dropped below.
        resultAdapter.resetData();
        // Starts paging from the reset state through pagerListener.
        resultAdapter.loadMore();
    }

    /** Puts a tapped keyword into the input and searches it as if it had been typed. */
    private void searchTag(String tag, int searchWay) {
        searchInput.setText(tag);
        // Puts the cursor at the end of the tapped text so that further typing appends to it.
        searchInput.setSelection(tag.length());
        search(tag, searchWay);
    }

    private final EditTextWithDel.SearchListener searchListener = new EditTextWithDel.SearchListener() {
        @Override
        public void onSearch(String text) {
            // An empty input searches the hint; an advertisement hint opens its link instead.
            if (TextUtils.isEmpty(text.trim()) && searchText != null && !TextUtils.isEmpty(searchText.text)) {
                if (searchText.type == SearchText.AD) {
                    WebNavigator.open(SearchMotherLessonsActivity.this, searchText.link, getTitleHelper(), false);
                } else {
                    searchTag(searchText.text, SEARCH_WAY_HINT);
                }
                return;
            }
            // Every other case lands here, including an empty input without a usable hint, and
            // search() rejects empty text with a toast.
            search(text, SEARCH_WAY_INPUT);
        }

        @Override
        public void onTextChange(String text) {
            // Clearing the input goes back to the keyword page; typing alone keeps the results.
            if (TextUtils.isEmpty(text.trim())) {
                resultPanel.setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final PagerListener pagerListener = new PagerListener() {
        @Override
        public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
            // Captured when the request is sent, so each answer can be checked against the keyword
            // that is current when it returns.
            final String searchKeyword = keyword;
            ArticleApi.searchArticles(SearchMotherLessonsActivity.this, searchKeyword, page, pageSize, new TypedApiCallback<ResultSearchArticleList>() {
                @Override
                public void onSuccess(ApiResponse<ResultSearchArticleList> response) {
                    // For example, if A is searched and then B, and A's page arrives after B was
                    // set, this check drops A's page so it is not mixed into B's results.
                    if (!TextUtils.equals(searchKeyword, keyword)) {
                        return;
                    }
                    ResultSearchArticleList result = response.getData();
                    // A missing result body is passed on as null data for the adapter to handle.
                    resultAdapter.loadData(loadType, result == null ? null : result.data);
                }

                @Override
                public void onError(ApiException exception) {
                    // Stale errors are dropped the same way, so they never show on a newer search.
                    if (!TextUtils.equals(searchKeyword, keyword)) {
                        return;
                    }
                    resultAdapter.onLoadError(loadType, exception.getDetail());
                }
            });
        }
    };

    private final SearchTagAdapter.SearchTagListener tagListener = new SearchTagAdapter.SearchTagListener() {
        /** The recent keywords' title button clears them. */
        @Override
        public void onMoreClick() {
            ArticleRepository.getInstance().clearSearchHistory();
            // The reload removes the old recent rows first and adds back only what the history
            // still returns.
            loadRecentKeywords();
        }

        @Override
        public void onAdClick(Advertisement advertisement) {
            // The click is recorded before the link opens, with the same title helper given as the
            // page path.
            AdvertisementManager.getInstance().recordClick(advertisement, getTitleHelper());
            WebNavigator.open(SearchMotherLessonsActivity.this, advertisement.getContentLink(), getTitleHelper(), false);
        }

        @Override
        public void onFlexTagClick(String item) {
            searchTag(item, SEARCH_WAY_HOT);
        }

        @Override
        public void onTextTagClick(String item) {
            searchTag(item, SEARCH_WAY_RECENT);
        }
    };

    /**
     * Public entry point. searchText may be null, and the path goes under the "path" extra key.
     */
    public static void start(Context context, SearchText searchText, UrlBuilder path) {
        Intent intent = new Intent(context, SearchMotherLessonsActivity.class);
        intent.putExtra(EXTRA_SEARCH_TEXT, searchText);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }
}
