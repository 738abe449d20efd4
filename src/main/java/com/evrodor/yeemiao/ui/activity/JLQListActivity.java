/*
 * Shows a pull-to-refresh list backed by JLQListAdapter, with a floating publish button. onCreate
 * inflates and binds the views, starts the first load, wires the click and scroll listeners, and
 * then registers on the default EventBus. onDestroy unregisters and clears the default JLQManager.
 * A subject event of type 1 moves the selection and refreshes, type 2 redraws, and reply events
 * redraw. Dragging the list dims the publish button until scrolling stops.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ReplyEvent;
import com.evrodor.yeemiao.event.SubjectEvent;
import com.evrodor.yeemiao.manager.JLQManager;
import com.evrodor.yeemiao.ui.adapter.JLQListAdapter;
import com.evrodor.yeemiao.util.UmengStats;
import com.evrodor.yeemiao.vo.JLQContentData;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JLQListActivity extends ActionBarActivity implements AbsListView.OnScrollListener {

    @BindView(R.id.ptr_list_view)
    PtrLazyListView listView;

    @BindView(R.id.publish_btn)
    ImageView publicBtn;

    JLQListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        addEventListeners();
        // Registration comes after initUI, so the handlers, which use mAdapter and listView, find
        // both already set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStats.onEvent(this, "find_circle");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The default JLQManager is cleared only after unregistering, so no further event reaches
        // this activity once that state is gone.
        JLQManager.getDefault().clear();

    }

    private void initUI() {
        setContentView(R.layout.activity_jlq_list);
        setTitle(R.string.jlq);
        // Binding must follow setContentView because the ids are looked up in the inflated layout,
        // and the adapter below needs listView already bound.
        ButterKnife.bind(this);
        mAdapter = new JLQListAdapter(this, listView);
        mAdapter.resetAndLoad();
    }

    private void addEventListeners() {
        // 点击ActionBar，列表滚动到顶部
        getActionBarHost().getTopBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.getLazyLoadListView().smoothScrollToPosition(0);
            }
        });
        publicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishCircleActivity.launch(JLQListActivity.this);
            }
        });
        listView.getLazyLoadListView().setOnScrollListener(this);
    }

    @Subscribe
    public void onEventMainThread(SubjectEvent event) {
        // Type 1 selects the row whose index equals the number of hot items. For example, items
        // [hot, hot, normal] give position 2, the first row after the two hot ones, and the
        // adapter then auto-refreshes. Type 2 only redraws, and any other type is ignored.
        if (event.type == 1) {
            // 统计列表中的推荐贴数量
            int position = 0;
            List<JLQContentData> list = mAdapter.getDataSource();
            if (listView.getLazyLoadListView() != null && list.size() > 0) {
                for (int i = 0;i < list.size();i++) {
                    JLQContentData jlqListData = list.get(i);
                    if (jlqListData.isHot) {
                        position++;
                    }
                }
            }
            // 定位到推荐贴之后的位置
            listView.getLazyLoadListView().setSelection(position);
            mAdapter.autoRefresh();
        } else if (event.type == 2) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(ReplyEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A touch drag dims the button to 40% opacity and idle restores it. A fling changes
        // neither case, so the button keeps its current alpha.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            publicBtn.setAlpha(0.4f);
        } else if (scrollState == SCROLL_STATE_IDLE) {
            publicBtn.setAlpha(1.0f);
        }
    }

    /**
     * Required by OnScrollListener; only state changes matter here, so nothing runs per scroll
     * frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
