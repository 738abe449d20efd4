/*
 * Builds a vertical stack of content rows inside one recycler item from the list carried in the
 * bound RangeKey tag. Each entry's contentType picks an article, card or banner layout for its
 * row. Each row stores its entry as a view tag, so click handlers and visibility trackers read the
 * entry back from the view and report it to the adapter's ContentListener, with a separate
 * callback for each row kind and event. The listener is read when the event fires, so it may be
 * set after binding.
 */
package com.evrodor.module.grow.ui.chart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.widget.CornerDrawable;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

class ContentListHolder extends GenericHolder<RangeKey> {
    /**
     * The list most recently rendered. It is compared by reference in bindData, so binding the
     * same list object again keeps the existing child views and their trackers.
     */
    private List<GraphContent.Content> contents;
    private GrowChartAdapter.ContentListener listener;
    private final LinearLayout container;
    /**
     * The enclosing list, passed to each row's recycler visibility tracker.
     */
    private final RecyclerView recyclerView;

    ContentListHolder(RecyclerView recyclerView, View itemView) {
        super(itemView);
        this.recyclerView = recyclerView;
        container = itemView.findViewById(R.id.jy);
    }

    public void setListener(GrowChartAdapter.ContentListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindData(int position, RangeKey rangeKey) {
        // This is an identity check, not an equality check: a new list with equal content still
        // triggers a full rebuild. A null tag on a holder that has never shown a list is skipped,
        // because both sides are null.
        if (contents != rangeKey.tag) {
            container.removeAllViews();
            if (rangeKey.tag instanceof List) {
                contents = (List<GraphContent.Content>) rangeKey.tag;
                for (GraphContent.Content content : contents) {
                    View child = null;
                    // contentType 1, 2 and 3 select article, card and banner rows. Any other value
                    // yields a null child, so that entry adds nothing to the container.
                    if (content.contentType == 1) {
                        child = createArticleView(content);
                    } else if (content.contentType == 2) {
                        child = createCardView(content);
                    } else if (content.contentType == 3) {
                        child = createBannerView(content);
                    }
                    if (child != null) container.addView(child);
                }
            }
        }
    }


    /**
     * The row is inflated without a parent, so the later addView gives it the container's default
     * layout params. A tap reports onContentOne and becoming visible reports onContentTwo.
     */
    private View createArticleView(GraphContent.Content content) {
        View view = View.inflate(itemView.getContext(), R.layout.lk, null);
        TextView titleView = view.findViewById(com.umeng.R.id.title);
        RemoteImageView coverView = view.findViewById(com.umeng.R.id.icon);
        titleView.setText(content.title);
        coverView.setImageUri(content.coverImg);
        view.setTag(R.id.kl, content);
        view.setOnClickListener(this::onArticleClick);
        // A tracker is attached only when the hosting context is a PagerVisibilityOwner; otherwise
        // the row reports taps but no visibility events.
        if (view.getContext() instanceof PagerVisibilityOwner) {
            VisibilityTrackers.createRecyclerTracker((PagerVisibilityOwner) view.getContext(), recyclerView)
                    .setListener(new PagerVisibleListener() {
                        @Override
                        public void onPagerViewVisibleChanged(boolean visible) {
                            if (visible && listener != null) {
                                listener.onContentTwo((GraphContent.Content) view.getTag(R.id.kl));
                            }
                        }
                    })
                    .attachTo(view);
        }
        return view;
    }

    private void onArticleClick(View v) {
        if (listener != null) {
            listener.onContentOne((GraphContent.Content) v.getTag(R.id.kl));
        }
    }

    /**
     * Uses its own layout and title id, otherwise following the same steps as createArticleView. A
     * tap reports onContentThree and visibility reports onContentFour.
     */
    private View createCardView(GraphContent.Content content) {
        View view = View.inflate(itemView.getContext(), R.layout.lm, null);
        TextView titleView = view.findViewById(R.id.am3);
        RemoteImageView coverView = view.findViewById(com.umeng.R.id.icon);
        titleView.setText(content.title);
        coverView.setImageUri(content.coverImg);
        view.setTag(R.id.kl, content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentThree((GraphContent.Content) v.getTag(R.id.kl));
                }
            }
        });
        if (view.getContext() instanceof PagerVisibilityOwner) {
            VisibilityTrackers.createRecyclerTracker((PagerVisibilityOwner) view.getContext(), recyclerView)
                    .setListener(new PagerVisibleListener() {
                        @Override
                        public void onPagerViewVisibleChanged(boolean visible) {
                            if (visible && listener != null) {
                                listener.onContentFour((GraphContent.Content) view.getTag(R.id.kl));
                            }
                        }
                    })
                    .attachTo(view);
        }
        return view;
    }

    private View createBannerView(GraphContent.Content content) {
        View view = View.inflate(itemView.getContext(), R.layout.lj, null);
        // The inner view gets a solid rounded background whose radius comes from a dimension
        // resource. A tap reports onContentFive and visibility reports onContentSix.
        CornerDrawable bg = new CornerDrawable(view.getResources().getDimensionPixelSize(R.dimen.bx), 0xFFF5F6FA);
        view.findViewById(R.id.dd).setBackground(bg);
        TextView titleView = view.findViewById(com.umeng.R.id.title);
        RemoteImageView iconView = view.findViewById(com.umeng.R.id.icon);
        titleView.setText(content.title);
        iconView.setImageUri(content.coverImg);
        view.setTag(R.id.kl, content);
        view.setOnClickListener(this::onBannerClick);
        if (view.getContext() instanceof PagerVisibilityOwner) {
            VisibilityTrackers.createRecyclerTracker((PagerVisibilityOwner) view.getContext(), recyclerView)
                    .setListener(visible -> onBannerVisibility(view, visible))
                    .attachTo(view);
        }
        return view;
    }

    private void onBannerClick(View v) {
        if (listener != null) {
            listener.onContentFive((GraphContent.Content) v.getTag(R.id.kl));
        }
    }

    private void onBannerVisibility(View v, boolean visible) {
        // Only the change to visible is reported; becoming hidden is ignored.
        if (visible && listener != null) {
            listener.onContentSix((GraphContent.Content) v.getTag(R.id.kl));
        }
    }
}
