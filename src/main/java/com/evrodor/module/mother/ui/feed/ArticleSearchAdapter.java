/*
 * Lists article search results as HTML-rendered title and summary rows. A tap sends a result-click
 * analytics event and then opens the article's detail page. Keyword, source type and path are read
 * from fields at click time, so setSearchInfo and setPath must be called before any result is
 * tapped. Each row's position travels from bind to click as a view tag, because the click listener
 * is created once per holder.
 */
package com.evrodor.module.mother.ui.feed;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

public class ArticleSearchAdapter extends SimpleListAdapter {
    /**
     * Keyword and search way that are reported with every result click; setSearchInfo sets both
     * together.
     */
    private String keyword;
    private int sourceType;
    private UrlBuilder path;

    public void setSearchInfo(String keyword, int sourceType) {
        this.keyword = keyword;
        this.sourceType = sourceType;
    }

    /** The page path of the search screen; result clicks send and open under it. */
    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    @Override
    protected String getEmptyText() {
        return CommonApp.getInstance().getResources().getString(R.string.ob);
    }

    public static class ArticleSearchViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView summaryView;

        ArticleSearchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.am3);
            summaryView = itemView.findViewById(R.id.alq);
        }
    }

    @Override
    protected int getEmptyErrorCode() {
        return R.drawable.r0;
    }

    public ArticleSearchViewHolder createHolder(ViewGroup parent, int viewType) {
        ArticleSearchViewHolder viewHolder = new ArticleSearchViewHolder(inflate(R.layout.pt, parent));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position that bindViewHolder stored on the row.
                int position = (int) v.getTag(R.id.kl);
                Article article = (Article) getItem(position);
                // Position is reported 1-based, so the first result sends 1. The article id must
                // be numeric for the parse on the next line.
                EventBuilder.create("momlesson_search_result_click").withKeywords(keyword).withSearchWay(sourceType).withArticleId(article.getId()).withPosition(position + 1).withPathItem(getPath()).send();
                MotherRouter.openActivityDetail(v.getContext(), Long.parseLong(article.getId()), getPath());
            }
        });
        return viewHolder;
    }

    public void bindViewHolder(ArticleSearchViewHolder holder, int position) {
        Article article = (Article) getItem(position);
        holder.itemView.setTag(R.id.kl, position);
        String title = article.getTitle();
        String summary = article.getSummary();
        // Html.fromHtml lets markup in the title and summary render as styled text instead of
        // showing as raw tags.
        holder.titleView.setText(Html.fromHtml(title));
        holder.summaryView.setText(Html.fromHtml(summary));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ArticleSearchViewHolder) holder, position);
    }
}
