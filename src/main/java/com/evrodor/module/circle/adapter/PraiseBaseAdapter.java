/*
 * Adapts a paged list of forum subjects (JLQData) into feed rows in a RecyclerView. It binds the
 * author, counts, fold state, follow badge and praise button for each row. As pages arrive,
 * handlePageResult drops ids already in loadedIds and records the rest. loadedIds is cleared when
 * page 1 arrives. onClick routes taps by view id to praising, detail screens, profiles and
 * following, and onEvent and onUserFollowChanged patch rows in place from status and follow
 * messages.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.FeedViewHolder;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PraiseBaseAdapter
        extends SimplePullListAdapter<RecyclerView.ViewHolder, JLQData>
        implements View.OnClickListener {

    /**
     * Optional callbacks; when one is null its event simply goes unreported.
     */
    private PraiseListener praiseListener;
    private MoreClickListener moreClickListener;
    private PostClickListener postClickListener;

    /**
     * 点赞
     */
    public static final String PAYLOAD_PRAISE = "pay_loads_praise";

    /**
     * 发表观点
     */
    public static final String PAYLOAD_VIEW_POINT = "pay_loads_view_point";

    /**
     * 关注用户
     */
    public static final String PAYLOAD_FOLLOW = "pay_loads_view_follow";

    /**
     * When null, no follow badge is shown; otherwise it is compared with each author's id to hide
     * the badge on the user's own posts.
     */
    private Long currentUserId;

    /**
     * These tags are attached to clickable spans in the summary; the span listener compares them
     * to choose collapse or expand.
     */
    public static final String FOLD_ACTION_COLLAPSE = "off";
    public static final String FOLD_ACTION_EXPAND = "no";

    protected Activity activity;

    /**
     * Computed for each page in handlePageResult and returned by hasMoreData.
     */
    private boolean hasMore = false;


    /**
     * Ids of subjects shown since the last page-1 load; contains() scans the whole list.
     */
    private LinkedList<Long> loadedIds = new LinkedList<Long>();

    public void setPraiseListener(PraiseListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setPostClickListener(PostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    public interface PraiseListener {
        void onPraiseToggled(JLQData data);
    }

    public interface MoreClickListener {
        void onMoreClick(JLQData data);
    }

    public interface PostClickListener {
        void onPostClick(JLQData data);
    }


    public PraiseBaseAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Redraws every row, because follow badge visibility depends on this id.
     */
    public void setCurrentUserId(Long currentUserId) {
        this.currentUserId = currentUserId;
        notifyDataSetChanged();
    }

    @Override
    protected boolean hasMoreData(List<JLQData> result) {
        return hasMore;
    }

    @Override
    public void handlePageResult(List<JLQData> result) {
        // Page 1 is a fresh load, so earlier ids are forgotten and refreshed items are not
        // dropped.
        if (this.page == 1) {
            clearLoadedIds();
        }
        // Measured before duplicates are removed, so dropped items do not end paging early. For
        // example, with pageSize 20, a page of 20 that holds 3 duplicates passes on 17 items and
        // still reports more.
        hasMore = result != null && result.size() >= this.pageSize;
        if (result != null) {
            // drop items already shown on earlier pages
            Iterator<JLQData> iterator = result.iterator();
            while (iterator.hasNext()) {
                JLQData data = iterator.next();
                if (isLoaded(data)) {
                    iterator.remove();
                } else {
                    loadedIds.add(data.id);
                }
            }
        }
        super.handlePageResult(result);
    }

    public void clearLoadedIds() {
        loadedIds.clear();
    }

    /**
     * Records subjects shown by a host list that does its own paging, so later pages drop them
     * as duplicates.
     */
    public void appendSubjects(List<JLQData> subjects) {
        for (JLQData data : subjects) {
            loadedIds.add(data.id);
        }
    }

    public boolean isLoaded(JLQData jlqData) {
        return loadedIds.contains(jlqData.id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedHolder(parent);
    }

    /**
     * Every row and its photo, comment, praise and follow views share this adapter as click
     * listener; onClick tells them apart by view id.
     */
    protected FeedViewHolder createFeedHolder(ViewGroup parent) {
        View view = this.inflate(R.layout.nj, parent);
        view.setOnClickListener(this);
        FeedViewHolder holder = new FeedViewHolder(view);
        holder.contentView.setMaxLines(1);
        holder.contentView.setMaxWidth(activity.getResources().getDimensionPixelSize(R.dimen.kk));

        // The fold marker gets a size span on its first 3 characters and an expand-tagged
        // clickable span on the rest, so the string must have at least 3 characters.
        SpannableStringBuilder foldBuilder = SpannableStringBuilder.valueOf(activity.getResources().getString(R.string.kb));
        foldBuilder.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.jg)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        foldBuilder.setSpan(new ContentTextView.TaggedClickableSpan(FOLD_ACTION_EXPAND), 3, foldBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appended where the summary is truncated, so tapping it sends FOLD_ACTION_EXPAND to the
        // span listener.
        holder.summaryView.setEllipsisChar(foldBuilder);

        //图片
        holder.photoView.setOnClickListener(this);

        //回复按钮
        holder.commentCountView.setOnClickListener(this);

        //赞
        holder.praiseView.setOnClickListener(this);

        //关注按钮
        holder.badgeView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FeedViewHolder) holder, getItem(position));
    }

    protected void bindItem(final FeedViewHolder holder, final JLQData data) {
        // Keyed and plain tags carry the row's data to onClick without a position lookup; they are
        // rebound on each bind because holders are reused.
        holder.itemView.setTag(R.id.kl, data);
        holder.commentCountView.setTag(data);
        holder.praiseView.setTag(data);

        Reply.User user = data.user;
        if (user != null) {
            holder.photoView.loadUrl(user.avatar, R.drawable.s7);
            // Holds the author, or null when there is none; openUserProfile returns early on null.
            holder.photoView.setTag(R.id.a5q, (user));
            ReactionBinder.setIconForType(
                    holder.iconView, user.fromType,
                    1, false);
            if (!StringUtils.isEmpty(user.nickName)) {
                holder.titleView.setText(user.nickName);
            } else {
                holder.titleView.setText("匿名");
            }
        } else {
            holder.titleView.setText("匿名");
            holder.photoView.setImageResource(R.drawable.s7);
            holder.photoView.setTag(R.id.a5q, null);
        }
        holder.sourceView.setText(data.cityText);
        String cnt = NumberFormatUtils.formatWan(data.readNumber);
        // Renders as the formatted time, a middle dot, then the formatted read count followed by
        // the view label.
        holder.timeView.setText(String.format("%1$s · %2$s浏览", DateUtils2.formatTimestamp(data.createTime), cnt));
        // Hot posts by VIP authors get one label; all other hot posts, including those with no
        // author, get the other.
        if (data.isHot) {
            if (user != null && user.isVip) {
                holder.tagView.setText("热门");
            } else {
                holder.tagView.setText("精华");
            }
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        if (data.isSelf) {
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        holder.contentView.setMText(data.subjectTitle);
        // isFold lives on the data item, so a recycled row reopens in the same state. false shows
        // 3 lines ending in the expand marker; true shows the full text followed by the collapse
        // link.
        if (!data.isFold) {
            holder.summaryView.setMaxLines(3);
            holder.summaryView.setMText(data.content);
        } else {
            holder.summaryView.setMaxLines(-1);
            holder.summaryView.setClickableText(data.content, activity.getResources().getString(R.string.kc), FOLD_ACTION_COLLAPSE);
        }
        holder.summaryView.setOnClickableSpanListener((action) -> {
            // Expanding only happens when the text is actually truncated, so a tap on a short
            // summary changes nothing.
            if (FOLD_ACTION_EXPAND.equals(action.toString()) && holder.summaryView.isTruncated()) {
                data.isFold = true;
                holder.summaryView.setMaxLines(-1);
                holder.summaryView.setClickableText(data.content, activity.getResources().getString(R.string.kc), FOLD_ACTION_COLLAPSE);
            } else if (FOLD_ACTION_COLLAPSE.equals(action.toString())) {
                data.isFold = false;
                holder.summaryView.setMaxLines(3);
            }
        });
        bindFollowButton(holder, data);
        bindPraise(holder, data, false);


        // A missing stats object counts as zero replies; bindPraise treats praise counts the same
        // way.
        int replyCount = data.stats == null ? 0 : data.stats.commentQty;
        ReactionBinder.setCountText(holder.commentCountView, replyCount);

        // The image grid is hidden when the image array is null or empty.
        if (data.imgs != null && data.imgs.length > 0) {
            holder.imagesView.setVisibility(View.VISIBLE);
            holder.imagesView.setDateSource(data.imgs);
        } else {
            holder.imagesView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is checked,
        // and it must be a String; any value other than PAYLOAD_PRAISE triggers nothing beyond the
        // super call.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String flag = (String) payloads.get(0);
            if (flag.equals(PAYLOAD_PRAISE)) {
                bindPraise((FeedViewHolder) holder, getItem(position), true);
            }
        }
    }

    /**
     * Animation is used only for the payload-driven update, not for a full bind.
     */
    protected void bindPraise(FeedViewHolder holder, JLQData data, boolean useAnimation) {
        int count = data.stats == null ? 0 : data.stats.praiseQty;
        ReactionBinder.styleHelpfulButton(
                (MyRadioButton) holder.praiseView, data.isPraise, count, useAnimation);
    }

    protected void bindFollowButton(FeedViewHolder holder, JLQData data) {
        // The badge shows only when both users are known, the author is someone else and not yet
        // followed. Only then is the data tagged, so the follow click finds data only on a visible
        // badge.
        if (currentUserId != null && data.user != null && !currentUserId.equals(data.user.id)
                && !data.user.isFollow) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setTag(R.id.kl, data);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates rows in place from status messages; in each branch only the first item with a
     * matching id is changed. A null or wrong-typed payload ends handling early.
     */
    public void onEvent(StatusMessage statusMessage) {
        switch (statusMessage.code) {
            // Codes 4003 and 4004 both add the reply to its subject and redraw that row.
            case 4003:
            case 4004:
                Reply addedReply = (Reply) statusMessage.getPayload();
                if (addedReply == null) {
                    return;
                }
                for (int i = 0; i < getItems().size(); i++) {
                    JLQData data = getItems().get(i);
                    if (data.id == addedReply.subjectId) {
                        data.addReply(addedReply);
                        notifyItemChanged(i);
                        break;
                    }
                }
                break;
            // Removes the reply from its subject and redraws that row.
            case 4005:
                Reply deletedReply = (Reply) statusMessage.getPayload();
                if (deletedReply == null) {
                    return;
                }
                for (int i = 0; i < getItems().size(); i++) {
                    JLQData data = getItems().get(i);
                    if (data.id == deletedReply.subjectId) {
                        data.removeReply(deletedReply);
                        notifyItemChanged(i);
                        break;
                    }
                }
                break;
            // A Long payload is a subject id; the matching row is removed.
            case 4007:
                Object msg = statusMessage.getPayload();
                if (msg instanceof Long) {
                    long id = (long) msg;
                    Iterator<JLQData> iterator = getItems().iterator();
                    while (iterator.hasNext()) {
                        JLQData data = iterator.next();
                        if (data.id == id) {
                            // Removal goes through removeItem, not the iterator, and the loop
                            // breaks at once so the iterator is never used again.
                            removeItem(getItems().indexOf(data));
                            break;
                        }
                    }
                }
                break;
            // Copies the new fields into the existing item with updateOf, keeping the same object
            // in the list.
            case 4002:
                Object updated = statusMessage.getPayload();
                if (!(updated instanceof JLQData)) {
                    return;
                }
                JLQData updatedData = (JLQData) updated;
                for (int i = 0; i < getItems().size(); i++) {
                    JLQData data = getItems().get(i);
                    if (data.id == updatedData.id) {
                        data.updateOf(updatedData);
                        notifyItemChanged(i);
                        break;
                    }
                }
                break;
            case 4008:
                Object praised = statusMessage.getPayload();
                if (!(praised instanceof JLQData)) {
                    return;
                }
                JLQData praisedJLQData = (JLQData) praised;
                for (int i = 0; i < getItems().size(); i++) {
                    JLQData data = getItems().get(i);
                    if (data.id == praisedJLQData.id) {
                        data.updateOf(praisedJLQData);
                        // Uses the praise payload so only the praise button is rebound, with
                        // animation.
                        notifyItemChanged(i, PAYLOAD_PRAISE);
                        break;
                    }
                }
                break;
        }
    }

    public void onUserFollowChanged(ListMessage message) {
        for (int i = 0; i < getItems().size(); i++) {
            JLQData data = getItems().get(i);
            // Items with no author or no author id are skipped.
            if (data.user != null && data.user.id != null) {
                if (message.containsId(data.user.id)) {
                    // Code 1 means followed, anything else means unfollowed. Every item by a
                    // matching author is updated, and the full refresh redraws all rows.
                    data.user.isFollow = message.code == 1;
                    notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Dispatches by view id; branches that need row data check the tag's type first and do nothing
     * if it is missing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a4r) {
            Object praiseTag = v.getTag();
            if (praiseTag instanceof JLQData) {
                togglePraise((JLQData) praiseTag);
            }
        } else if (id == R.id.j_) {
            // The toast does not stop the flow; the phone check below still decides whether the
            // detail opens.
            if (!AppConfig.getInstance().isForumCommentOpen()) {
                ToastUtils.showToast(R.string.e6);
            }
            if (!User.checkUserPhone(activity)) {
                return;
            }
            Object commentTag = v.getTag();
            if (commentTag instanceof JLQData) {
                openDetailWithKeyboard((JLQData) commentTag);
            }

        } else if (id == R.id.al8 || id == R.id.al9) {
            // The clicked view must be a ReplyTextView, or the cast throws.
            logReplyClick(((ReplyTextView) v).getReply());
        } else if (id == R.id.al_) {
            Object moreTag = v.getTag(R.id.kl);
            if (moreTag instanceof JLQData) {
                openDetailWithMore((JLQData) moreTag);
            }
        } else if (id == R.id.ub) {
            Object postTag = v.getTag(R.id.kl);
            if (postTag instanceof JLQData) {
                openDetailWithPost((JLQData) postTag);
            }
        } else if (id == R.id.a5q) {
            // The tag may be null for authorless rows; openUserProfile ignores null.
            openUserProfile((Reply.User) v.getTag(R.id.a5q));
        } else if (id == R.id.pf) {
            Object tag = v.getTag(R.id.kl);
            if (tag instanceof JLQData) {
                followUser((JLQData) tag);
            }
        }
    }

    /**
     * Opens the detail with the boolean flag set to true, unlike the plain openDetail calls below.
     */
    protected void openDetailWithKeyboard(JLQData jlqData) {
        CircleRouter.openDetailWithKeyboard(activity, true, jlqData.id);
    }

    protected void logReplyClick(Reply reply) {
        Analytics.trackEventWithValue("forum_commentreply_c", reply.id);
    }

    /**
     * Navigates first, then notifies the optional listener.
     */
    protected void openDetailWithMore(JLQData jlqData) {
        CircleRouter.openDetail(activity, jlqData.id);
        if (moreClickListener != null) {
            moreClickListener.onMoreClick(jlqData);
        }
    }

    protected void openDetailWithPost(JLQData jlqData) {
        CircleRouter.openDetail(activity, jlqData.id);
        if (postClickListener != null) {
            postClickListener.onPostClick(jlqData);
        }
    }

    /**
     * Stops unless checkUserPhone returns true. The analytics event name follows the state before
     * the toggle, and the listener is told after ForumManager is asked to toggle.
     */
    protected void togglePraise(JLQData praiseData) {
        if (!User.checkUserPhone(activity)) {
            return;
        }
        if (!praiseData.isPraise) {
            EventBuilder.create("forum_detail_thumb_c").withId(praiseData.id).withMsgId(praiseData.topicId).send();
        } else {
            EventBuilder.create("forum_detail_thumb_cancer_c").withId(praiseData.id).withMsgId(praiseData.topicId).send();
        }
        ForumManager.getInstance().togglePraiseTopic(activity, praiseData, praiseData.topicId);
        if (praiseListener != null) {
            praiseListener.onPraiseToggled(praiseData);
        }
    }

    protected void openUserProfile(Reply.User user) {
        if (user == null) {
            return;
        }
        MoreRouter.openMyHomePage(activity, user.id, false);
    }

    /**
     * Sends the follow request and shows a toast with the result; this method changes no row data
     * or badge itself.
     */
    protected void followUser(JLQData data) {
        if (data == null || data.user == null) {
            return;
        }
        // currentUserId may be null here, since the badge check does not guard this path.
        Analytics.trackEventWithTwoValues("forum_follow_c", currentUserId, data.user.id);
        FollowModel.getInstance().followUser(data.user.id, new ResultCallback<ResultType>() {
            @Override
            public void onSuccess(int requestId, ResultType data, boolean fromCache) {
                ToastUtils.showToast(R.string.hl);
            }

            @Override
            public void onFail(int requestId, String message) {

                ToastUtils.showToastText(message);
            }
        });
    }


}
