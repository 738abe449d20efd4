/*
 * Lists the account's favourited lessons in a pull-to-refresh paged list. Tapping a row opens the
 * page that the router resolves from the lesson's code. Paging runs through the adapter: refresh()
 * makes it call onPagerLoad, and the favourite-courses request answers through loadData or
 * onLoadError with the same LoadType. Empty results show the adapter's empty text and drawable.
 * The lesson bound to each row is kept as the view's plain tag for the click listener.
 */
package com.evrodor.module.mother.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 收藏微课Fragment: the account's favoured lessons (the favourites screen's lesson tab); a row opens
 * the lesson's course page, as the lesson list does.
 */
@Route(path = MotherRouter.FAVORITE_LESSON)
public class FavoriteLessonFragment extends BaseFragment implements PagerListener {

    /**
     * Set in onViewInflated before the first load. The request callbacks write into it.
     */
    private FavoriteLessonAdapter adapter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        PtrLazyListView listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        adapter = new FavoriteLessonAdapter();
        listView.setAdapter(adapter);
        adapter.setPagerListener(this);
        // The pager listener is already attached, so the load that refresh starts reaches
        // onPagerLoad.
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int nextPage, int requestNum) {
        // The page and count come from the adapter. The results are Lesson objects, the same type
        // the adapter binds.
        LessonCommentApi.loadFavoriteCourses(getActivity(), nextPage, requestNum, new TypedApiCallback<List<Lesson>>() {
            @Override
            public void onSuccess(ApiResponse<List<Lesson>> response) {
                adapter.loadData(loadType, response.getData());
            }

            @Override
            public void onError(ApiException e) {
                // A failure passes only the error's detail, tied to the load type that asked for
                // it.
                adapter.onLoadError(loadType, e.getDetail());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    private class FavoriteLessonAdapter extends SimplePullListAdapter<FavoriteLessonHolder, Lesson> {

        @Override
        public FavoriteLessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.nn, parent);
            // The listener is attached when the view is created and reads the lesson from the tag
            // at click time, so it stays correct after recycling.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Lesson lesson = (Lesson) v.getTag();
                    // A view that has not been bound has no tag, so a tap on it is ignored.
                    if (lesson != null) {
                        // Only the lesson's code is handed over. The router works out which page
                        // that code opens.
                        MotherRouter.openResolvedPage(v.getContext(), lesson.code, false);
                    }
                }
            });
            return new FavoriteLessonHolder(view);
        }

        @Override
        public void onBindViewHolder(FavoriteLessonHolder holder, int position) {
            Lesson lesson = getItem(position);
            // This is the plain tag that the click listener casts back to Lesson.
            holder.itemView.setTag(lesson);
            holder.coverImage.showUrl(lesson.imgUrl, R.drawable.kg);
            holder.titleView.setText(lesson.title);
            holder.updateTipsView.setText(lesson.updateTips);
        }

        @Override
        protected String getEmptyText() {
            return getResources().getString(R.string.no_favorite);
        }

        @Override
        protected int getEmptyErrorCode() {
            return R.drawable.r4;
        }
    }

    /**
     * Caches the cover, title and update-tip views of one row.
     */
    static class FavoriteLessonHolder extends RecyclerView.ViewHolder {
        RemoteImageView coverImage;
        TextView titleView;
        TextView updateTipsView;

        FavoriteLessonHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ww);
            titleView = itemView.findViewById(R.id.xa);
            updateTipsView = itemView.findViewById(R.id.anb);
        }
    }
}
