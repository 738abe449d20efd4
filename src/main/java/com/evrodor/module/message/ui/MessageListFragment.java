/*
 * Base for the message tabs: it owns the paging adapter, loads pages of the subclass's message
 * types and keeps the shared read-state bookkeeping. onViewInflated builds the adapter through
 * createAdapter and registers the fragment as its pager listener, and onFirstVisible triggers the
 * first refresh. Each onPagerLoad fetches a page keyed by the last loaded message, flags its
 * unread rows and hands them to the adapter. The row handlers in subclasses call showMoreMenu,
 * onMessageRead, replyMessage and deleteMessage, which route to feature screens and update the
 * server. Read changes reach an optional OnDataChangedListener, through markReadCallback for
 * batches or directly for single messages.
 */
package com.evrodor.module.message.ui;

import android.app.Activity;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListFragment extends BaseFragment implements PagerListener {

    /**
     * Created in onViewInflated, so code that uses it directly needs the view inflated first.
     */
    protected MessageBaseAdapter adapter;

    /**
     * Paging cursor whose id and read flag are sent with the next fetch; each non-empty page
     * replaces it with its last message.
     */
    protected Msg lastMessage = null;
    /**
     * Unread messages collected by subclasses for markUnreadAsRead; it stays null until a subclass
     * creates it.
     */
    protected List<Msg> messages;
    /**
     * Ids of every unread message loaded since the last pull, sent with each fetch and cleared on
     * a pull refresh.
     */
    protected List<Long> unreadIds = new ArrayList();
    protected OnDataChangedListener listener;

    final int firstPageIndex = 0;
    final int secondPageIndex = 1;

    /**
     * Shared callback for batch mark-read calls; it only notifies the listener and leaves updating
     * the rows to the caller.
     */
    protected TypedApiCallback<Void> markReadCallback = new TypedApiCallback<Void>() {
        @Override
        public void onSuccess(ApiResponse<Void> result) {
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        PtrLazyListView pvList = view.findViewById(R.id.a5g);
        adapter = createAdapter();
        // Page info is set before the adapter is attached to the list.
        adapter.setPageInfo(getPageInfo());
        pvList.setAdapter(adapter);
        // With the fragment as its PagerListener, the adapter's load requests come back as
        // onPagerLoad calls.
        adapter.setListener(this);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    protected abstract MessageBaseAdapter createAdapter();

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first load is deferred until the fragment is first visible.
        adapter.refresh();
    }

    protected abstract int[] getMessageTypes();

    @Override
    public void onPagerLoad(final LoadType loadType, int pageSize, int page) {
        // A load-more continues after lastMessage, while a pull clears the cursor, its read flag
        // and the unread ids so the fetch starts from the newest page. For example, a pull sends a
        // null id and an empty list, and the next load-more sends the pull page's last id plus the
        // ids of that page's unread messages.
        Long lastMessageId = lastMessage != null ? lastMessage.messageId : null;
        boolean isLastRead = lastMessage != null ? lastMessage.read : false;
        if (loadType == LoadType.pull) {
            lastMessageId = null;
            isLastRead = false;
            unreadIds.clear();
        }
        int[] messageTypes = getMessageTypes();
        MessageApi.fetchTypedHistoryPage(getActivity(), messageTypes, unreadIds, lastMessageId, isLastRead, page, new TypedApiCallback<List<Msg>>() {
            @Override
            public void onSuccess(ApiResponse<List<Msg>> result) {
                List<Msg> msgs = result.getData();
                if (msgs != null && msgs.size() > 0) {
                    // Only a non-empty page moves the cursor; a null or empty page leaves it as it
                    // was.
                    lastMessage = msgs.get(msgs.size() - 1);
                    for (Msg msg : msgs) {
                        if (!msg.read) {
                            // The unread tag comes from the server's read field; later read
                            // marking clears only this tag and not read.
                            msg.isShowUnReadTag = true;
                            unreadIds.add(msg.messageId);
                        } else {
                            msg.isShowUnReadTag = false;
                        }
                    }
                }
                // loadData is called even for a null or empty page.
                adapter.loadData(loadType, msgs);
            }

            @Override
            public void onError(ApiException exception) {
                // On error, the adapter receives the load type and the exception's detail text.
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }


    void showMoreMenu(View view, final MessageActionParams params) {
        // Without params there is nothing to act on, so no menu is shown.
        if (params == null) {
            return;
        }
        Analytics.trackEventWithTwoValues("mine_message_more_c", params.message.messageId, params.message.messageType);
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // Code 0 adds the reply entry and code 1 the coloured delete entry, other codes are
        // skipped, and the cancel entry with id 2 is always appended last.
        for (int menuItem : params.menuItems) {
            if (menuItem == 0) {
                items.add(ActionSheetDialog.Item.create(0, "回复"));
            } else if (menuItem == 1) {
                items.add(ActionSheetDialog.Item.create(1, "清除该消息", view.getResources().getColor(R.color.df)));
            }
        }
        items.add(ActionSheetDialog.Item.create(2, "取消", view.getResources().getColor(R.color.e6)));
        ActionSheets.showItems((Activity) view.getContext(), items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                if (item.id == 0) {
                    boolean canComment = true;
                    // Reply goes ahead only when the config switch for the message's feature is
                    // on; types not listed keep canComment true. For example, type 8448 with
                    // recipe comments switched off shows the e6 toast instead of opening a reply.
                    switch (params.message.messageType) {
                        case 8195:
                        case 8196:
                            canComment = AppConfig.getInstance().isMomLessonCommentOpen();
                            break;
                        case 20482:
                            canComment = AppConfig.getInstance().isMomLessonCommentOpen();
                            break;
                        case 8448:
                            canComment = AppConfig.getInstance().isRecipeCommentOpen();
                            break;
                        case 12291:
                        case 12292:
                        case 12293:
                        case 12544:
                            canComment = AppConfig.getInstance().isAskDoctorCommentOpen();
                            break;
                        case 16385:
                        case 16386:
                        case 16387:
                            canComment = AppConfig.getInstance().isForumCommentOpen();
                            break;
                    }
                    if (canComment) {
                        replyMessage(params.message);
                    } else {
                        ToastUtils.showToast(R.string.e6);
                    }
                } else if (item.id == 1) {
                    deleteMessage(params.message);
                } else if (item.id == 2) {
                    Analytics.trackEventWithTwoValues("mine_message_cancel_c", params.message.messageId, params.message.messageType);
                }
            }
        }).show();
    }

    /**
     * 点击消息的时候，需要将该消息标记为已读
     */
    protected void onMessageRead(Msg message) {
        markMessageRead(message);
        Analytics.trackEventWithValue("mine_message_all_c", null);
    }

    protected void deleteMessage(final Msg message) {
        Analytics.trackEventWithTwoValues("mine_message_delete_c", message.messageId, message.messageType);
        List<Long> messageIds = new ArrayList<>();
        messageIds.add(message.messageId);
        MessageApi.removeMessages(getActivity(), messageIds, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> result) {
                // The row is removed only after the server confirms the delete; on failure it
                // stays in the list.
                adapter.removeItem(message);
                adapter.notifyDataChanged();
            }
        }, false);
    }

    protected void replyMessage(Msg message) {
        Analytics.trackEventWithValue("mine_message_reply_c", null);
        // If the phone check fails, nothing is opened.
        if (!User.checkUserPhone(getActivity())) {
            return;
        }
        // Types without a case here, such as 12544 or 16385, open nothing.
        switch (message.messageType) {
            case 8195:
            case 8196:
                MotherRouter.openMessageReply(getActivity(), message);
                break;
            case 20482:
                MotherRouter.openMessageReply(getActivity(), message);
                break;
            case 8448:
                RecipeRouter.openMessageReply(getActivity(), message);
                break;
            case 12291:
            case 12292:
            case 12293:
                DoctorRouter.openMessageReply(getActivity(), message);
                break;
            case 16386:
            case 16387:
                CircleRouter.openMessageReply(getActivity(), message);
                break;
            default:
        }
    }

    protected void markMessageRead(final Msg message) {
        // No request is sent for a message already flagged read. On success only isShowUnReadTag
        // changes, and read keeps its loaded value.
        if (!message.read) {
            MessageApi.markMessageRead(null, message.messageId, new TypedApiCallback<Void>() {
                @Override
                public void onSuccess(ApiResponse<Void> result) {
                    message.isShowUnReadTag = false;
                    adapter.notifyDataChanged();
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            });
        }
    }

    public void markUnreadAsRead() {
        // Nothing happens before the adapter exists or when no messages were collected.
        if (adapter != null && messages != null && messages.size() > 0) {
            adapter.notifyDataChanged();
            List<Long> messageIds = new ArrayList<>();
            for (Msg message : messages) {
                messageIds.add(message.messageId);
                message.isShowUnReadTag = false;
            }
            // All collected ids go out in one batch request, and the list is cleared right away so
            // the next visit starts empty, whatever the request's outcome.
            MessageApi.markMessagesRead(null, messageIds, markReadCallback);
            messages.clear();
        }
    }


    /**
     * Pairs a row's message with the menu codes (0 reply, 1 delete) that showMoreMenu turns into
     * entries.
     */
    static class MessageActionParams {

        Msg message;
        int[] menuItems;

        MessageActionParams(Msg message, int[] menuItems) {
            this.message = message;
            this.menuItems = menuItems;
        }
    }


    /**
     * Called after a single or batch read mark succeeds on the server.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
