/*
 * Shows a list of Reply items. Each row holds an avatar, a nickname with a VIP badge where it
 * applies, the reply text, a city and a short time. The adapter itself is the click listener for
 * the row, the reply button and the more button, and it picks the optional callback by the clicked
 * view's id. The more button opens a report sheet that is built once and then reused; the reply it
 * concerns travels in the dialog's tag. The background colour and showMoreButton are only applied
 * when a row is inflated, so setting them later affects only rows created afterwards.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.yeemiao.widget.dialog.ActionSheetHelper;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.module.base.widget.ReplyTextView;

public class ReplyListAdapter extends PtrLazyLoadAdapter<Reply> implements View.OnClickListener{

    /**
     * This is applied in getView only when a row is first inflated, so reused rows keep the colour
     * they were created with.
     */
    private int itemBackgroundColor = Color.WHITE;

    private OnItemClickListener itemClickListener;

    private OnReplyListener replyListener;

    private OnReportListener reportListener;

    private ActionSheetDialog reportActionSheet;

    /**
     * When this is false, getView neither changes the more button's visibility nor attaches a
     * click listener to it.
     */
    private boolean showMoreButton;

    public ReplyListAdapter(Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView);
    }


    public ReplyListAdapter(Activity context, PtrLazyListView ptrLazyListView, EmptyView emptyView) {
        super(context, ptrLazyListView, emptyView);
    }

    public void setItemBackgroundColor(int itemBackgroundColor){
        this.itemBackgroundColor=itemBackgroundColor;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener=listener;
    }

    public void setOnReplyListener(OnReplyListener replyListener){
        this.replyListener=replyListener;
    }

    public void setOnReportListener(OnReportListener reportListener){
        this.reportListener=reportListener;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // One-time setup for a new row. It sets listeners and the background, and turns off the
        // name and time inside ReplyTextView because this row shows them in its own views.
        if(convertView==null){
            convertView= View.inflate(context,R.layout.item_reply,null);
            holder=new ViewHolder(convertView);
            convertView.setBackgroundColor(itemBackgroundColor);
            convertView.setOnClickListener(this);
            holder.commentContent.setShowUserName(false);
            holder.commentContent.setShowTime(false);
            holder.replyButton.setOnClickListener(this);
            if(showMoreButton) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(this);
            }
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        Reply reply=getItem(position);

        // With no user, the avatar and name are left untouched.
        if(reply.user!=null){
            holder.head.showUrl(reply.user.avatar, R.drawable.icon_avatar_empty);
            if(reply.user.isVip){
                holder.name.setText(StringUtils.appendDrawableToText(reply.user.nickName,context.getResources().getDrawable(R.drawable.vip)));
            }else{
                holder.name.setText(reply.user.nickName);
            }
        }
        holder.commentContent.setData(reply);
        // The createTime value is read as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, which
        // drops the year and the seconds.
        holder.time.setText(TimeUtils.format(reply.createTime,"yyyy-MM-dd HH:mm:ss","MM-dd HH:mm"));
        // The reply is stored on both buttons on every bind, so the shared onClick acts on the
        // row's current item even after the row is reused.
        holder.replyButton.setTag(reply);
        holder.moreButton.setTag(reply);
        holder.address.setText(reply.cityText);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // All three click sources come through this one method. The row itself matches case
        // item_layout, and the buttons match their own ids.
        switch (v.getId()){
            case R.id.item_layout:
                if(itemClickListener!=null){
                    itemClickListener.onClick();
                }
                break;
            case R.id.comment_reply_button:
                if(replyListener!=null){
                    replyListener.onReply((Reply) v.getTag());
                }
                break;
            case R.id.comment_more_button:
                // The report sheet opens whether or not a report listener is set; only the report
                // button checks for one.
                showActionSheet((Reply) v.getTag());
                break;
        }
    }

    /**
     * 显示举报
     */
    private void showActionSheet(final Reply reply) {
        // The dialog and its button listeners are built on the first call only; later calls just
        // update the tag and show it.
        if (reportActionSheet == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_jlq_report, null);
            reportActionSheet = ActionSheetHelper.createActionDialog(context, view);
            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportActionSheet.dismiss();
                }
            });
            view.findViewById(R.id.report_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is read when the button is tapped, so it reports the reply from the
                    // latest showActionSheet call.
                    if (reportListener != null && reportActionSheet.getTag() != null) {
                        reportListener.onReport((Reply) reportActionSheet.getTag());
                    }
                    reportActionSheet.dismiss();
                }
            });
        }
        // The tag is set before show on every call, which is how the shared dialog knows which
        // reply is meant.
        reportActionSheet.setTag(reply);
        reportActionSheet.show();
    }


    public interface OnItemClickListener{
        void onClick();
    }

    public interface OnReplyListener{
        void onReply(Reply reply);
    }

    public interface OnReportListener{
        void onReport(Reply reply);
    }

    public static class ViewHolder {


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.comment_icon)
        RemoteImageView head;
        @BindView(R.id.comment_user_name)
        TextView name;
        @BindView(R.id.comment_content)
        ReplyTextView commentContent;
        @BindView(R.id.comment_address)
        TextView address;
        @BindView(R.id.comment_time)
        TextView time;
        @BindView(R.id.comment_reply_button)
        View replyButton;
        @BindView(R.id.comment_more_button)
        View moreButton;
    }
}
