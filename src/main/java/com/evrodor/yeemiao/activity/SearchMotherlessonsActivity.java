/*
 * Article search screen: a ViewAnimator switches between a three-column keyword grid (child 0) and
 * a paged result list (child 1). Keywords come from a local table, seeded with six defaults when
 * empty, and the table is refreshed from the server for later loads. Submitting text or tapping a
 * keyword stores it in keyword and resets the lazy-loading adapter, whose page callback queries
 * the search API with that keyword. Clearing the input returns to the grid, and result rows render
 * title and summary as HTML and open the article detail screen.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.SearchArticlesResponse;
import com.evrodor.yeemiao.model.api.response.StringArrayResponse;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.yeemiao.db.greendao.DBSearchKeyWord;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.list.LazyLoadAdapter;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 妈妈课堂搜索
 */
public class SearchMotherlessonsActivity extends BaseActivity {

    private View mBack;
    SearchInput mSearchInput;
    private RecyclerView mRecyclerView;
    ViewAnimator viewAnimator;
    private LazyLoadListView mListView;
    private EmptyView mEmptyView;

    private KeyWordAdapter mKeyWordAdapter;

    ArticleListAdapter adapter;
    /**
     * Current search term; the page callback reads it on every request, so it must be set before
     * resetAndLoad.
     */
    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_moherlessons);
        mBack = findViewById(R.id.back);
        mSearchInput = (SearchInput) findViewById(R.id.search_input);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_grid);
        viewAnimator = (ViewAnimator) findViewById(R.id.va);

        mListView = (LazyLoadListView) findViewById(R.id.search_art_list);
        mEmptyView = (EmptyView) findViewById(R.id.art_empty_view);
        adapter = new ArticleListAdapter(this, mListView, mEmptyView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);

        mKeyWordAdapter = new KeyWordAdapter(this);
        mRecyclerView.setAdapter(mKeyWordAdapter);

        mBack.setOnClickListener(onBack);
        mSearchInput.setOnSearchListener(onSearch);
        mSearchInput.setOnTextChangedListener(onTextChange);
        // The adapter calls onLazy with a page number and size for each page it needs; success
        // hands the article list, or null when the response has no result, to fillLazyData, and
        // any error goes to onLazyDataError.
        adapter
                .setOnLazyPagerListener(new LazyLoadAdapter.LazyPageListener() {
                    @Override
                    public void onLazy(int page, int pagesize) {
                        ApiRequests.searchArticles(SearchMotherlessonsActivity.this, keyword,
                                page, pagesize,
                                new ApiCallback<SearchArticlesResponse>() {
                                    @Override
                                    public void onSuccess(
                                            SearchArticlesResponse searchArticlesResponse) {
                                        SearchArticlesResponse.Result result = searchArticlesResponse
                                                .getData();
                                        adapter.fillLazyData(result == null ? null : result.data);
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        adapter.onLazyDataError();
                                    }
                                });
                    }
                });

        loadHotKeyWords();

    }

    private void loadHotKeyWords() {
        // Reads every stored keyword, with no ordering or limit.
        List<DBSearchKeyWord> words = DbManager.getDaoSession().getDBSearchKeyWordDao()
                .queryBuilder()
                .list();
        // With no stored keywords, six built-in terms are shown and also saved, so the next load
        // finds them in the table; null ids leave key assignment to the DAO.
        if (words == null || words.size() == 0) {
            words = new ArrayList<>(6);
            words.add(new DBSearchKeyWord(null, "发烧"));
            words.add(new DBSearchKeyWord(null, "咳嗽"));
            words.add(new DBSearchKeyWord(null, "卡介苗"));
            words.add(new DBSearchKeyWord(null, "自费"));
            words.add(new DBSearchKeyWord(null, "糖丸"));
            words.add(new DBSearchKeyWord(null, "联合疫苗"));
            DbManager.getDaoSession().getDBSearchKeyWordDao().insertOrReplaceInTx(words);
        }
        // The grid shows the local list at once, before the network call returns.
        mKeyWordAdapter.setWords(words);

        // The server list only rewrites the table and never touches mKeyWordAdapter, so fresh
        // keywords appear on the next load of this screen.
        ApiRequests.getHotKeyWords(this, new ApiCallback<StringArrayResponse>() {
            @Override
            public void onSuccess(StringArrayResponse stringArrayResponse) {
                String[] strings = stringArrayResponse.getData();
                // The table is cleared before the length check, so a response with no strings
                // leaves it empty and the next load falls back to the defaults.
                DbManager.getDaoSession().getDBSearchKeyWordDao().deleteAll();
                if (strings != null && strings.length > 0) {
                    List<DBSearchKeyWord> list = new ArrayList<>(strings.length);
                    for (String s : strings) {
                        list.add(new DBSearchKeyWord(null, s));
                    }
                    DbManager.getDaoSession().getDBSearchKeyWordDao().insertOrReplaceInTx(list);
                }

            }

            // On failure the stored keywords stay as they were.
            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    SearchInput.OnSearchListener onSearch = new SearchInput.OnSearchListener() {
        @Override
        public void onSearch(String txt) {
            // Empty input only shows a toast; the displayed child and previous results stay as
            // they are.
            if (StringUtils.isEmpty(txt)) {
                ToastUtils.show(R.string.enter_keyword_not_null);
            } else {
                mSearchInput.hideKeyboard();
                // Set before resetAndLoad, because the reload's page requests read this field.
                keyword = txt;
                adapter.resetAndLoad();
                // Child 1 is the result list.
                viewAnimator.setDisplayedChild(1);
            }
        }
    };

    private SearchInput.OnTextChangedListener onTextChange = new SearchInput.OnTextChangedListener() {

        @Override
        public void onChangedText(String s) {
            // Only blank or whitespace-only text switches back to the keyword grid; typing new
            // text does not leave the result list.
            if (s == null || s.trim().equals("")) {
                viewAnimator.setDisplayedChild(0);
            }

        }
    };


    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchMotherlessonsActivity.class);
        context.startActivity(intent);
    }

    public class ViewHolder {
        public TextView tvTitle;
        public TextView tvSummary;
    }

    class ArticleListAdapter extends LazyLoadAdapter<Article> {

        public ArticleListAdapter(Context context, LazyLoadListView listView, EmptyView emptyView) {
            super(context, listView, emptyView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A newly inflated row gets a holder and a click listener once; recycled rows reuse
            // both.
            if (convertView == null) {
                convertView = inflatView(R.layout.item_search_article);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
                convertView.setTag(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the article from the R.id.item tag, which is
                        // rewritten on every bind, so a recycled row opens its current article
                        // rather than the one it was created for.
                        Article article = (Article) v.getTag(R.id.item);
                        ArticleDetailActivity.launch(SearchMotherlessonsActivity.this, article,
                                getString(R.string.search_label));
                    }
                });

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Article article = mDataSource.get(position);
            convertView.setTag(R.id.item, article);
            String title = article.getTitle();
            String summary = article.getSummary();

            // Title and summary are parsed as HTML, so markup in the article text is rendered
            // rather than shown.
            holder.tvTitle.setText(Html.fromHtml(title));
            holder.tvSummary.setText(Html.fromHtml(summary));
            return convertView;
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.not_found_content_by_word;
        }

        /**
         * @param content   被分析文本
         * @param keyword   关键字
         * @param color     正常颜色
         * @param highlight 高亮颜色
         */
        public Spannable tagKeyword(String content, String keyword, int color, int highlight) {
            // Null content returns null before keyword is touched.
            if (content == null) {
                return null;
            } else {
                // Each space-separated part is compiled as a regular expression and every match
                // range in content is collected; for example "a b" on "a cab" gives (0,1) and
                // (3,4) for "a", then (4,5) for "b".
                String keywords[] = keyword.split(" ");//TODO 这里是用空格分割的，如果以后用其他字符分割，记住更改
                List<Postion> postions = new ArrayList<Postion>();
                for (int i = 0; i < keywords.length; i++) {
                    Pattern pattern = Pattern.compile(keywords[i]);
                    Matcher matcher = pattern.matcher(content);
                    while (matcher.find()) {
                        postions.add(new Postion(matcher.start(), matcher.end()));
                    }
                }
                // Sorting by start puts ranges from different parts in text order; ranges with the
                // same start keep their collection order.
                Collections.sort(postions);

                Spannable html = new SpannableString(content);
                // The first range colors the text before it and highlights itself; the last
                // highlights itself and colors the rest of content; a middle range highlights
                // itself, first coloring the gap after the previous range when they don't touch,
                // and is skipped when it ends no later than the previous one.
                for (int i = 0; i < postions.size(); i++) {
                    Postion postion = postions.get(i);
                    if (i == 0) {
                        html.setSpan(new ForegroundColorSpan(color), 0, postion.start,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        html.setSpan(new ForegroundColorSpan(highlight), postion.start, postion.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (i == postions.size() - 1) {
                        html.setSpan(new ForegroundColorSpan(highlight), postion.start, postion.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        html.setSpan(new ForegroundColorSpan(color), postion.end, content.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        Postion front = postions.get(i - 1);
                        // With the ranges above, (0,1) colors the empty 0–0 and highlights 0–1;
                        // (3,4) colors 1–3 then highlights 3–4; the last, (4,5), highlights 4–5
                        // and colors the empty tail 5–5.
                        if (front.end < postion.end) {
                            if (front.end < postion.start) {
                                html.setSpan(new ForegroundColorSpan(color), front.end, postion.start,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                html.setSpan(new ForegroundColorSpan(highlight), postion.start, postion.end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (front.end >= postion.start) {
                                html.setSpan(new ForegroundColorSpan(highlight), postion.start, postion.end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
                return html;
            }
        }
    }

    /**
     * A match range, start inclusive and end exclusive as returned by Matcher; ordering compares
     * start only, so ranges with equal start compare equal whatever their end.
     */
    public class Postion implements Comparable<Postion> {
        int start;
        int end;

        public Postion(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public int compareTo(Postion another) {
            // Gives -1, 0 or 1 from start alone, with no subtraction that could overflow.
            int result = 0;
            if (start > another.start) {
                result = 1;
            } else if (start < another.start) {
                result = -1;
            }
            return result;
        }
    }


    /**
     * Feeds the keyword grid; words is null until setWords, and getItemCount reports 0 until then.
     */
    private class KeyWordAdapter extends RecyclerView.Adapter<KeyWordViewHolder> {

        private Context mContext;
        private List<DBSearchKeyWord> words;

        public KeyWordAdapter(Context context) {
            mContext = context;
        }

        public void setWords(List<DBSearchKeyWord> words) {
            this.words = words;
            // Replaces the whole list and redraws every cell; the list object is held, not copied.
            notifyDataSetChanged();
        }

        @Override
        public KeyWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword, parent, false);
            KeyWordViewHolder holder = new KeyWordViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(KeyWordViewHolder holder, int position) {
            holder.text.setText(words.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return words == null ? 0 : words.size();
        }


    }

    /**
     * Each keyword cell acts as a shortcut: tapping writes the word into the input and runs a
     * search with it.
     */
    public class KeyWordViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public KeyWordViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_word);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = ((TextView) v).getText().toString();
                    mSearchInput.setText(keyword);
                    // Calls the search listener directly, so the same empty check, keyboard
                    // hiding, list reset and switch to the result list apply as for a typed
                    // search.
                    onSearch.onSearch(keyword);
                }
            });
        }
    }
}
