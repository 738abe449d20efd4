package com.evrodor.module.user.ui;

import android.os.Bundle;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.api.response.result.ResultUserMomentsList;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * Lists the users the given user follows, with the title taken from the "title" extra.
 */
public class FollowingListActivity extends ActionBarActivity {

    private long userId;

    /**
     * Cursor from the last response, sent with the next request; it starts at zero.
     */
    private long pagingMinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);

        String title = getIntent().getStringExtra("title");
        setTitle(title);

        // -1 marks a missing extra and is still sent to the server as is.
        userId = getIntent().getLongExtra("userId", -1);

        LazyListView listView = (LazyListView) findViewById(R.id.xn);
        int paddingWidth = getResources().getDimensionPixelSize(R.dimen.jc);
        listView.addItemDecoration(ListDividerDecoration.createWithPadding(paddingWidth, 0));
        EmptyView mEmptyView = (EmptyView) findViewById(R.id.mt);
        trackEvent("mine_mypage_focount_v", userId, null);
        final FollowerAdapter adapter = new FollowerAdapter();
        listView.setAdapter(adapter);
        adapter.setEmptyView(mEmptyView);
        adapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(LoadType loadType, int page, int pageSize) {
                FollowModel.getInstance().getUserMoments(userId, pagingMinId, page, pageSize, new ResultCallback<ResultUserMomentsList>() {

                    @Override
                    public void onSuccess(int type, ResultUserMomentsList result, boolean append) {
                        handleMoments(type, result, append);
                    }

                    public void handleMoments(int type, ResultUserMomentsList result, boolean append) {
                        if (result != null) {
                            // The cursor is stored before the list is applied so the next load
                            // continues from this response.
                            pagingMinId = result.minId;
                            // Every response replaces the list as a first page, and a null result
                            // clears it.
                            adapter.applyFirstPage(result.list);
                        } else {
                            adapter.applyFirstPage(null);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        adapter.onLazyError(message);
                    }
                });
            }
        });
        adapter.refresh();
    }
}
