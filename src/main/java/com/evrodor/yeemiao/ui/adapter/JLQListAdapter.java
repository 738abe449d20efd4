/*
 * Shows a paged, lazily loaded list of circle posts and reacts to taps on them. The constructor
 * routes every page request to JLQManager, and the loaded pages come back through fillData
 * together with a flag saying whether more pages exist. getView fills a recycled row from a
 * JLQContentData: author, time, text, up to three images, up to three inline replies and the
 * praise and comment counts. Tapping the praise count toggles praise, tapping the comment count
 * opens a reply dialog, and tapping the row or the extra-replies line opens the post detail
 * screen. Post data travels to the click handlers as view tags.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.manager.JLQManager;
import com.evrodor.module.circle.ui.JLQDetailedInfoActivity;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.JLQContentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.CircleReplyDialog;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.CircleReplyTextView;
import com.evrodor.yeemiao.widget.ContentTextView;

import java.util.List;

/**
 * 记录圈列表Adapter
 */
public class JLQListAdapter extends PtrLazyLoadAdapter<JLQContentData> implements View.OnClickListener {

    /**
     * Set by each fillData call and read by the paging logic. It starts as true so that paging is
     * allowed before the first page has arrived.
     */
    private boolean hasMorePage = true;

    public JLQListAdapter(final Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView);
        // Every page request from the list, identified by tag, page and page size, goes to
        // JLQManager. The adapter itself is passed along as the receiver of the result.
        setOnPtrLazyLoadPagerListener(new OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(int tag, int page, int pageSize) {
                JLQManager.getInstance().load(context, tag, page, pageSize, JLQListAdapter.this);
            }
        });
    }

    /**
     * The flag must be stored before super.fillData runs, because the base class may call
     * hasMorePage(pageData) while it merges the page.
     */
    public void fillData(int position, List<JLQContentData> pageData, boolean hasMorePage) {
        this.hasMorePage = hasMorePage;
        super.fillData(position, pageData);
    }

    /**
     * Ignores the page contents and returns the flag from the last fillData call.
     */
    @Override
    protected boolean hasMorePage(List<JLQContentData> pageData) {
        return hasMorePage;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_jlq, null);
            holder = new ViewHolder(view);
            // Content is limited to two lines, ending with an ellipsis. This is set once, when the
            // row is inflated.
            holder.content.setMaxLines(2);
            holder.content.setEllipsize(TextUtils.TruncateAt.END);

            // The three image views are stored as an array tag on the container, so getView can
            // loop over them by index.
            holder.imgCnt.setTag(new ImageView[]{
                    holder.img1, holder.img2, holder.img3
            });
            view.setTag(holder);
            // The row click listener is attached only once per inflated view. The post it opens is
            // read from the R.id.item tag, which is refreshed on every bind.
            view.setOnClickListener(onDetail);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final JLQContentData contentData = getItem(position);

        // This tag is updated on each bind so a recycled row opens the post it currently shows,
        // not the one it showed before.
        view.setTag(R.id.item, contentData);

        // The praise and comment views carry the post itself, which onClick casts back from
        // getTag().
        holder.comment.setTag(contentData);
        holder.praise.setTag(contentData);

        holder.comment.setOnClickListener(this);
        holder.praise.setOnClickListener(this);

        Reply.User user = contentData.user;
        if (user != null) {
            // The empty-avatar drawable is passed in for showUrl to use.
            holder.icon.showUrl(user.avatar, R.drawable.icon_avatar_empty);
            if (!StringUtils.isEmpty(user.nickName)) {
                // VIP authors get the VIP drawable appended after their nickname. Other authors
                // get the plain nickname.
                if (user.isVip) {
                    holder.name.setText(
                            StringUtils.appendDrawableToText(
                                    user.nickName,
                                    context.getResources().getDrawable(R.drawable.vip)
                            )
                    );
                } else {
                    holder.name.setText(user.nickName);
                }
            } else {
                holder.name.setText("匿名");
            }

        } else {
            // With no user at all, the row shows the anonymous label and the empty avatar is set
            // directly, so a recycled row keeps no previous author.
            holder.name.setText("匿名");
            holder.icon.setImageResource(R.drawable.icon_avatar_empty);
        }
        holder.addr.setText(contentData.cityText);
        // Converts the server time from yyyy-MM-dd HH:mm:ss to month-day hour:minute, for example
        // 2020-03-05 14:07:00 becomes 03-05 14:07.
        holder.date.setText(TimeUtils.format(contentData.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

        holder.hotMark.setVisibility(contentData.isHot ? View.VISIBLE : View.GONE);

        holder.content.setData(contentData.content);

        // A null comment list counts as zero. Only the first three comments are shown, one per
        // reply line, and lines past the count are hidden.
        int cmmLen = contentData.comments == null ? 0 : contentData.comments.size();
        if (cmmLen > 0) {
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        if (cmmLen > 0) {
            holder.reply1.setVisibility(View.VISIBLE);
            holder.reply1.setData(contentData.comments.get(0));
        } else {
            holder.reply1.setVisibility(View.GONE);
        }

        if (cmmLen > 1) {
            holder.reply2.setVisibility(View.VISIBLE);
            holder.reply2.setData(contentData.comments.get(1));
        } else {
            holder.reply2.setVisibility(View.GONE);
        }

        if (cmmLen > 2) {
            holder.reply3.setVisibility(View.VISIBLE);
            holder.reply3.setData(contentData.comments.get(2));
        } else {
            holder.reply3.setVisibility(View.GONE);
        }

        Drawable leftDraw;
        if (!contentData.isPraise) {
            leftDraw = ImageUtils.convertDrawable(context, R.drawable.icon_community_like_gray);

        } else {
            leftDraw = ImageUtils.convertDrawable(context, R.drawable.icon_community_like_blue);
        }
        holder.praise.setCompoundDrawables(leftDraw, null, null, null);
        // Missing stats show as 0 for both the praise count and the comment count.
        int praiseQty = contentData.stats == null ? 0 : contentData.stats.praiseQty;
        holder.praise.setText(String.valueOf(praiseQty));

        int commentQty = contentData.stats == null ? 0 : contentData.stats.commentQty;
        holder.comment.setText(String.valueOf(commentQty));

        // Example: commentQty 10 and three inline replies, so max is 10 and the line shows
        // reply_s_num filled with 7, the comments not shown inline.
        if (Math.max(commentQty, cmmLen) > 3) {
            holder.replyNum.setTag(R.id.item, contentData);
            holder.replyNum.setVisibility(View.VISIBLE);
            holder.replyNum.setText(context.getString(R.string.reply_s_num, commentQty - 3));
            holder.replyNum.setOnClickListener(onDetail);
        } else {
            holder.replyNum.setVisibility(View.GONE);
        }

        if (contentData.imgs != null && contentData.imgs.length > 0) {
            holder.imgCnt.setVisibility(View.VISIBLE);

            ImageView[] vs = (ImageView[]) holder.imgCnt.getTag();
            int max_vLen = vs.length;
            // Example: five images show the first three. Two images show img1 and img2 and hide
            // img3.
            int picCnt = Math.min(contentData.imgs.length, vs.length);
            for (int x = 0; x < max_vLen; x++) {
                ImageView iv = vs[x];
                if (x < picCnt) {
                    displayImg(iv, contentData.imgs[x], x, contentData.imgs);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        } else {
            holder.imgCnt.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows the image and loads the url into it. A tap opens the full preview of all the post's
     * images, starting at this index.
     */
    private void displayImg(ImageView iv, String url, final int index, final String[] imgs) {
        iv.setVisibility(View.VISIBLE);
        ImageUtils.into(context, iv, url);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreviewActivity.launch(context, imgs, index);
            }
        });
    }


    /**
     * Praise toggles on the post's current isPraise state, unpraising when it is already praised.
     * A comment tap opens the reply dialog for the post id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.praise_count) {
            JLQContentData d = (JLQContentData) v.getTag();
            if (!d.isPraise) {
                JLQManager.getInstance().praise(context, d);
            } else {
                JLQManager.getInstance().unpraise(context, d);
            }
        } else if (v.getId() == R.id.comment_count) {
            JLQContentData d = (JLQContentData) v.getTag();
            CircleReplyDialog.showReplyContent(
                    context,
                    d.id
            );
        }
    }

    /**
     * Shared by whole rows and the extra-replies line. Both carry the post under R.id.item, and
     * views without that tag do nothing.
     */
    private View.OnClickListener onDetail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JLQContentData contentData = (JLQContentData) view.getTag(R.id.item);
            if (contentData != null) {
                // 进入帖子详情
                JLQDetailedInfoActivity.launch(
                        context,
                        contentData.id
                );
            }
        }
    };

    /**
     * The ButterKnife annotations map each field to a layout id. The constructor fills them all
     * through the binder for this class.
     */
    public static class ViewHolder {
        @BindView(R.id.publisher_icon)
        RemoteImageView icon;
        @BindView(R.id.publisher_name)
        TextView name;
        @BindView(R.id.publish_content)
        ContentTextView content;
        @BindView(R.id.image_container)
        LinearLayout imgCnt;
        @BindView(R.id.img1)
        ImageView img1;
        @BindView(R.id.img2)
        ImageView img2;
        @BindView(R.id.img3)
        ImageView img3;
        @BindView(R.id.publish_time)
        TextView date;
        @BindView(R.id.praise_count)
        TextView praise;
        @BindView(R.id.comment_count)
        TextView comment;
        @BindView(R.id.publish_address)
        TextView addr;
        @BindView(R.id.hot_mark)
        TextView hotMark;

        @BindView(R.id.reply_container)
        LinearLayout replyLayout;
        @BindView(R.id.tv_reply1)
        CircleReplyTextView reply1;
        @BindView(R.id.tv_reply2)
        CircleReplyTextView reply2;
        @BindView(R.id.tv_reply3)
        CircleReplyTextView reply3;

        @BindView(R.id.tv_reply_num)
        TextView replyNum;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
