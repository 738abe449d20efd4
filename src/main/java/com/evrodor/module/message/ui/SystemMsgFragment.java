/*
 * Shows the user's system messages in a pull-to-refresh, paged list and handles taps on them. The
 * fragment is the adapter's pager listener: each page request becomes a fetchMessages call keyed
 * by the id of the last loaded message, and the reply or error goes back to the adapter with the
 * same LoadType. A tap on a row logs an analytics event and opens the message's link or article.
 * For an unread message it also asks the server to mark it read, and MarkMessageReadListener then
 * flips the local flag and redraws the list.
 */
package com.evrodor.module.message.ui;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.navigation.ArticleLauncher;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.util.UrlLauncher;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统消息列表
 */
public class SystemMsgFragment extends BaseFragment implements PagerListener {

    PtrLazyListView listView;
    SystemMsgAdapter adapter;

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        listView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list);
        // The adapter is built against the list view and then given this fragment as its pager
        // listener, so page loads come back through onPagerLoad.
        adapter = new SystemMsgAdapter(getActivity(), listView);
        adapter.setPagerListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onPagerLoad(final LoadType page, int nextPage, int pageSize) {
        // Paging is by cursor, not by page number. lastId stays null for the first page or an
        // empty list, so the newest messages are asked for. For later pages it is the id of the
        // last item held: with 20 items loaded and nextPage 2, the messageId of item index 19 is
        // sent.
        Long lastId = null;
        if (adapter.getItemCount() > 0 && nextPage > 1) {
            Msg lastMsg = (Msg) adapter.getItems().get(adapter.getItems().size() - 1);
            if (lastMsg != null) {
                lastId = lastMsg.messageId;
            }
        }
        ApiClient.fetchMessages(getActivity(), lastId, pageSize, new TypedApiCallback<List<Msg>>() {
            @Override
            public void onSuccess(ApiResponse<List<Msg>> response) {
                // The reply is copied into a new ArrayList before it is handed to the adapter with
                // the LoadType the request was made for.
                ArrayList<Msg> data = new ArrayList<Msg>(response.getData());
                adapter.loadData(page, data);
            }

            @Override
            public void onError(ApiException error) {
                // Errors go back to the adapter with the same LoadType and the exception's detail
                // text.
                adapter.onLoadError(page, error.getDetail());
            }

        });
    }

    @Override
    protected void onRefreshList() {
        super.onRefreshList();
        // Pull-to-refresh restarts the adapter's paging, which reloads from the first page through
        // onPagerLoad.
        adapter.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * One adapter instance is the click listener for every row, and the tapped Msg is read from
     * the row's tag.
     */
    private static class SystemMsgAdapter extends SimplePullListAdapter implements View.OnClickListener {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessage((SystemMsgFragment.SystemMsgViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMessageHolder(parent, viewType);
        }

        private SystemMsgAdapter(Activity context, PtrLazyListView listView) {
            super(context, listView);
        }

        public SystemMsgViewHolder createMessageHolder(ViewGroup parent, int viewType) {
            View contentView = inflate(R.layout.item_system_msg, parent);
            SystemMsgFragment.SystemMsgViewHolder holder = new SystemMsgFragment.SystemMsgViewHolder(contentView);
            holder.itemView.setOnClickListener(this);
            // itemView is this same contentView, so bindMessage later replaces this holder tag
            // with the Msg, and the Msg is what onClick reads.
            contentView.setTag(holder);
            return holder;
        }

        public void bindMessage(final SystemMsgFragment.SystemMsgViewHolder holder, int position) {
            Msg item = (Msg) getItem(position);
            // The item tag is set on every bind because rows are recycled; otherwise a tap would
            // act on the message this view showed before.
            holder.itemView.setTag(item);
            holder.contentText.setText(item.contents.message);
            holder.timeText.setText(DateUtils2.convertDateFormat(item.pushTime, "yyyy-MM-dd", "yyyy-MM-dd"));
            // Unread messages show the red tag and the main text color; read ones hide the tag and
            // use the description color.
            holder.redTag.setVisibility(item.read ? View.GONE : View.VISIBLE);
            if ((!item.read)) {
                holder.contentText.setTextColor(context.getResources().getColor(R.color.theme_text_color));
            } else {
                holder.contentText.setTextColor(context.getResources().getColor(R.color.theme_text_descr_color));
            }
        }


        @Override
        public void onClick(View v) {
            Msg msg = (Msg) v.getTag();
            // Every tap is logged with the message id before any branch runs.
            AnalysisManager.onEventWithId("mine_information_system_c", msg.messageId);

            // messageType 0 carries a UrlForwardExtra; any other type is read as a SystemExtra.
            if (msg.messageType == 0) {
                Msg.UrlForwardExtra extra = msg.getExtra(Msg.UrlForwardExtra.class);
                // Without an extra there is nothing to open, so only the read mark is sent. The
                // early return stops the mark-read call at the end from being made a second time.
                if (extra == null) {
                    if ((!msg.read)) {
                        ApiClient.markMessageRead(null, msg.messageId, new MarkMessageReadListener(this, msg));
                    }
                    return;
                }

                // naviType 2 goes through navigateTo; any other value opens naviURL with the title
                // shown here.
                if (extra.naviType == 2) {
                    UrlLauncher.navigateTo(context, extra.naviURL);
                } else {
                    UrlLauncher.openUrl(context, extra.naviURL, null, "系统消息", true);
                }
            } else {

                Msg.SystemExtra extra = msg.getExtra(Msg.SystemExtra.class);
                if (extra == null) {
                    // no extra data, nothing to open
                } else if (extra.artId != null && extra.artId > 0) {
                    ArticleLauncher.openArticle(context, extra.artId, "系统消息", "系统消息");
                } else {
                    UrlLauncher.openUrl(context, extra.artUrl, null, "系统消息", false);
                }
            }

            // Only unread messages are marked. The local read flag changes only when the server
            // answers, in MarkMessageReadListener.
            if ((!msg.read)) {
                ApiClient.markMessageRead(null, msg.messageId, new MarkMessageReadListener(this, msg));
            }
        }


        @Override
        protected String getEmptyText() {
            return "暂无消息";
        }

        @Override
        protected int getEmptyIcon() {
            return R.drawable.prompt_no_msg;
        }
    }
    /**
     * Holds the three views of one item_system_msg row, looked up once per created view.
     */
    public static class SystemMsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView timeText;
        TextView redTag;


        public SystemMsgViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.msg_content);
            timeText = (TextView) itemView.findViewById(R.id.time);
            redTag = (TextView) itemView.findViewById(R.id.red_tag);

        }
    }
    /**
     * Callback for one mark-read request; it holds the message and adapter only until the reply
     * arrives.
     */
    private static class MarkMessageReadListener extends TypedApiCallback<Void> {

        private Msg message;
        private SimplePullListAdapter adapter;

        MarkMessageReadListener(SimplePullListAdapter adapter, Msg message) {
            this.message = message;
            this.adapter = adapter;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            // The flag is set on the same Msg object the adapter holds, so the full redraw shows
            // that row in the read style.
            message.read = true;
            adapter.notifyDataSetChanged();
            // Asks MessageManager for the system message count again now that a message has become
            // read.
            MessageManager.getInstance().getSystemCount();
            // Both references are released once used, so the finished callback no longer keeps the
            // adapter or message.
            message = null;
            adapter = null;
        }

        /**
         * Failures are ignored: the message stays unread locally, so a later tap sends the request
         * again.
         */
        @Override
        public void onError(ApiException error) {

        }
    }
}
