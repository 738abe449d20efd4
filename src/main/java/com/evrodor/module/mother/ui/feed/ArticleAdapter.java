/*
 * Shows articles in a pull-to-refresh list with one ArticleView per row, and opens an article's
 * detail page when its row is tapped. RecyclerView's create and bind callbacks forward to
 * createHolder and bindViewHolder. The click listener is set once per holder and reads the article
 * back from the view, so it opens whatever was last bound there.
 */
package com.evrodor.module.mother.ui.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.mother.ui.widget.ArticleView;
import com.evrodor.yeemiao.R;

public class ArticleAdapter extends SimplePullListAdapter {
    @Override
    protected String getEmptyText() {
        return "没有找到相关文章";
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ArticleView articleView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            articleView = itemView.findViewById(R.id.df);
        }
    }

    public ArticleViewHolder createHolder(ViewGroup parent, int viewType) {
        ArticleViewHolder viewHolder = new ArticleViewHolder(inflate(R.layout.jk, parent));
        viewHolder.articleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article is read from the view at click time rather than captured when the
                // holder is made, because the holder is reused for different positions.
                if (v instanceof ArticleView) {
                    ArticleView articleView = (ArticleView) v;
                    openArticle(v, articleView.getArticle());
                }
            }
        });
        return viewHolder;
    }

    public void bindViewHolder(ArticleViewHolder holder, int position) {
        Article article = (Article) getItem(position);
        // A null item leaves the view showing the article it was last bound to.
        if (article != null) {
            holder.articleView.setArticle(article);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ArticleViewHolder) holder, position);
    }

    /**
     * Protected so a subclass can change where a tap leads. A null article does nothing. The id
     * must be a numeric string, because Long.parseLong throws otherwise, and the adapter's URL
     * builder goes along as the page path.
     */
    protected void openArticle(View v, Article article) {
        if (article != null) {
            MotherRouter.openActivityDetail(v.getContext(), Long.parseLong(article.getId()), null, getUrlBuilder());
        }
    }
}
