/*
 * Supplies the view holders and sticky-header callbacks for a feed list. Each content row is
 * inflated from one layout and wrapped in an ArticleViewHolder, which looks up its child views
 * once. Every position reports header id 0, so all rows share the single header row built by
 * createHeaderHolder, and that header is never bound with data. Load-more is reported as always
 * on.
 */
package com.evrodor.module.base.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.camera.RoundRectTextStyler;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.module.find.ui.PraiseView;
import com.evrodor.yeemiao.R;

/**
 * 图文类别的feed item
 */
public class ArticleFeedAdapter<Header> extends ReplyAdapter implements com.sticky.header.StickyHeaderAdapter {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Takes no view type, so every content row gets the same ArticleViewHolder layout.
        return createContentViewHolder(viewGroup);
    }

    @Override
    public long getHeaderId(int position) {
        // The same id for every position, so to the sticky-header adapter all rows belong under
        // one header.
        return 0;
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder xHolder, int position) {

    }

    /**
     * Always true, so the loading row from createHeaderHolder is used.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
        // headerId is not read, which fits every id being 0; the header is the loading row
        // inflated from its own layout.
        View loadingView = inflate(R.layout.pr, parent);
        return new ItemViewHolder(loadingView);
    }

    public ArticleViewHolder createContentViewHolder(ViewGroup parent) {
        View itemView = inflate(R.layout.nf, parent);
        return new ArticleViewHolder(itemView);
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public RemoteImageView avatar;
        public GridImageView imageGrid;
        public ContentTextView titleText, contentText;
        public TextView authorName, publishTime, likeCount, commentCount, shareCount, viewCount, extraText;
        public PraiseView praiseView;
        public RoundRectTextView tagView;
        public ImageView badgeIcon;

        /**
         * Looks up each child view once when the holder is created, so binding code can use the
         * public fields directly. The tag view gets its primary round-rect style here rather than
         * on every bind.
         */
        public ArticleViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.a5q);
            badgeIcon = itemView.findViewById(R.id.sm);
            authorName = itemView.findViewById(R.id.a5r);
            titleText = itemView.findViewById(R.id.a5p);
            contentText = itemView.findViewById(R.id.a5n);
            imageGrid = itemView.findViewById(R.id.sq);
            publishTime = itemView.findViewById(R.id.a5o);
            praiseView = itemView.findViewById(R.id.a4r);
            likeCount = itemView.findViewById(R.id.j_);
            commentCount = itemView.findViewById(R.id.a5l);
            shareCount = itemView.findViewById(R.id.s6);
            viewCount = itemView.findViewById(R.id.abz);
            extraText = itemView.findViewById(R.id.gz);
            tagView = itemView.findViewById(R.id.pf);
            RoundRectTextStyler.applyPrimaryStyle(tagView);
        }
    }
}
