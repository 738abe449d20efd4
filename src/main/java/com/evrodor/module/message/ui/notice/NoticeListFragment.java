/*
 * Shows one tab of clinic notices, unread when the "type" argument is 0 and read when it is 1.
 * Loading goes through the list adapter: loadData primes and refreshes it, and onPagerLoad fetches
 * a page from MessageApi. That fetch uses the last loaded message id as a cursor and also fills
 * page-view stats. Fetched notices whose hospital extra names a child the current user does not
 * have are dropped from the page and deleted on the server. The unread count is re-fetched on
 * resume, after mark-all-read, after those deletions and after an item removal. That count drives
 * emptyView on the unread tab and, when the host is a HospitalNoticeListActivity, its tip text.
 */
package com.evrodor.module.message.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.message.MessageListAdapter;
import com.evrodor.module.message.util.MessageExtraHelper;
import com.evrodor.module.message.ui.HospitalNoticeListActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通知列表，用于展示诊所消息列表
 */

public class NoticeListFragment extends BaseFragment implements View.OnClickListener, PagerListener, MessageListAdapter.ActionListener {
    /**
     * Used as the adapter's page size and as the fetch size. A raw response of exactly this many
     * items marks the list as having more pages.
     */
    private static final int PAGE_SIZE = 20;
    //type=0请求未读，type=1请求已读
    private int type;
    private Activity activity;
    private PtrLazyListView listView;
    private MessageListAdapter adapter;
    private View emptyView;
    /**
     * Set only when the host activity is a HospitalNoticeListActivity. While null, every tip-text
     * update is skipped.
     */
    private HospitalNoticeListActivity hospitalActivity;


    @Override
    protected int getLayoutId() {
        return R.layout.gr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast directly, so this fragment must be attached to an Activity.
        this.activity = (Activity) context;
        if (activity instanceof HospitalNoticeListActivity) {
            this.hospitalActivity = (HospitalNoticeListActivity) activity;
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Arguments must be set before inflation, as NoticePagerAdapter does. A missing "type" key
        // falls back to 0, the unread list.
        type = getArguments().getInt("type", 0);
        listView = (PtrLazyListView) rootView.findViewById(R.id.a5g);
        emptyView = rootView.findViewById(R.id.amx);
        rootView.findViewById(R.id.a7t).setOnClickListener(this);

        // The adapter is given the type and attached before loadData runs, because loadData and
        // every callback use it.
        adapter = new MessageListAdapter(type);
        adapter.setPageInfo(getPageInfo());
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        //未读列表根据count显示或隐藏emptyView，已读列表直接隐藏emptyview
        if (type == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when returning from a message opened by onMessageClick,
        // so the tip and emptyView track the server count.
        refreshUnreadCount();
    }


    /**
     * 加载消息列表
     */
    public void loadData() {
        // The page size and pager listener are set before refresh(), so the adapter has both when
        // it starts loading.
        adapter.setPageSize(PAGE_SIZE);
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a7t) {
            //全部标记已读
            markAllRead();
        }
    }

    /**
     * Fills the "notice_list_v" page-stats record for the current child. It does nothing when
     * there is no current child. The path is the page-info prefix cut at its first "/"; for
     * example, a prefix "notice/list" gives "notice", and a prefix without "/" is kept whole.
     */
    private void onSupplement() {
        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        if (child != null) {
            String tagName = "未读";
            if (type == 1) {
                tagName = "已读";
            }
            String path = null;
            if (getPageInfo() != null) {
                path = getPageInfo().getPrefix().toString();
                if (path.contains("/")) {
                    path = path.split("/")[0];
                }
            }
            getPageStats("notice_list_v").withId(child.getHospitalId()).withType(tagName).withChildId(child.getId()).withPath(path);
        }
    }

    /**
     * 加载消息列表监听
     */
    @Override
    public void onPagerLoad(LoadType loadType, int pageIndex, int pageSize) {
        // Every page load, not just the first, also refreshes the stats record.
        loadMessages(pageIndex, pageSize, loadType);
        onSupplement();
    }

    /**
     * 加载消息列表
     */
    private void loadMessages(int pageIndex, final int pageSize, final LoadType loadType) {
        Long lastId = null;
        if (!adapter.isEmpty() && pageIndex > 1) {
            Msg msg = adapter.getItems().get(adapter.getItems().size() - 1);
            if (msg != null) {
                lastId = msg.messageId;
            }
        }
        boolean read = type == 1;
        MessageApi.fetchSystemHistory(activity, lastId, read, pageSize, new TypedApiCallback<List<Msg>>() {
            @Override
            public void onSuccess(ApiResponse<List<Msg>> response) {
                // Stays null when the response has no data, and the adapter is then given null
                // with hasMore false.
                List<Msg> result = null;
                if (response.getData() != null) {
                    //移除不属于当前用户宝宝的通知
                    result = new ArrayList<>(response.getData());
                    List<Long> deleteCandidates = new ArrayList<>();
                    // Measured before filtering. So if 3 of a full 20-item page belong to unknown
                    // children, 17 rows are shown and hasMore stays true.
                    adapter.hasMore = result.size() == pageSize;
                    for (Iterator<Msg> iterator = result.iterator(); iterator.hasNext(); ) {
                        Msg msg = iterator.next();
                        // Notices without a hospital extra are always kept. Only those naming a
                        // child the user lacks are dropped.
                        Msg.HospitalExtra extra = MessageExtraHelper.getHospitalExtra(msg);
                        if (extra != null) {
                            Child child = AccountManager.getInstance().getUser().getChild(extra.childId);
                            if (child == null) {
                                deleteCandidates.add(msg.messageId);
                                // Removing through the Iterator avoids a
                                // ConcurrentModificationException during the loop.
                                iterator.remove();
                            }
                        }
                    }
                    if (deleteCandidates.size() > 0) {
                        //移除消息
                        MessageApi.removeMessages(activity, deleteCandidates, new TypedApiCallback<Void>() {
                            @Override
                            public void onSuccess(ApiResponse<Void> response) {
                                refreshUnreadCount();
                            }
                        }, false);
                    }

                } else {
                    adapter.hasMore = false;
                }

                adapter.loadData(loadType, result);
            }

            @Override
            public void onError(ApiException exception) {
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }

    /**
     * 标记所有消息为已读
     */
    protected void markAllRead() {
        // Marks all CLINIC_TYPES notices read on the server. On success it flips the loaded items
        // to read, hides emptyView and clears the tip. It then reloads as a pull with page index
        // 0, which fails the pageIndex > 1 check, so no cursor is sent. Finally it re-fetches the
        // count. Nothing happens locally if the server call fails.
        MessageApi.markTypesRead(activity, NoticeCode.CLINIC_TYPES, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                //将所有消息标记为已读
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    adapter.getItems().get(i).read = true;
                }
                emptyView.setVisibility(View.GONE);
                if (hospitalActivity != null) {
                    hospitalActivity.setTipText("");
                }
                //重新加载列表
                loadMessages(0, PAGE_SIZE, LoadType.pull);
                //刷新未读消息数目
                refreshUnreadCount();
            }
        });
    }

    /**
     * 请求未读消息数通知上级进行相应改变
     */
    private void refreshUnreadCount() {
        // Fetches the hospital unread count and formats it with formatBadgeCount. A failed fetch
        // is ignored, leaving emptyView and the tip as they were.
        MessageManager.getInstance().fetchHospitalCount(new ResultCallback<Long>() {
            @Override
            public void onSuccess(int requestCode, Long data, boolean isRequestSuccess) {
                String tip = MessageManager.formatBadgeCount(data);
                //如果是未读消息列表判断未读消息是否显示
                if (type == 0) {
                    // On the unread tab, emptyView is shown exactly when the formatted count is
                    // non-empty. The read tab keeps the visibility set in onViewInflated or
                    // markAllRead.
                    if (StringUtils.isEmpty(tip)) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                if (hospitalActivity != null) {
                    // Forwarded even when empty, so the host's tip is cleared once nothing is
                    // unread.
                    hospitalActivity.setTipText(tip);
                }

            }

            @Override
            public void onFail(int requestCode, String error) {

            }
        });
    }

    //消息被点击事件
    @Override
    public void onMessageClick(Msg msg) {
        // With a current child, sends a "notice_list_c" click event carrying the tab label and the
        // message type title. The title is null when the message has no hospital extra. The
        // message is opened whether or not there is a current child.
        if (msg != null) {
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            if (child != null) {
                String tagName = "未读";
                if (type == 1) {
                    tagName = "已读";
                }
                Msg.HospitalExtra hospitalExtra = MessageExtraHelper.getHospitalExtra(msg);
                String typeTitle = null;
                if (hospitalExtra != null) {
                    typeTitle = hospitalExtra.messageTypeTitle;
                }
                EventBuilder.create("notice_list_c").withId(child.getHospitalId()).withType(tagName).withChildId(child.getId()).withPath(typeTitle).send();
            }

            // Opened before the local read flag changes, so the router receives the message's
            // original read state. Only then is the row marked read and redrawn.
            MessageRouter.openMessage(getActivity(), msg, getPageInfo(), false, msg.read);
            if (!msg.read) {
                msg.read = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    //刷新未读消息数
    @Override
    public void onItemRemoved() {
        refreshUnreadCount();
    }
}
