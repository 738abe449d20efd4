/*
 * Shows the inoculation-reminder message list on top of MsgNoticeFragment's shared layout, unread
 * bar and mark-read action. loadData installs a pager listener on the adapter and then starts the
 * first load. Each page request goes to API.getInoculateMessage, using the last loaded message's
 * id as a cursor, and the reply is handed to the adapter. The nested Adapter binds each row to the
 * child named in the message extra. Clicking a row opens the reminder detail and flips the row to
 * read locally.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.message.MsgConstants;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.InoculateMsgResponse;
import com.evrodor.yeemiao.ui.activity.InoculateRemindDetailActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.HistoryMsg;
import com.evrodor.yeemiao.vo.InoculateMsg;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

/**
 * 接种提醒消息
 */
public class MsgInoculateFragment extends MsgNoticeFragment {

    @Override
    public void loadData() {
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, final int page, final int pageSize) {

                // Page 1 sends a null cursor, and later pages send the messageId of the last item
                // already in the list so the server continues after it. The count check keeps an
                // empty list from being indexed at -1.
                Long messageId = null;
                if (adapter.getCount() > 0 && page > 1) {
                    HistoryMsg historyMsg = (HistoryMsg) adapter.getDataSource().get(adapter.getDataSource().size() - 1);
                    if (null != historyMsg) {
                        messageId = historyMsg.messageId;
                    }
                }
                API.getInoculateMessage(getActivity(), messageId, pageSize, new ResponseListener<InoculateMsgResponse>() {
                    @Override
                    public void onSuccess(InoculateMsgResponse object) {
                        adapter.fillData(type, (List) object.getData());
                        //获取未读消息数目，判断是否需要显示悬浮框
                        if (page == 1 && null != object.getData() && object.getData().size() < pageSize) {
                            // Counting here only happens when the first page came back short, so
                            // it holds every message. With pageSize 20 and 5 items of which 2 are
                            // unread, the bar shows "2". A full first page leaves the bar to the
                            // server count fetched in onResume.
                            int unReadCount = 0;
                            for (HistoryMsg msg : (List<HistoryMsg>) (List) object.getData()) {
                                if (!msg.read) {
                                    unReadCount++;
                                }
                            }
                            // With zero unread the bar is left as it is, not hidden.
                            if (unReadCount > 0) {
                                showUnReadMessageBar(String.valueOf(unReadCount));
                            }
                        }
                    }


                    @Override
                    public void onError(HError error) {
                        // Lets the adapter show its load-failure state for this load type.
                        adapter.onLoadError(type);
                    }
                });
            }
        });
        adapter.resetAndLoad();

    }


    @Override
    protected int[] getMsgTypes() {
        return MsgConstants.MSG_INOCULATE_TYPE;
    }

    @Override
    protected MsgNoticeAdapter getAdpter() {
        return new Adapter(getActivity(), listView);
    }

    private static class Adapter extends MsgNoticeAdapter<InoculateMsg> {

        public Adapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        protected void bindValues(ViewHolder holder, int position) {
            InoculateMsg msg = getItem(position);
            Child child = null;
            if (msg.getExtra() != null) {
                // The child is looked up among the current user's children by the extra's childId.
                // A message without extra, or for a child no longer on the account, falls back to
                // the empty avatar and the message's own title.
                child = AccountManager.getInstance().getUser().getChild(msg.getExtra().childId);
            }
            if (child != null) {
                holder.icon.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);
                holder.title.setText(child.getDisplayName());
            } else {
                holder.icon.setImageResource(R.drawable.icon_avatar_empty);
                holder.title.setText(msg.contents.title);
            }

            holder.desc.setText(msg.contents.message);
            holder.time.setText(TimeUtils.format(msg.pushTime, "yyyy-MM-dd", "yyyy-MM-dd"));
            holder.redTag.setVisibility(msg.read ? View.GONE : View.VISIBLE);

            holder.itemView.setTag(R.id.item,msg);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InoculateMsg msg = (InoculateMsg) v.getTag(R.id.item);
                    if (null != msg) {
                        if (msg.getExtra() == null) {
                            //小孩已解绑
                            ToastMaster.shortToast("小孩已解绑或消息已过期");
                        } else {
                            // The detail screen receives the read flag as it was before this
                            // click. Only afterwards is the row marked read locally and the list
                            // refreshed so its red tag disappears, and nothing is sent to the
                            // server here.
                            InoculateRemindDetailActivity.launch(getContext(), msg.messageId, msg.getExtra().inoculateDate, msg.messageType, msg.getExtra().childId, msg.read);

                            if (!msg.read) {
                                msg.read = true;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

}
