/*
 * Shows a paged, pull-to-refresh feed of video articles for this fragment's sectionType. The
 * adapter asks for pages through onPagerLoad, which loads them from the shared ArticleRepository
 * and passes the list, or the failure message, back to the adapter. As in the lesson list, the
 * first page is requested when the fragment first becomes visible, and pulling is gated by the
 * inherited ptrHandler. Each row is a VideoArticleView built in code, which fills itself from its
 * Article through HolderContract.
 */
package com.evrodor.module.mother.ui.feed2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.HolderContract;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.mother.ui.widget.VideoArticleView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class VideoFeedFragment extends BaseSectionFragment implements PagerListener {

    private PtrLazyListView listView;
    private ArticleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.hw;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        listView = view.findViewById(R.id.a5g);
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArticleAdapter() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                return ptrHandler != null && ptrHandler.checkCanDoRefresh(frame, content, header)
                        && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setEmptyView(listView.getEmptyView());
        adapter.setPagerListener(this);
        // Names this fragment's page-view stats; they are sent with the stay time.
        getPageStats("video_feeds_v");
    }

    @Override
    public void onPagerLoad(final com.evrodor.common.widget.list.LoadType loadType, int page, int size) {
        // Only lazy and pull loads start a request. Any other load type returns without calling
        // the adapter.
        switch (loadType) {
            case lazy:
            case pull:
                ArticleRepository.getInstance().loadVideos(sectionType, page, size, new ResultCallback() {
                    @Override
                    public void onSuccess(int page, Object dataResponse, boolean hasMore) {
                        // The unchecked cast expects the repository to deliver a List<Article>.
                        // page and hasMore are not passed on to the adapter.
                        List<Article> articles = (List<Article>) dataResponse;
                        onArticlesLoaded(page, articles, hasMore);
                    }

                    public void onArticlesLoaded(int page, List<Article> articles, boolean hasMore) {
                        adapter.loadData(loadType,articles);
                    }

                    @Override
                    public void onFail(int itemCount, String message) {
                        adapter.onLoadError(loadType, message);
                    }
                });
                break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        adapter.refresh();
    }

    @Override
    public void refresh() {
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    public class ArticleAdapter extends SimplePullListAdapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public GenericHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            // owner stays null unless the hosting activity implements PagerVisibilityOwner, and
            // the view is built with that null.
            PagerVisibilityOwner owner = null;
            if (VideoFeedFragment.this.getActivity() instanceof PagerVisibilityOwner) {
                owner = (PagerVisibilityOwner) VideoFeedFragment.this.getActivity();
            }
            VideoArticleView videoArticleView = new VideoArticleView(parent.getContext(), owner);
            videoArticleView.setPath(getUrlBuilder());
            // The view's tag holds its player controller, so code holding only the view can reach
            // the controller through getTag.
            videoArticleView.setTag(videoArticleView.getVideoplayerController());
            return new GenericHolder<Article>(videoArticleView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((GenericHolder)holder, position);
        }

        public void bindItem(@NonNull GenericHolder holder, int position) {
            Article article = (Article) getItem(position);
            // Rows whose view does not implement HolderContract are left unbound.
            if (holder.itemView instanceof HolderContract) {
                ((HolderContract) holder.itemView).bind(position, article);
            }
        }
    }

}
