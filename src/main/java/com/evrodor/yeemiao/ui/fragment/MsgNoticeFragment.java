/*
 * Base fragment for a message-notice list: it binds the shared layout, creates the subclass's
 * adapter, starts the subclass's loadData and shows an unread bar with a mark-all-read action.
 * Subclasses supply the list loading, the message type ids sent to the server and the adapter. On
 * every resume the server's unread count for those types sets or hides the bar. Tapping read_mark
 * tells the server to mark those types read, then flags every loaded row read and hides the bar.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.LongResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.vo.HistoryMsg;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

public abstract class MsgNoticeFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView listView;
    @BindView(R.id.un_read)
    TextView unRead;
    @BindView(R.id.read_mark)
    TextView readMark;

    @BindView(R.id.un_read_message_layout)
    View unReadMessageLayout;


    /**
     * Created in onInflateView before loadData runs; subclasses use it from their load callbacks.
     */
    protected MsgNoticeAdapter adapter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_msg_notice;
    }

    @Override
    public void onInflateView(View contentView) {
        // Binding must come first because the next lines use the bound views. The bar starts
        // hidden until a count arrives.
        ButterKnife.bind(this, contentView);
        unReadMessageLayout.setVisibility(View.GONE);
        adapter = getAdpter();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkUnReadMsg();

    }

    private void checkUnReadMsg() {
        API.unReadMessageCount(getActivity(), getMsgTypes(), new ResponseListener<LongResponse>() {
            @Override
            public void onSuccess(LongResponse longResponse) {
                Long count = longResponse.getData();
                // Counts above 99 are capped in the label: 150 shows "99+" and 7 shows "7", while
                // null or zero hides the bar. A failed request leaves the bar unchanged.
                if (null != count && count > 99) {
                    showUnReadMessageBar("99+");
                } else if (null != count && count > 0) {
                    showUnReadMessageBar(String.valueOf(count));
                } else {
                    unReadMessageLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(HError error) {

            }
        });
    }

    protected abstract void loadData();

    protected abstract int[] getMsgTypes();

    protected abstract MsgNoticeAdapter getAdpter();


    public void showUnReadMessageBar(String count) {
        unReadMessageLayout.setVisibility(View.VISIBLE);
        // count is inserted as text, so callers pass either a number or the capped "99+" string.
        unRead.setText(String.format("未读消息(%s)", count));
        readMark.setOnClickListener(this);
    }


    @Override
    @OnClick(R.id.read_mark)
    public void onClick(View v) {
        markMessageRead();
    }

    protected void markMessageRead() {
        API.markMessageTypsRead((Activity) getContext(), getMsgTypes(), new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse object) {
                // Every row already loaded is marked read locally to match the server, then the
                // list is redrawn so the red tags disappear.
                for (int i = 0; i < adapter.getDataSource().size(); i++) {
                    ((HistoryMsg) adapter.getDataSource().get(i)).read = true;
                }
                unReadMessageLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static class MsgNoticeAdapter<T extends HistoryMsg> extends PtrLazyLoadAdapter<T> {
        public MsgNoticeAdapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.message_is_empty;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated and given a holder only once. Recycled views reuse the holder
            // kept in their tag, and bindValues refills it for the new position.
            if (convertView == null) {
                convertView = inflate(R.layout.item_notice_msg);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            bindValues(holder, position);
            return convertView;
        }

        /**
         * Does nothing here; each subclass fills the holder from its own item type.
         */
        protected void bindValues(ViewHolder holder, int position) {

        }

    }


    public static class ViewHolder {
        @BindView(R.id.icon)
        RemoteImageView icon;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.red_tag)
        TextView redTag;

        /**
         * Kept so subclasses can set tags and click listeners on the whole row.
         */
        protected View itemView;

        ViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }
    }

}
