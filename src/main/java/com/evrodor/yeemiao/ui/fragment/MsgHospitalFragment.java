/*
 * Shows hospital notices in a paged pull-to-refresh list, reusing MsgNoticeFragment's setup with
 * its own adapter and message types. loadData installs a page listener on the adapter and then
 * calls resetAndLoad to start paging. Each page request passes the id of the last message held,
 * and the results or errors go back to the adapter under the request's load type. A row shows the
 * hospital name from the local database when the message's extra refers to a stored hospital.
 * Tapping a row opens the message through MessageRouter and marks it read in place.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.message.MsgConstants;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalMsgResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.HistoryMsg;
import com.evrodor.yeemiao.vo.HospitalMsg;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

public class MsgHospitalFragment extends MsgNoticeFragment {

    @Override
    protected MsgNoticeAdapter getAdpter() {
        return new Adapter(getActivity(), listView);
    }

    @Override
    public void loadData() {
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, final int page, final int pageSize) {
                /**
                 * 翻页时以最后一条消息的id作为起点
                 */
                Long maxMsgId = null;
                // Page 1, or an empty adapter, sends a null start id; later pages pass the
                // messageId of the last row already in the adapter.
                if (adapter.getCount() > 0 && page > 1) {
                    HistoryMsg msg = (HistoryMsg) adapter.getDataSource().get(adapter.getDataSource().size() - 1);
                    if (msg != null) {
                        maxMsgId = msg.messageId;
                    }
                }
                API.getHospitalMessage(getActivity(), maxMsgId, pageSize, new ResponseListener<HospitalMsgResponse>() {
                    @Override
                    public void onSuccess(HospitalMsgResponse response) {
                        // The data goes to the adapter as a raw List for every page, before the
                        // unread count is taken.
                        adapter.fillData(type, (List) response.getData());
                        // The unread bar appears only for a first page shorter than pageSize. With
                        // pageSize 20, a first page of 5 messages with 2 unread shows "2". A full
                        // first page of 20 shows nothing, and so does a short page with no unread
                        // messages.
                        if (page == 1) {
                            if (response.getData() != null && response.getData().size() < pageSize) {
                                int countUnRead = 0;
                                for (HistoryMsg msg : (List<HistoryMsg>) (List) response.getData()) {
                                    if (!msg.read) {
                                        countUnRead++;
                                    }
                                }
                                if (countUnRead > 0) {
                                    showUnReadMessageBar(String.valueOf(countUnRead));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // Hands the failure back to the adapter with this request's load type.
                        adapter.onLoadError(type);
                    }
                });
            }
        });
        adapter.resetAndLoad();
    }

    @Override
    protected int[] getMsgTypes() {
        return MsgConstants.MSG_HOSPITAL_TYPE;
    }

    private static class Adapter extends MsgNoticeAdapter<HospitalMsg> {
        public Adapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        protected void bindValues(ViewHolder holder, int position) {
            // Each bind looks up the hospital through the DAO by the extra's hospitalId. With no
            // extra, or no stored hospital, the title falls back to the notice's own title.
            final HospitalMsg msg = getItem(position);
            holder.icon.setImageResource(R.drawable.icon_notify_hospital);
            DBHospital hospital = null;
            if (msg.getExtra() != null) {
                hospital = DBFactory.sharedSessions().getDBHospitalDao().load(msg.getExtra().hospitalId);
            }
            if (hospital != null) {
                holder.title.setText(hospital.getName());
            } else {
                holder.title.setText(msg.contents.title);
            }
            holder.desc.setText(msg.contents.message);
            // The time is formatted with the same pattern passed for both arguments.
            holder.time.setText(TimeUtils.format(msg.pushTime, "yyyy-MM-dd", "yyyy-MM-dd"));

            holder.redTag.setVisibility(msg.read ? View.GONE : View.VISIBLE);
            // The click handler reads the message back from this tag at tap time.
            holder.itemView.setTag(R.id.item, msg);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HospitalMsg msg = (HospitalMsg) v.getTag(R.id.item);
                    if (msg != null) {
                        // A message without extra data is treated as expired and only shows a
                        // toast.
                        if (msg.getExtra() == null) {
                            ToastMaster.shortToast("消息已过期");
                        } else {
                            // The read flag is passed as it was before this tap; it is set to true
                            // only after the launch.
                            // The current hospital notice page takes the message as a Msg.
                            Msg message = new Msg();
                            message.messageId = msg.messageId;
                            message.messageType = msg.messageType;
                            message.pushTime = msg.pushTime;
                            message.read = msg.read;
                            message.contents = new Msg.ExtraContent();
                            message.contents.title = msg.contents.title;
                            message.contents.message = msg.contents.message;
                            message.contents.extra = msg.contents.extra;
                            MessageRouter.openMsg(getContext(), null, message, msg.read, false, false);
                            // Marking it read changes only the in-memory item;
                            // notifyDataSetChanged rebinds the rows so the red tag is hidden.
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
