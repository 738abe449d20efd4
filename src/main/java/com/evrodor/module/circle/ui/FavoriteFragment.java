/*
 * Shows the signed-in user's favorited posts in a paged pull-to-refresh list and drops a post from
 * that list once its detail screen reports it was unfavorited. onViewInflated builds the adapter,
 * registers this fragment as its pager listener and calls refresh; the adapter then calls
 * onPagerLoad for each page, which asks ForumApi.getSubjectCollects for the page and hands the
 * data or the error back to the adapter under the same loadType. Tapping a row opens
 * JLQDetailedInfoActivity for a result, and onActivityResult uses the shared requestCode to find
 * and remove the matching post.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/circle/fragment/favorite")
public class FavoriteFragment extends BaseFragment implements PagerListener {


    /**
     * Request code used both when opening the detail screen and when matching its result in
     * onActivityResult; being static, every instance of this fragment shares the one value.
     */
    public static int requestCode = 123;

    /**
     * Created in onViewInflated; onPagerLoad and onActivityResult use it, so neither may run
     * before the view is inflated.
     */
    private FavoriteAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // The adapter must be attached and given its pager listener before refresh(), because
        // refresh is what triggers the first onPagerLoad call.
        PtrLazyListView listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int nextPage, int requestNum) {
        // The fixed first argument 1 is passed through unchanged; nextPage and requestNum come
        // from the adapter's paging state, and loadType is carried into both callbacks so the
        // adapter knows whether to replace or append.
        ForumApi.getSubjectCollects(getActivity(), 1, nextPage, requestNum, new TypedApiCallback<List<JLQData>>() {
            @Override
            public void onSuccess(ApiResponse<List<JLQData>> result) {
                adapter.loadData(loadType, result.getData());
            }

            @Override
            public void onError(ApiException error) {
                adapter.onLoadError(loadType, error.getDetail());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // this.requestCode reads the static field, while the parameter of the same name is the
        // code the result came back with.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A missing forumId falls back to -1, and a missing isFavorite falls back to true,
            // which makes the loop below remove nothing.
            long forumId = data.getLongExtra("forumId", -1);
            boolean collect = data.getBooleanExtra("isFavorite", true);
            // 取消收藏
            List<JLQData> currentList = adapter.getItems();
            // Removes only the first post whose id matches, and only when the detail screen
            // reported it as no longer favorited; the loop stops right after removing so later
            // indices are not touched.
            for (int i = 0; i < currentList.size(); i++) {
                JLQData post = currentList.get(i);
                if (post.id == forumId && !collect) {
                    adapter.removeItem(i);
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    /**
     * Binds JLQData rows into FavoriteHolder views, delegating creation and binding to
     * createHolder and bindItem, and handles avatar taps through its own onClick.
     */
    private class FavoriteAdapter extends SimplePullListAdapter<FavoriteHolder, JLQData> implements View.OnClickListener {

        @Override
        public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        protected String getEmptyText() {
            return FavoriteFragment.this.getResources().getString(R.string.ha);
        }

        @Override
        protected int getEmptyErrorCode() {
            return R.drawable.r4;
        }

        public FavoriteHolder createHolder(ViewGroup parent, int resId) {
            View view = inflate(R.layout.kk, parent);
            FavoriteHolder holder = new FavoriteHolder(view);
            // Row clicks read the post from the view tag that bindItem sets, so a recycled holder
            // always opens the post it is currently showing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JLQData data = (JLQData) v.getTag(R.id.kl);
                    JLQDetailedInfoActivity.start(FavoriteFragment.this, data.id, requestCode);
                }
            });
            // The adapter is the avatar's listener; onClick recognises it because FavoriteHolder
            // finds avatarView with the same id a5q that onClick checks.
            holder.avatarView.setOnClickListener(this);
            return holder;
        }

        public void bindItem(FavoriteHolder holder, int position) {
            JLQData data = getItem(position);
            holder.itemView.setTag(R.id.kl, data);
            Reply.User user = data.user;
            if (user != null) {
                // This tag is what onClick reads to open the author's home page; it is set only
                // when the post has a user.
                holder.avatarView.setTag(R.id.a5q, user);
                holder.avatarView.loadUrl(user.avatar, R.drawable.s7);
                // An empty or missing nickname falls back to the fixed "匿名" label, as does a post
                // with no user at all.
                if (!StringUtils.isEmpty(user.nickName)) {
                    holder.nickNameView.setText(user.nickName);
                } else {
                    holder.nickNameView.setText("匿名");
                }
                ReactionBinder.setIconForType(holder.genderView, user.fromType, 1, false);
            } else {
                holder.nickNameView.setText("匿名");
                holder.avatarView.setImageResource(R.drawable.s7);
            }

            holder.timeView.setText(DateUtils2.formatTimestamp(data.createTime));

            // An empty title is set explicitly to "" so a recycled holder does not keep the
            // previous row's title.
            if (!TextUtils.isEmpty(data.subjectTitle)) {
                holder.titleView.setMText(data.subjectTitle);
            } else {
                holder.titleView.setMText("");
            }
            holder.contentView.setMText(data.content);
            // The image grid is hidden when imgs is null or has no entries, and shown again for
            // posts that have images.
            if (data.imgs != null && data.imgs.length > 0) {
                holder.imagesView.setVisibility(View.VISIBLE);
                holder.imagesView.setDateSource(data.imgs);
            } else {
                holder.imagesView.setVisibility(View.GONE);
            }
            // collectTime is parsed with the pattern yyyy-MM-dd, formatted back with the same
            // pattern and prefixed with "收藏于"; when it is empty the label is hidden.
            if (!TextUtils.isEmpty(data.collectTime)) {
                holder.collectTimeView.setText(String.format("收藏于%s", DateUtils2.formatDate(DateUtils2.parseDate(data.collectTime, "yyyy-MM-dd"), "yyyy-MM-dd")));
                holder.collectTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.collectTimeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the avatar reaches this listener; it opens the author's home page when a user
            // tag was set during binding.
            if (id == R.id.a5q) {
                Reply.User user = (Reply.User) v.getTag(R.id.a5q);
                if (user != null) {
                    MoreRouter.openMyHomePage(v.getContext(), user.id, false);
                }
            }
        }
    }


    /**
     * Looks up the row's views once per holder; the title is capped at one line and the content at
     * three.
     */
    public class FavoriteHolder extends RecyclerView.ViewHolder {

        public RemoteImageView avatarView;
        public ImageView genderView;
        public TextView nickNameView;
        public ContentTextView titleView;
        public TextView timeView;
        public ContentTextView contentView;
        public GridImageView imagesView;
        public TextView collectTimeView;

        public FavoriteHolder(View itemView) {
            super(itemView);
            avatarView = (RemoteImageView) itemView.findViewById(R.id.a5q);
            genderView = (ImageView) itemView.findViewById(R.id.sm);
            nickNameView = (TextView) itemView.findViewById(R.id.a5r);
            timeView = (TextView) itemView.findViewById(R.id.a5o);
            titleView = (ContentTextView) itemView.findViewById(R.id.a5p);
            titleView.setMaxLines(1);
            contentView = (ContentTextView) itemView.findViewById(R.id.a5n);
            contentView.setMaxLines(3);
            imagesView = (GridImageView) itemView.findViewById(R.id.sq);
            collectTimeView = (TextView) itemView.findViewById(R.id.og);
        }
    }

}
