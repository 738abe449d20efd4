/*
 * Fills each row of a pull-to-refresh, lazily loaded list with one QuesContentData: avatar, name,
 * text, post time, reply and like counts, up to three pictures, and one reply. getView reuses a
 * row's ViewHolder through the view tag and rewrites its widgets from the item at that position.
 * The load and error callbacks first pass through to the superclass, then switch the list's empty
 * view between loading, hidden and network-error states. Row clicks go to the listener given to
 * setOnItemClickListener, and a picture click opens a preview of all the item's pictures at that
 * one.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.AskReplyTextView;
import com.evrodor.yeemiao.widget.ContentTextView;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailedAdapter extends PtrLazyLoadAdapter<QuesContentData> {

    /**
     * Stays null until setOnItemClickListener is called; row clicks do nothing while it is null.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public DoctorDetailedAdapter(Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView, null);
        // The refresh button is wired only when the list already has an empty view at
        // construction; pressing it reruns the lazy load.
        if (ptrLazyListView.getEmptyView() != null) {
            ptrLazyListView.getEmptyView().setOnRefreshClick(new View.OnClickListener() {
                public void onClick(View v) {
                    doLazyLoad();
                }
            });
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_doctor_detailed, null);
            holder = new ViewHolder(convertView);
            // Done once per inflated row so the picture loop can index the three slots; recycled
            // rows keep this tag.
            holder.mImageContainer.setTag(new ImageView[]{holder.mIma1, holder.mIma2, holder.mIma3});
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QuesContentData quesContentData = getItem(position);
        // Replaced on every bind because a recycled row now stands for a new position; the
        // listener gets a null parent and id 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, 0);
                }
            }
        });
        final String name = quesContentData.getUserName();
        QuesContentData.User user = quesContentData.getUserVO();

        holder.mIcon.showUrl(quesContentData.getHeadUrl(), R.drawable.icon_avatar_empty);


        // The item's own user name wins, then the user object's name. For example, an empty item
        // name with a user named A shows A. Clearing to empty text matters because a recycled row
        // still holds the previous item's name.
        if (!StringUtils.isEmpty(name)) {
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(name);
        } else if (user != null) {
            String nickname = user.getUserName();
            if (!StringUtils.isEmpty(nickname)) {
                holder.mName.setVisibility(View.VISIBLE);
                holder.mName.setText(nickname);
            } else {
                holder.mName.setText("");
            }
        } else {
            // With no name and no user object, the avatar is also forced back to the placeholder.
            holder.mIcon.setImageResource(R.drawable.icon_avatar_empty);
            holder.mName.setText("");
        }
        final String content = quesContentData.getContent();
        holder.mContent.setData(content);

        // A null count shows 0. The more-replies link appears only above one reply: a count of 2
        // shows it, while 1 or 0 hides it.
        Integer countReply = quesContentData.getCountReply();
        if (countReply != null) {
            holder.mComment.setText(countReply.toString());
            if (countReply > 1) {
                holder.mMoreReply.setVisibility(View.VISIBLE);
            } else {
                holder.mMoreReply.setVisibility(View.GONE);
            }
        } else {
            holder.mMoreReply.setVisibility(View.GONE);
            holder.mComment.setText("0");
        }

        // A null like count is shown as 0.
        Integer approvalNum = quesContentData.getApprovalNum();
        if (approvalNum != null) {
            holder.mPraise.setText(approvalNum.toString());
        } else {
            holder.mPraise.setText("0");
        }


        // Parsed with the full date-time pattern and shown as month-day hour:minute; an empty post
        // time leaves mDate unchanged.
        String postTime = quesContentData.getPostDateTime();
        if (!StringUtils.isEmpty(postTime)) {
            String time = TimeUtils.format(postTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
            holder.mDate.setText(time);
        }
        // A null or empty picture list hides the whole container.
        if (quesContentData.getPicUrl() != null && quesContentData.getPicUrl().size() > 0) {
            holder.mImageContainer.setVisibility(View.VISIBLE);
            ImageView[] imageViews = (ImageView[]) holder.mImageContainer.getTag();
            int num = imageViews.length;

            // Caps the shown pictures at the slot count. Five URLs fill all three slots; two fill
            // slots 0 and 1 and hide slot 2. Each shown slot gets the full list for its preview.
            int len = Math.min(quesContentData.getPicUrl().size(), imageViews.length);
            for (int i = 0; i < num; i++) {
                ImageView imageView = imageViews[i];
                if (i < len) {
                    displayImg(imageView, quesContentData.getPicUrl().get(i), i, quesContentData.getPicUrl());
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.mImageContainer.setVisibility(View.GONE);

        }

        // Without a reply object the reply view is hidden; otherwise its fields are packed into a
        // Reply for AskReplyTextView.
        if (quesContentData.getQuestionReplyVO() != null) {
            holder.mReplyContent.setVisibility(View.VISIBLE);

            String replyContent = quesContentData.getQuestionReplyVO().getReplyContent();
            QuesContentData.User replyUser = quesContentData.getQuestionReplyVO().getUserVO();
            String replyUserName = quesContentData.getQuestionReplyVO().getUserName();
            String nickName = "";
            // Doctor replies, flagged "1", take their name only from the user object. Other
            // replies prefer the reply's own user name and fall back to the user object. The
            // nickname stays empty if neither yields one.
            if ("1".equals(quesContentData.getQuestionReplyVO().getIsDoctor())) {
                if (replyUser != null) {
                    nickName = replyUser.getUserName();
                }
            } else {
                if (!StringUtils.isEmpty(replyUserName)) {
                    nickName = replyUserName;
                } else if (replyUser != null)
                    nickName = replyUser.getUserName();
            }
            String userReplyName = quesContentData.getQuestionReplyVO().getReplyUserName();
            Reply.User u = new Reply.User();
            Reply.User replyUser1 = new Reply.User();
            Reply r = new Reply();
            u.nickName = nickName;
            // Marks the replier as VIP when the reply comes from a doctor or an official account.
            u.isVip = ("1".equals(quesContentData.getQuestionReplyVO().getIsDoctor()) || "1".equals(quesContentData.getQuestionReplyVO().getIsOfficial()));
            r.user = u;
            // feedUser, the user being replied to, is set only when that name is non-empty.
            if (!StringUtils.isEmpty(userReplyName)) {
                replyUser1.nickName = userReplyName;
                r.feedUser = replyUser1;
            }
            r.content = replyContent;
            r.createTime = quesContentData.getQuestionReplyVO().getReplyDateTime();
            holder.mReplyContent.setData(r);
        } else {
            holder.mReplyContent.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * After the base load starts, the loading state is shown only when the adapter holds no items,
     * so loading more into a filled list leaves the empty view alone.
     */
    @Override
    public void doLazyLoad() {
        super.doLazyLoad();

        if (getCount() == 0) {
            mPtrLazyListView.getEmptyView().setLoadingStatus();
        }

    }

    /**
     * Hides the empty view after every refresh fill, without checking whether the new data is
     * empty.
     */
    @Override
    public void fillPullData(List<QuesContentData> data) {
        super.fillPullData(data);
        mPtrLazyListView.getEmptyView().hide();

    }

    /**
     * Hides the empty view after every lazy fill as well.
     */
    @Override
    public void fillLazyData(List<QuesContentData> data) {
        super.fillLazyData(data);

        mPtrLazyListView.getEmptyView().hide();

    }

    /**
     * Switches the empty view to its network-error state, from which the refresh button can retry.
     */
    @Override
    public void onLazyDataError() {
        super.onLazyDataError();
        mPtrLazyListView.getEmptyView().setNetErrorStatus();

    }

    /**
     * A failed pull shows the same network-error state as a failed lazy load.
     */
    @Override
    public void onPullDataError() {
        super.onLazyDataError();
        mPtrLazyListView.getEmptyView().setNetErrorStatus();

    }

    /**
     * The slot is made visible first because a recycled row may have hidden it. The click handler
     * gives the preview a new ArrayList copy of the picture list and the tapped index.
     */
    private void displayImg(ImageView image, String url, final int index, final List<String> imgs) {
        image.setVisibility(View.VISIBLE);
        ImageUtils.into(context, image, url);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreviewActivity.launch(context, new ArrayList<String>(imgs), index);
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Its fields are filled by the generated binder through ButterKnife.bind, so they must stay
     * non-private.
     */
    public static class ViewHolder {
        @BindView(R.id.rem_item_doctor_icon)
        RemoteImageView mIcon;//头像

        @BindView(R.id.tv_item_doctor_name)
        TextView mName;//名字

        @BindView(R.id.tv_item_doctor_content)
        ContentTextView mContent;//内容

        @BindView(R.id.tv_item_doctor_date)
        TextView mDate;//时间

        @BindView(R.id.tv_item_doctor_comment)
        TextView mComment;//回答数

        @BindView(R.id.tv_item_doctor_praise)
        TextView mPraise;//点赞

        @BindView(R.id.tv_item_doctor_replyContent)
        AskReplyTextView mReplyContent;//回复内容

        @BindView(R.id.tv_item_doctor_moreReply)
        TextView mMoreReply;//查看更多回复

        @BindView(R.id.ll_item_doctor_container)
        LinearLayout mImageContainer;//图片容器

        @BindView(R.id.iv_item_doctor_img1)
        ImageView mIma1;//图片

        @BindView(R.id.iv_item_doctor_img2)
        ImageView mIma2;//图片

        @BindView(R.id.iv_item_doctor_img3)
        ImageView mIma3;//图片

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
