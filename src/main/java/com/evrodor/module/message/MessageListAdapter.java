/*
 * Shows clinic notification messages in a swipeable list whose rows slide left to reveal a delete
 * button. Binding fills each row from the message and its hospital extra. It also tags both
 * clickable views with the row position so the one shared click handler can find the message
 * again. A delete click asks the server to remove the message, drops the row only on success, then
 * tells the ActionListener; a content click hands the message to the listener. Paging is driven by
 * the public hasMore flag rather than by the loaded data.
 */
package com.evrodor.module.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.widget.list.PullRefreshStickyListAdapter;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.message.util.MessageExtraHelper;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends PullRefreshStickyListAdapter<MessageListAdapter.ViewHolder, Msg> implements View.OnClickListener {

    /**
     * Chosen by the caller; 0 selects the unread empty-state text, and any other value selects the
     * read one.
     */
    private int type;
    public ActionListener actionListener;
    /**
     * Set by the owner after each load; hasMoreData returns it as is and ignores the list passed
     * in.
     */
    public boolean hasMore;

    public MessageListAdapter(int type) {
        this.type = type;
    }

    /** The hosting page's analytics path. */
    private UrlBuilder pageInfo;

    public void setPageInfo(UrlBuilder pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected boolean hasMoreData(List<Msg> data) {
        return hasMore;
    }

    @Override
    protected String getEmptyText() {
        if (type == 0) {
            return "没有未读的门诊通知哦";
        } else {
            return "没有已读的门诊通知哦";
        }
    }

    public static class ViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        View deleteButton;
        View contentView;

        TextView typeView;

        TextView timeText;

        TextView hospitalNameView;

        TextView contentText;

        public ViewHolder(View itemView) {
            super(itemView);

            deleteButton = itemView.findViewById(R.id.l6);

            contentView = itemView.findViewById(R.id.jr);

            typeView = itemView.findViewById(com.umeng.R.id.title);
            contentText = itemView.findViewById(R.id.l_);
            timeText = itemView.findViewById(com.umeng.R.id.time);
            hospitalNameView = itemView.findViewById(R.id.ak2);

        }

        @Override
        public View getSwipeableContainerView() {
            return contentView;
        }
    }

    @Override
    protected int getEmptyErrorCode() {
        return R.drawable.o5;
    }

    /**
     * The listener hears about every removal that goes through this adapter, including the one
     * made after a successful server delete.
     */
    @Override
    public void removeItem(int position) {
        super.removeItem(position);

        if (actionListener != null) {
            actionListener.onItemRemoved();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.op, parent);
        ViewHolder holder = new ViewHolder(view);
        // One adapter instance handles clicks for every row; the target row is read back from the
        // view's R.id.kl tag, which onBindViewHolder refreshes on each bind so recycled views
        // point at their current position.
        holder.deleteButton.setOnClickListener(MessageListAdapter.this);
        holder.contentView.setOnClickListener(MessageListAdapter.this);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows may slide left by at most 0.2 of their width and never right; an expanded row is
        // put back at that left offset and others at 0, so rebinding keeps an open row open.
        holder.setMaxLeftSwipeAmount(-0.2f);
        holder.setMaxRightSwipeAmount(0f);
        float stickyWidth = 0f;
        if (isExpanded(position)) {
            stickyWidth = -0.2f;
        }
        holder.setSwipeItemHorizontalSlideAmount(stickyWidth);
        holder.deleteButton.setTag(R.id.kl, position);
        holder.contentView.setTag(R.id.kl, position);

        Msg item = getItem(position);
        Msg.HospitalExtra hosExtra = MessageExtraHelper.getHospitalExtra(item);

        // Without a hospital extra the type title is cleared; the hospital name is only set when
        // the hospital cache has an entry for the extra's hospital id.
        if (hosExtra != null) {
            DBHospital hospital = HospitalCache.getInstance().getHospital(hosExtra.hospitalId);
            if (hospital != null) {
                holder.hospitalNameView.setText(hospital.getName());
            }
            holder.typeView.setText(hosExtra.messageTypeTitle);
        } else {
            holder.typeView.setText("");
        }
        holder.contentText.setText(item.contents.message);
        // The formatted time loses its last six characters when it is longer than six, and every
        // dash becomes a slash; a 19-character result keeps its first 13 characters.
        String time = DateUtils2.formatTimestamp(item.pushTime);
        if (time.length() > 6) {
            time = time.substring(0, time.length() - 6);
        }
        time = time.replace("-", "/");
        holder.timeText.setText(time);
    }


    @Override
    public int onGetSwipeReactionType(ViewHolder viewHolder, int position, int x, int y) {
        return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.l6) {
            toggleExpand(-1);
            // The message is picked at click time; its row is removed wherever it then is only after
            // the server confirms, and a failed call leaves the list unchanged.
            final int position = (int) v.getTag(R.id.kl);
            final Msg msg = getItem(position);
            if (msg != null) {
                List<Long> msgIds = new ArrayList<>(1);
                msgIds.add(msg.messageId);
                MessageApi.removeMessages((Activity) v.getContext(), msgIds, new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // indexOf returns -1 when the message has already left the list, and then
                        // nothing is removed and the listener is not called.
                        int index = items.indexOf(msg);
                        if (index >= 0) {
                            removeItem(index);
                        }
                    }
                }, true);
            }
        } else if (i == R.id.jr) {
            int position = (int) v.getTag(R.id.kl);
            if (actionListener != null) {
                actionListener.onMessageClick(getItem(position));
            }
        }

    }

    /**
     * Callbacks to the hosting page: one for a tapped message, and one after any row removal.
     */
    public interface ActionListener {
        void onMessageClick(Msg msg);

        void onItemRemoved();
    }
}
