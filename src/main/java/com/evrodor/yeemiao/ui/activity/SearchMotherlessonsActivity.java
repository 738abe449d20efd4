/*
 * Runs an article search screen with two views in a ViewAnimator: a grid of hot keywords and a
 * paged result list. On start it shows keywords from the local database, seeding six defaults if
 * the table is empty, and asks the server for fresh keywords that only replace the stored ones.
 * Submitting or tapping a keyword stores it, resets the paging adapter and shows the result view.
 * Each page request reads that keyword, the current child's region and birthMonth. Blanking the
 * input returns to the grid, and tapping a result opens its article.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.SearchArticlesResponse;
import com.evrodor.yeemiao.model.api.response.StringArrayResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.yeemiao.model.db.greendao.DBSearchKeyWord;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyloadListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchMotherlessonsActivity extends BaseActivity implements View.OnClickListener, SearchInput.OnSearchListener, SearchInput.OnTextChangedListener {


    /**
     * Stays null when there is no current child and is sent as-is with every page request. It is
     * set once in onCreate, so a child change while the screen is open is not picked up.
     */
    private Float birthMonth = null;

    @BindView(R.id.search_input)
    SearchInput mSearchInput;

    @BindView(R.id.recycler_grid)
    RecyclerView mRecyclerView;
    @BindView(R.id.search_art_list)
    LazyLoadListView mListView;
    @BindView(R.id.art_empty_view)
    EmptyView mEmptyView;

    @BindView(R.id.va)
    ViewAnimator va;

    private ArticleListAdapter adapter;

    /**
     * Null until the first search. onSearch assigns it before resetAndLoad, so every page request
     * made by onLazy uses the newest word.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_moherlessons);
        ButterKnife.bind(this);

        // Built after ButterKnife.bind because it needs the bound list and empty views.
        adapter = new ArticleListAdapter(this, mListView, mEmptyView);
        // Three columns, so the six default keywords fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mKeyWordAdapter = new KeyWordAdapter(this);
        mRecyclerView.setAdapter(mKeyWordAdapter);

        mSearchInput.setOnSearchListener(this);
        mSearchInput.setOnTextChangedListener(this);

        if (getUser().getCurrentChild() != null) {
            birthMonth = getUser().getCurrentChild().getMonthApart();
        }

        // The adapter calls onLazy for each page it needs. The region id is read again on every
        // call, unlike birthMonth.
        adapter.setOnLazyPagerListener(new LazyloadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {

                API.searchArticles(SearchMotherlessonsActivity.this, keyword, page, pageSize,
                        getUser().getCurrentChild() == null ? null : getUser().getCurrentChild().getRegionId(), birthMonth, new ResponseListener<SearchArticlesResponse>() {
                            @Override
                            public void onSuccess(SearchArticlesResponse response) {
                                SearchArticlesResponse.Result result = response.getData();
                                // A response without a result object passes null on rather than an
                                // empty list.
                                adapter.fillLazyData(result == null ? null : result.data);
                            }

                            @Override
                            public void onError(HError error) {
                                // Tells the adapter this page failed so it can leave its loading
                                // state.
                                adapter.onLazyDataError();

                            }
                        }
                );
            }
        });
        // Must run after mKeyWordAdapter is assigned, because loadHotKeyWords fills it right away.
        loadHotKeyWords();

    }

    private KeyWordAdapter mKeyWordAdapter;

    /**
     * Fills the grid straight from the database. The network reply only rewrites the table and
     * never touches the adapter, so new keywords appear the next time the screen opens.
     */
    private void loadHotKeyWords() {
        List<DBSearchKeyWord> words = DBFactory.sharedSessions().getDBSearchKeyWordDao().queryBuilder().list();
        // An empty table is seeded and saved, so later opens read these rows from the database.
        if (words == null || words.size() == 0) {
            words = new ArrayList<>(6);
            words.add(new DBSearchKeyWord(null, "发烧"));
            words.add(new DBSearchKeyWord(null, "咳嗽"));
            words.add(new DBSearchKeyWord(null, "卡介苗"));
            words.add(new DBSearchKeyWord(null, "自费"));
            words.add(new DBSearchKeyWord(null, "糖丸"));
            words.add(new DBSearchKeyWord(null, "联合疫苗"));

            DBFactory.sharedSessions().getDBSearchKeyWordDao().insertOrReplaceInTx(words);
        }
        mKeyWordAdapter.setWords(words);

        API.getHotKeywords(this, new ResponseListener<StringArrayResponse>() {
            @Override
            public void onSuccess(StringArrayResponse response) {
                String[] arr = response.getData();
                // The table is wiped before the array is checked. A null or empty reply leaves it
                // empty, and the next open seeds the six defaults again.
                DBFactory.sharedSessions().getDBSearchKeyWordDao().deleteAll();
                if (arr != null && arr.length > 0) {
                    List<DBSearchKeyWord> words = new ArrayList<>(arr.length);
                    for (String word : arr) {
                        words.add(new DBSearchKeyWord(null, word));
                    }
                    DBFactory.sharedSessions().getDBSearchKeyWordDao().insertOrReplaceInTx(words);

                }

            }

            // Failures are ignored, so the stored keywords stay in use.
            @Override
            public void onError(HError error) {


            }
        });
    }


    @Override
    @OnClick(R.id.back)
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onSearch(String value) {

        // A blank query only shows a toast. The current keyword and results stay as they were.
        if (StringUtils.isEmpty(value)) {
            ToastMaster.shortToast(R.string.enter_keyword_not_null);
            return;
        }
        mSearchInput.hideSoftInputFromWindow();
        // Set before resetAndLoad, because the first page request reads this field.
        keyword = value;
        adapter.resetAndLoad();
        // Child 1 is the result list and child 0 the keyword grid, as onChangedText shows.
        va.setDisplayedChild(1);

    }

    @Override
    public void onChangedText(String value) {
        // Only blank text switches back to the grid. Other edits leave the old results showing
        // until the next search.
        if (value == null || value.trim().equals("")) {
            va.setDisplayedChild(0);
        }
    }

    private class ArticleListAdapter extends LazyloadListAdapter<Article> {
        public ArticleListAdapter(Activity context, LazyLoadListView lazyListView, EmptyView emptyView) {
            super(context, lazyListView, emptyView);
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.not_found_content_by_word;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and gets a ViewHolder, which stores itself as the row's tag. A
            // reused row gets that holder back from getTag().
            if (convertView == null) {
                convertView = inflate(R.layout.item_search_article);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Article art = dataSource.get(position);
            // Set on every call, so a reused row's click opens the article it now shows rather
            // than an older one.
            convertView.setTag(R.id.item, art);

            String title = art.getTitle();
            String summary = art.getSummary();


            // Title and summary are shown as HTML, so markup in them is rendered, not printed.
            holder.tvTitle.setText(Html.fromHtml(title));
            holder.tvSummary.setText(Html.fromHtml(summary));
            return convertView;
        }
    }

    /**
     * One per inflated row. The holder is the row's click listener and reads the current article
     * from the row's tag.
     */
    public class ViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_summary)
        TextView tvSummary;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the article that getView last stored under R.id.item on this row.
            Article art = (Article) v.getTag(R.id.item);

            ArticleDetailActivity.launch(SearchMotherlessonsActivity.this, art, getString(R.string.search_label));
        }
    }

    private class KeyWordAdapter extends RecyclerView.Adapter<KeyWordViewHolder> {

        private List<DBSearchKeyWord> words;
        private Context mContext;

        public KeyWordAdapter(Context context) {
            mContext = context;
        }

        /**
         * Replaces the list rather than copying it, then redraws the whole grid.
         */
        public void setWords(List<DBSearchKeyWord> words) {
            this.words = words;
            notifyDataSetChanged();
        }

        @Override
        public KeyWordViewHolder onCreateViewHolder(ViewGroup parent, int position) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword, parent, false);
            return new KeyWordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KeyWordViewHolder holder, int position) {
            holder.text.setText(words.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // Returns 0 before setWords is first called, so the grid shows nothing until then.
            return words == null ? 0 : words.size();
        }
    }

    public class KeyWordViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public KeyWordViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_word);
            // A tap copies the word into the input and runs the same path as a typed search.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = ((TextView) v).getText().toString();
                    mSearchInput.setText(value);
                    onSearch(value);

                }
            });

        }
    }

    /**
     * Opens the screen without extras; it reads its state from the current user and the database.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchMotherlessonsActivity.class);
        context.startActivity(intent);
    }
}
