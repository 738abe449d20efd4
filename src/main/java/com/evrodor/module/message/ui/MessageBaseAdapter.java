/*
 * Adapts the shared pull-to-refresh list to message rows: every row gets the reply-row layout, and
 * each bind is handed on to the subclass as a MessageViewHolder. It also offers removal by
 * message, a full refresh and the tab's page path.
 */
package com.evrodor.module.message.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

/**
 * Paged list of one personal message tab. Subclasses bind the rows of their message types; this
 * class makes the rows and keeps the read styling and list operations the tabs share.
 */
public abstract class MessageBaseAdapter extends SimplePullListAdapter<RecyclerView.ViewHolder, Msg> {

    public void setListener(PagerListener listener) {
        setPagerListener(listener);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every row gets the same reply layout.
        return new MessageViewHolder(inflate(R.layout.message_reply_item, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows must be MessageViewHolders, as createMessageViewHolder makes; any other holder
        // fails this cast.
        onBindViewHolder((MessageViewHolder) holder, position);
    }

    public abstract void onBindViewHolder(MessageViewHolder holder, int position);

    /**
     * Unread rows show the name in the strong text colour, read rows in the plain one.
     */
    protected void applyReadStyle(MessageViewHolder holder, boolean unread) {
        holder.nameView.setTextColor(holder.nameView.getResources().getColor(unread ? R.color.e4 : R.color.e5));
    }

    public void removeItem(Msg message) {
        // indexOf matches by equals: a message not in the list is ignored, and with duplicates
        // only the first is removed.
        int position = items.indexOf(message);
        if (position >= 0) {
            removeItem(position);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * The page path of the tab showing this list, which pages opened from a row are filed under.
     */
    public UrlBuilder getSourcePage() {
        return getUrlBuilder();
    }

    @Override
    protected String getEmptyText() {
        return "暂无消息";
    }
}
