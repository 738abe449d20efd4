/*
 * Shows the user's message history as a cursor-paged, pull-to-refresh list split under sticky
 * unread and read headers, with swipe-to-delete and tap-to-open rows. onViewInflated builds the
 * MessageAdapter, registers the fragment as its pager listener and starts a refresh; each page
 * request then arrives in onPagerLoad, which calls MessageApi with the last loaded message as the
 * cursor plus the unread ids collected so far. The response handler drops messages tied to a child
 * no longer on the account and deletes them on the server. It also records firstUnreadPosition and
 * firstReadPosition, which the adapter's header methods read. Opening, deleting or marking a row
 * read goes back to MessageApi and reports changes through the single registered
 * OnMessageChangeListener.
 */
package com.evrodor.module.message.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.PullRefreshStickyListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageListFragment2 extends BaseFragment implements PagerListener {

    /**
     * Created in onViewInflated; the fetch callbacks use it without a null check, so loads depend
     * on inflation having happened first.
     */
    private MessageAdapter adapter;
    /**
     * Last message of the most recent non-empty page, taken before child filtering; its id and
     * read flag are the cursor for the next page.
     */
    private Msg lastMessage = null;
    /**
     * Ids of unread messages loaded since the last pull refresh. The same list is sent with every
     * fetch and appended to by the response handler. It is cleared only on pull.
     */
    private List<Long> unreadIds = new ArrayList<>();
    private OnMessageChangeListener listener;
    /**
     * Adapter positions of the first unread and first read message shown, or -1 when none is
     * loaded yet; reset on pull, then set at most once each while appending.
     */
    private int firstUnreadPosition = -1;
    private int firstReadPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    void addListener(OnMessageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        PtrLazyListView listView = (PtrLazyListView) contentView.findViewById(R.id.a5g);
        listView.setPadding(0, (int) getResources().getDimension(R.dimen.bm), 0, 0);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Registered before refresh so the first load can reach onPagerLoad.
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, final int pageSize) {
        // The page argument is unused. Paging is by cursor: the id and read state of the last
        // message already loaded.
        Long startId = lastMessage != null ? lastMessage.messageId : null;
        boolean isRead = lastMessage != null && lastMessage.read;
        // A pull starts over from the top, so the cursor is reset and the collected unread ids are
        // discarded.
        if (loadType == LoadType.pull) {
            unreadIds.clear();
            startId = null;
            isRead = false;
        }
        MessageApi.fetchHistoryPage(getActivity(), unreadIds, startId, isRead, pageSize, new TypedApiCallback<List<Msg>>() {
            @Override
            public void onSuccess(ApiResponse<List<Msg>> result) {
                handleResponse(result);
            }

            // Copies the data, filters out orphaned child messages, tags unread ones, then hands
            // the kept list to the adapter, appended or replacing depending on loadType.
            public void handleResponse(ApiResponse<List<Msg>> response) {
                List<Msg> list = null;
                if (response != null) {
                    if (response.getData() != null) {
                        // Copied so iterator.remove below never alters the response's own list.
                        list = new ArrayList<>(response.getData());
                        ArrayList<Long> removeIds = new ArrayList<Long>();
                        // Decided from the unfiltered size: with pageSize 20, a page of 20 with 3
                        // orphaned messages still sets hasMore and shows 17 rows.
                        adapter.hasMore = list.size() == pageSize;
                        if (list.size() > 0) {
                            // Taken before filtering, so the cursor also moves past messages that
                            // are about to be removed.
                            lastMessage = list.get(list.size() - 1);
                        }
                        // An append continues numbering after the rows already in the adapter; a
                        // pull numbers from 0.
                        int pos = loadType == LoadType.pull ? 0 : adapter.getItemCount();
                        if (loadType == LoadType.pull) {
                            firstUnreadPosition = -1;
                            firstReadPosition = -1;
                        }
                        // Only kept messages advance pos. A pull returning unread A, orphaned B,
                        // unread C, read D gives firstUnreadPosition 0 and firstReadPosition 2.
                        for (Iterator<Msg> iterator = list.iterator(); iterator.hasNext(); ) {
                            Msg msg = iterator.next();
                            Msg.ChildRemindExtra remindExtra = extractChildRemindExtra(msg);
                            // messages of children no longer in the account are dropped and deleted on the server
                            if (remindExtra != null && AccountManager.getInstance()
                                    .getUser().getChild(remindExtra.childId) == null) {
                                removeIds.add(msg.messageId);
                                iterator.remove();
                            } else {
                                if (!msg.read) {
                                    if (firstUnreadPosition == -1) {
                                        firstUnreadPosition = pos;
                                    }
                                    unreadIds.add(msg.messageId);
                                    msg.isShowUnReadTag = true;
                                } else {
                                    if (firstReadPosition == -1) {
                                        firstReadPosition = pos;
                                    }
                                    msg.isShowUnReadTag = false;
                                }
                                pos++;
                            }
                        }
                        // The listener is told only after the server confirms; the adapter needs
                        // no update because these messages were already filtered out.
                        if (removeIds.size() > 0) {
                            MessageApi.removeMessages(getActivity(), removeIds, new TypedApiCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResponse((ApiResponse) result);
                                }

                                public void handleResponse(ApiResponse<Void> response) {
                                    if (listener != null) {
                                        listener.onMessageChanged();
                                    }
                                }

                            }, false);
                        }
                    } else {
                        // Data-less response: paging stops and a null list is passed on, as with a
                        // null response below.
                        adapter.hasMore = false;
                    }
                    adapter.loadData(loadType, list);
                } else {
                    adapter.loadData(loadType, (List<Msg>) null);
                }

            }

            @Override
            public void onError(ApiException exception) {
                // Only the error detail reaches the adapter; the cursor and unread ids are left as
                // they were.
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }

    /**
     * Swipeable row adapter that also supplies sticky section headers; one instance is the click
     * listener for every row's content area and delete button.
     */
    private class MessageAdapter extends PullRefreshStickyListAdapter<MessageViewHolder, Msg> implements View.OnClickListener, com.sticky.header.StickyHeaderAdapter {

        /**
         * Written by the fetch callback before loadData; hasMoreData ignores its argument and
         * returns this.
         */
        private boolean hasMore;

        @Override
        protected boolean hasMoreData(List list) {
            return hasMore;
        }

        @Override
        protected String getEmptyText() {
            return "暂无消息";
        }

        @Override
        protected int getEmptyErrorCode() {
            return R.drawable.r5;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflate(R.layout.oq, parent);
            MessageViewHolder holder = new MessageViewHolder(view);
            // Both clicks go to onClick, which tells them apart by view id.
            holder.deleteButton.setOnClickListener(this);
            holder.clickArea.setOnClickListener(this);
            view.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MessageViewHolder holder, int position) {
            // Left swipe is limited to 0.2 of the row; right swipe is disabled. The slide amount
            // is restored from isExpanded so a recycled view shows the right open or closed state.
            holder.setMaxLeftSwipeAmount(-0.2f);
            holder.setMaxRightSwipeAmount(0);
            float target = isExpanded(position) ? -0.2f : 0;
            holder.setSwipeItemHorizontalSlideAmount(target);
            // The bind-time position is stored under R.id.kl for onClick and onRetryClick. The
            // holder itself is the default tag on clickArea so a click can recolor the row.
            holder.deleteButton.setTag(R.id.kl, position);
            holder.clickArea.setTag(R.id.kl, position);
            holder.clickArea.setTag(holder);

            Msg msg = getItem(position);
            // Shows the child's avatar and name only when the message type carries a child extra
            // and that child is still on the account; otherwise shows a system icon and label.
            Msg.ChildRemindExtra remindExtra = extractChildRemindExtra(msg);
            Child child = null;
            if (remindExtra != null) {
                child = AccountManager.getInstance().getUser().getChild(remindExtra.childId);
            }
            if (child != null) {
                holder.icon.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
                holder.titleView.setText(child.getDisplayName());
            } else {
                holder.icon.setImageResource(R.drawable.i2);
                holder.titleView.setText("系统消息");
            }
            holder.contentView.setText(msg.contents.message);
            holder.timeView.setText(DateUtils2.convertDateFormat(msg.pushTime, "yyyy-MM-dd", "yyyy-MM-dd"));
            // Only the title color differs between unread and read rows; the content always gets
            // R.color.e5.
            if (msg.isShowUnReadTag) {
                holder.titleView.setTextColor(holder.titleView.getResources().getColor(R.color.e4));
                holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.e5));
            } else {
                holder.titleView.setTextColor(holder.titleView.getResources().getColor(R.color.e5));
                holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.e5));
            }
        }

        // header id: the first read position for read messages, else the first unread position
        @Override
        public long getHeaderId(int position) {
            // With firstUnreadPosition 0 and firstReadPosition 3, rows 0 to 2 share header id 0
            // and rows 3 onward share id 3. With no read rows, every row gets the unread id.
            if (position >= firstReadPosition && firstReadPosition != -1) {
                return firstReadPosition;
            }
            return firstUnreadPosition;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
            View view = inflate(R.layout.np, parent);
            TextView tv = (TextView) view.findViewById(R.id.aka);
            // The label view is kept as the tag so bindHeaderHolder can reach it without another
            // lookup.
            view.setTag(tv);
            view.findViewById(R.id.ahg).setVisibility(View.VISIBLE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.jg));
            return new ItemViewHolder(view);
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView.getTag();
            // Same test as getHeaderId, so the label matches the section the header id chose.
            if (position >= firstReadPosition && firstReadPosition != -1) {
                tv.setText("已读消息");
            } else {
                tv.setText("未读消息");
            }
        }

        @Override
        public void onClick(final View v) {
            // The delete button asks for confirmation; the request is sent only on confirm.
            if (v.getId() == R.id.l6) {
                toggleExpand(-1);
                final int position = (Integer) v.getTag(R.id.kl);
                IconTextDialog.present((Activity) v.getContext(), "确定要删除该条通知吗?", "确定", "取消",
                        new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                final Msg msg = getItem(position);
                                if (msg != null) {
                                    ArrayList<Long> itemList = new ArrayList<Long>(1);
                                    itemList.add(msg.messageId);
                                    MessageApi.removeMessages((Activity) v.getContext(), itemList, new TypedApiCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            handleResponse((ApiResponse) result);
                                        }

                                        public void handleResponse(ApiResponse<Void> response) {
                                            // Looked up by the message rather than the stored
                                            // position, because the list may have changed while
                                            // the request was pending.
                                            int index = items.indexOf(msg);
                                            if (index >= 0) {
                                                removeItem(index);
                                            }
                                        }
                                    }, true);
                                    // Sent as soon as the delete request is issued, whatever its
                                    // outcome.
                                    Analytics.trackEventWithTwoValues("mine_message_delete_c", msg.messageId, msg.messageType);
                                }
                                return super.onConfirm();
                            }
                        });
            } else if (v.getId() == R.id.jr) {
                // Taps on the row's content area open the message.
                onRetryClick(v);
            }
        }

        private void onRetryClick(final View src) {
            // Tracked on every tap, even if no message is found at the stored position.
            Analytics.trackEventWithValue("mine_message_all_c", null);
            Msg msg = getItem((Integer) src.getTag(R.id.kl));
            if (msg == null) {
                return;
            }
            // Routes by messageType. Types not listed here open nothing, but an unread message is
            // still marked read below.
            switch (msg.messageType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 16:
                    Analytics.trackEventWithValue("mine_information_service_c", msg.messageId);
                    if (msg.messageType == 3 || msg.messageType == 1) {
                        Analytics.onEvent("mine_inoc_overtime_remind_click");
                    }
                    MessageRouter.openMessage(src.getContext(), msg, getPageInfo(), false, msg.read);
                    break;
                case 32768:
                case 32769:
                case 32770:
                    Analytics.trackEventWithValue("mine_information_system_c", msg.messageId);
                    Msg.SystemExtra systemExtra = msg.getExtra(Msg.SystemExtra.class);
                    // A positive article id wins, then an article URL, and otherwise the plain
                    // text view.
                    if (systemExtra != null && systemExtra.artId != null && systemExtra.artId > 0) {
                        MotherRouter.openActivityDetail(src.getContext(), systemExtra.artId, getPageInfo());
                    } else if (systemExtra != null && systemExtra.artUrl != null) {
                        WebNavigator.openUrl(src.getContext(), systemExtra.artUrl, getPageInfo(), false);
                    } else {
                        MessageRouter.openText(src.getContext(), msg, false, true);
                    }
                    break;
                case 77824:
                    MessageRouter.openChildCareRemind(src.getContext(), msg, false, msg.read);
                    break;
                case 0:
                case 69632:
                case 73728:
                    Analytics.trackEventWithValue("mine_information_system_c", msg.messageId);
                    Msg.UrlForwardExtra urlExtra = msg.getExtra(Msg.UrlForwardExtra.class);
                    if (urlExtra != null) {
                        if (urlExtra.naviURL != null) {
                            // naviType 2 uses the short openUrl form; any other value passes page
                            // info and true.
                            if (urlExtra.naviType == 2) {
                                WebNavigator.openUrl(src.getContext(), urlExtra.naviURL);
                            } else {
                                WebNavigator.openUrl(src.getContext(), urlExtra.naviURL, getPageInfo(),true);
                            }
                        } else {
                            MessageRouter.openText(src.getContext(), msg, false, true);
                        }
                    } else {
                        MessageRouter.openText(src.getContext(), msg, false, true);
                    }
                    break;
                default:
                    break;
            }
            // The unread look is dropped at once and the row is recolored through the holder tag
            // instead of a rebind. msg.read changes only when the server confirms in ReadCallback.
            // unreadIds is not updated.
            if (!msg.read) {
                msg.isShowUnReadTag = false;
                MessageApi.markMessageRead(null, msg.messageId, new ReadCallback(listener, msg));
                MessageViewHolder viewHolder = (MessageViewHolder) src.getTag();
                if (viewHolder != null) {
                    viewHolder.titleView.setTextColor(src.getContext().getResources().getColor(R.color.e5));
                    viewHolder.contentView.setTextColor(src.getContext().getResources().getColor(R.color.e5));
                }
            }
        }

        @Override
        public int onGetSwipeReactionType(MessageViewHolder holder, int position, int x, int y) {
            // Every row reports reaction type 2, whatever the touch point.
            return 2;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps only the message and listener,
     * and drops both once the request finishes either way.
     */
    private static class ReadCallback extends TypedApiCallback {

        private Msg msg;
        private OnMessageChangeListener listener;

        ReadCallback(OnMessageChangeListener listener, Msg msg) {
            this.msg = msg;
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object result) {
            handleResponse((ApiResponse) result);
        }

        public void handleResponse(ApiResponse<Void> response) {
            // Set only on server success, so a later page cursor taken from this message sees the
            // updated read state.
            msg.read = true;
            if (listener != null) {
                listener.onMessageChanged();
            }
            msg = null;
            listener = null;

        }

        @Override
        public void onError(ApiException exception) {
            msg = null;
            listener = null;
        }
    }

    /**
     * Maps a message type to the extra class that carries its child id. Any type not listed
     * returns null, so such messages are never filtered as orphaned and always show as system
     * messages.
     */
    private static Msg.ChildRemindExtra extractChildRemindExtra(Msg msg) {
        switch (msg.messageType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
                return msg.getExtra(Msg.InoculateExtra.class);
            case 6:
                return msg.getExtra(Msg.HospitalExtra.class);
            case 7:
                return msg.getExtra(Msg.CancelAppointmentExtra.class);
            case 8:
            case 9:
                return msg.getExtra(Msg.AppointmentChangedExtra.class);
            case 28672:
            case 28673:
                return msg.getExtra(Msg.VaccineStoreExtra.class);
            case 69632:
                return msg.getExtra(Msg.ChildRemindExtra.class);
            case 77824:
                return msg.getExtra(Msg.ChildCareExtra.class);
        }
        return null;
    }

    /**
     * Looks up the row's views once; clickArea is the view the swipe library slides.
     */
    public static class MessageViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        View clickArea;
        RemoteImageView icon;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        View deleteButton;

        public MessageViewHolder(View itemView) {
            super(itemView);
            clickArea = itemView.findViewById(R.id.jr);
            icon = (RemoteImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.l_);
            timeView = (TextView) itemView.findViewById(R.id.time);
            deleteButton = itemView.findViewById(R.id.l6);
        }

        @Override
        public View getSwipeableContainerView() {
            return clickArea;
        }
    }

}
