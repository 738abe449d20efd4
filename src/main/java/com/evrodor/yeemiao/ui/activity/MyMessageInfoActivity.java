/*
 * Shows reply messages in a pull-to-refresh list loaded page by page, and marks loaded messages
 * read. Each load sends the last shown messageId and pageSize. A non-empty result is shown and
 * passed to markAllMessageRead. That method marks some messages read directly. For others it first
 * asks the server which questions have replies, then marks the matching rows read and redraws the
 * list.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.IsQuestionRepliedResponse;
import com.evrodor.yeemiao.model.api.response.ReplyMsgResponse;
import com.evrodor.yeemiao.ui.adapter.ReplyMessageAdapter;
import com.evrodor.yeemiao.vo.ReplyMsg;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MyMessageInfoActivity extends ActionBarActivity {
    private ReplyMessageAdapter adapter;

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptr_lazy_listview_layout);
        setTitle(R.string.message);
        ButterKnife.bind(this);
        adapter = new ReplyMessageAdapter(this, mListView);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int page, int pageSize) {
                // Paging goes by message id, not page number. Page 1, or an empty list, sends
                // null. A later page sends the last row's messageId: if that row has messageId
                // 900, page 2 sends 900.
                Long maxMessageId = null;
                if (adapter.getCount() > 0 && page > 1) {
                    ReplyMsg msg = adapter.getItem(adapter.getCount() - 1);
                    if (msg != null) {
                        maxMessageId = msg.messageId;
                    }
                }
                API.getReplyMessage(MyMessageInfoActivity.this, maxMessageId, pageSize, new ResponseListener<ReplyMsgResponse>() {

                    @Override
                    public void onSuccess(ReplyMsgResponse response) {
                        List<ReplyMsg> msgs = response.getData();
                        // A null or empty result reaches the adapter as null, followed by the
                        // message_is_empty hint, and nothing is marked.
                        if (msgs != null && msgs.size() > 0) {
                            adapter.fillData(type, msgs);
                            markAllMessageRead(msgs);
                        } else {
                            adapter.fillData(type, null);
                            adapter.setEmptyStatus(R.string.message_is_empty);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        adapter.onLoadError(type);
                    }
                });
            }
        });
        adapter.resetAndLoad();
    }

    private void markAllMessageRead(List<ReplyMsg> messageList) {
        if (messageList != null && messageList.size() != 0) {
            List<Long> ids = new ArrayList<>();
            List<Long> unreadQuestionIds = new ArrayList<>();
            for (ReplyMsg message : messageList) {
                // An unread message whose type is none of 12291, 12292 or 12293 is marked directly
                // and skips the question check. Read messages and those three types fall through
                // to it.
                if (!message.read && message.messageType != 12292 && message.messageType != 12293 && message.messageType != 12291) {
                    ids.add(message.messageId);
                    continue;
                }
                ReplyMsg.Extra replyExtra = message.getExtra();
                // Only unread doctor-push messages with a subjectId other than -1 are checked. For
                // example, an unread doctor-push message of type 12291 with subjectId 55 adds 55.
                if (replyExtra != null && replyExtra.isDoctorPush() && !message.read && replyExtra.subjectId != -1) {
                    unreadQuestionIds.add(replyExtra.subjectId);
                }
            }
            if (ids.size() > 0) {
                // The call gets no context or listener, so its result goes unhandled and the local
                // read flags stay as they were.
                API.markMessageRead(null, ids, null);
            }
            if (unreadQuestionIds.size() > 0) {
                //查看已读问题
                API.isQuestionReplied(this, unreadQuestionIds, new ResponseListener<IsQuestionRepliedResponse>() {

                    @Override
                    public void onSuccess(IsQuestionRepliedResponse response) {
                        if (response != null && response.getData() != null) {
                            IsQuestionRepliedResponse.IsQuestionReplied data = response.getData();
                            if (data.repliedQuestionIds != null) {
                                List<Long> ids = new ArrayList<>();
                                // The scan covers the adapter's whole data source, not just this
                                // page, so earlier rows with a replied subjectId are flipped too.
                                for (ReplyMsg message : adapter.getDataSource()) {
                                    ReplyMsg.Extra msgContent = message.getExtra();
                                    if (msgContent != null && data.repliedQuestionIds.contains(msgContent.subjectId)) {
                                        message.read = true;
                                        ids.add(message.messageId);
                                    }
                                }
                                // The server is told, and the list redrawn, only when at least one
                                // row changed.
                                if (ids.size() > 0) {
                                    API.markMessageRead(null, ids, null);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {

                    }
                });
            }
        }

    }
}
