/*
 * Shows a lesson's comments as a paged list in which each top-level comment is followed by its
 * reply rows, and lets the user post a comment or reply through an emoji keyboard owned by the
 * host activity. The activity reports lesson changes to a listener added in
 * registerDetailListener, which records the lesson id, refreshes the adapter, looks up the
 * activity's scroll view, keyboard and view pager, and turns commenting on or off. Pages load
 * through LessonCommentApi into CommentAdapter.setData, which flattens each thread into one item
 * list. A row click stores replyCommentId and replyTopCommentId, onSubmit sends the text, and
 * onCommentSent inserts the result and clears both ids.
 */
package com.evrodor.module.mother.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.model.lesson.CommentReplyMapper;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.manager.MicroClassManager;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LessonCommentFragment extends LessonBaseFragment implements ViewPager.OnPageChangeListener, View.OnTouchListener, EmojiKeyBoard.EmojiKeyBoardListener {

    protected LazyListView listView;
    protected EmptyView emptyView;
    protected CommentAdapter adapter;

    protected long detailId;
    /**
     * Id of the lesson whose comments are listed; every page load and every sent comment uses it,
     * and onLessonChanged compares against it so a repeated notification for the same lesson does
     * nothing.
     */
    protected long lessonId;

    /**
     * Id of the top comment of the thread being replied to, or null when the next submission is a
     * new top-level comment; onCommentSent uses it to place the sent reply, and both cancel and
     * send reset it.
     */
    protected Long replyTopCommentId;

    /**
     * Id of the exact comment the user tapped, passed to sendComment; null means a top-level
     * comment.
     */
    protected Long replyCommentId;

    /**
     * These three views belong to the activity and are looked up on each lesson change, so they
     * stay null until the first one arrives.
     */
    protected ParallaxScrollView scrollView;
    protected EmojiKeyBoard emojiKeyBoard;
    protected ViewPager viewPager;

    /**
     * Cleared by onTouch when a touch only closed the keyboard, so the click from that same touch
     * does not open a reply; onClick sets it back to true.
     */
    protected boolean keyboardEnabled = true;


    /**
     * Set on each lesson change from detail.available(lesson); it decides whether row clicks start
     * a reply and whether page scrolling may show the keyboard.
     */
    protected boolean commentAvailable;

    @Override
    protected int getLayoutId() {
        return R.layout.listview_layout;
    }

    @Override
    protected void scrollListToTop() {
        // Walks two parents up from the root view to reach the outer ParallaxScrollView; the list
        // is reset to position 0 only when that scroll view's scrollY is below the value its
        // getVerticalScrollRange returns.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewParent scrollView = parent.getParent();
                if (scrollView != null && scrollView instanceof ParallaxScrollView) {
                    ParallaxScrollView parallaxScrollView = (ParallaxScrollView) scrollView;
                    if (parallaxScrollView.getScrollY() < parallaxScrollView.getVerticalScrollRange()) {
                        listView.scrollToPosition(0);
                    }
                }
            }
        }
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);


        // Opaque white is set in code on the container.
        container.setBackgroundColor(0xFFFFFFFF);

        listView = (LazyListView) container.findViewById(R.id.list_view);
        emptyView = (EmptyView) container.findViewById(R.id.empty_view);

        adapter = new CommentAdapter(getActivity(), listView, emptyView);
        // Every page request loads comments for the current lessonId; a successful response goes
        // to setData, which flattens threads, and a failure is passed to onLoadError together with
        // the load type.
        adapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
                LessonCommentApi.loadComments(getActivity(), lessonId, page, pageSize, new TypedApiCallback<List<LessonComment>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<LessonComment>> response) {
                        adapter.setData(response.getData());
                    }

                    @Override
                    public void onError(ApiException error) {
                        adapter.onLoadError(loadType, error.getMessage());
                    }
                });
            }
        });


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is examined, so the decision is made before the click of the same
        // gesture reaches onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (emojiKeyBoard != null && emojiKeyBoard.getVisibility() == View.VISIBLE) {
                if (emojiKeyBoard.isShowing()) {
                    // A touch while the keyboard is open only closes it
                    keyboardEnabled = false;
                    emojiKeyBoard.hideEmojiBoard();
                } else {
                    keyboardEnabled = true;
                }
            } else {
                keyboardEnabled = true;
            }
        }
        // Leaves the touch unconsumed so the outer scroll view still handles it.
        return false;
    }

    @Override
    protected void registerDetailListener() {
        super.registerDetailListener();
        final Activity activity = getActivity();
        // The note listener can only be added when the activity implements PlaybackStateListener;
        // otherwise this fragment never learns the lesson id and never loads comments.
        if (activity instanceof LessonPlayCallbacks.PlaybackStateListener) {
            ((LessonPlayCallbacks.PlaybackStateListener) activity).addNoteListener(new LessonPlayCallbacks.LessonNoteListener() {

                @Override
                public void onLessonChanged(LessonDetail detail, Lesson lesson) {

                    if (detail != null && lesson != null) {
                        // Acting only on a new lesson id keeps repeated notifications from
                        // refreshing the list or re-registering listeners.
                        if (LessonCommentFragment.this.lessonId != lesson.id) {
                            detailId = detail.id;
                            lessonId = lesson.id;

                            // The adapter is created in initViews; the guard skips the refresh if
                            // that has not happened yet.
                            if (adapter != null) {
                                adapter.refresh();
                            }

                            scrollView = (ParallaxScrollView) activity.findViewById(R.id.nested_scroll_view);
                            emojiKeyBoard = (EmojiKeyBoard) activity.findViewById(R.id.emoji);
                            viewPager = (ViewPager) activity.findViewById(R.id.content_view_pager);

                            // A lesson that is not available gets a read-only list: keyboard
                            // hidden, pager no longer followed, the bottom padding reserved for
                            // the keyboard removed and the touch listener dropped.
                            if (!detail.available(lesson)) {
                                commentAvailable = false;
                                if (emojiKeyBoard != null) {
                                    emojiKeyBoard.setVisibility(View.GONE);
                                }

                                if (viewPager != null) {
                                    viewPager.removeOnPageChangeListener(LessonCommentFragment.this);
                                }

                                rootView.setPadding(0, 0, 0, 0);

                                if (scrollView != null) {
                                    scrollView.setOnTouchListener(null);
                                }
                            } else {
                                commentAvailable = true;
                                if (emojiKeyBoard != null) {
                                    emojiKeyBoard.setHint("点这里，说几句");

                                    // Bottom padding equals the keyboard's height so the last rows
                                    // are not covered; before the keyboard has been measured its
                                    // height is 0, so the h80 dimension is used instead.
                                    if (emojiKeyBoard.getMeasuredHeight() > 0) {
                                        rootView.setPadding(0, 0, 0, emojiKeyBoard.getMeasuredHeight());
                                    } else {
                                        rootView.setPadding(0, 0, 0,
                                                LessonCommentFragment.this.getResources().getDimensionPixelSize(R.dimen.h80));
                                    }
                                    emojiKeyBoard.setOnEmojiKeyBoardListener(LessonCommentFragment.this);

                                    if (scrollView != null) {
                                        scrollView.setOnTouchListener(LessonCommentFragment.this);
                                    }
                                }

                                if (viewPager != null) {
                                    // Removing before adding keeps the fragment registered once on
                                    // the pager across several lesson changes.
                                    viewPager.removeOnPageChangeListener(LessonCommentFragment.this);
                                    viewPager.addOnPageChangeListener(LessonCommentFragment.this);
                                    // When the pager already sits on its last page no scroll event
                                    // will fade the keyboard in, so it is shown at full opacity
                                    // here.
                                    if (viewPager.getAdapter() != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                                        emojiKeyBoard.setVisibility(View.VISIBLE);
                                        emojiKeyBoard.setAlpha(1f);
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void onNoteChanged(String title, final String url) {
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the current scroll; while scrolling from the
        // next-to-last page toward the last one, positionOffset rises from 0 to 1 and is used as
        // the keyboard's alpha. With 3 pages: position 1 at offset 0.4 gives alpha 0.4, position 2
        // gives alpha 1, and position 0 hides the keyboard.
        if (emojiKeyBoard != null) {
            if (commentAvailable) {
                if (viewPager.getAdapter() != null && position == viewPager.getAdapter().getCount() - 2) {
                    emojiKeyBoard.setVisibility(View.VISIBLE);
                    emojiKeyBoard.setAlpha(positionOffset);
                } else if (viewPager.getAdapter() != null && position == viewPager.getAdapter().getCount() - 1) {
                    emojiKeyBoard.setAlpha(1f);
                    emojiKeyBoard.setVisibility(View.VISIBLE);
                } else {
                    emojiKeyBoard.setVisibility(View.GONE);
                }
            } else {
                emojiKeyBoard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPhotoSelect() {

    }

    @Override
    public void onSubmit(String content, String photoPath) {
        // 留言
        LessonCommentApi.sendComment(getActivity(), content, lessonId, replyCommentId, new TypedApiCallback<LessonComment>() {
            @Override
            public void onSuccess(ApiResponse<LessonComment> response) {
                ToastUtils.show("留言成功~");
                onCommentSent(response.getData());
            }
        });
    }

    public void onKeyBoardHidden() {

    }

    public void onReplyStarted() {
    }

    @Override
    public void onCancel(String content, String photoPath) {
        // Cancelling restores the default hint and drops the reply target so the next submission
        // is a top-level comment.
        emojiKeyBoard.setHint("点这里，说几句");

        replyCommentId = null;
        replyTopCommentId = null;
    }

    protected void onCommentSent(LessonComment comment) {
        // Tagging the returned comment with its thread id makes addNewComment treat it as a reply;
        // replyTopCommentId is preferred and replyCommentId is the fallback.
        if (replyTopCommentId != null) {
            comment.feedTopCommentId = replyTopCommentId;
        } else if (replyCommentId != null) {
            comment.feedTopCommentId = replyCommentId;
        }
        adapter.addNewComment(comment);
        emojiKeyBoard.setHint("点这里，说几句");
        emojiKeyBoard.hideEmojiBoard();
        // The activity is told that the comment count grew by one.
        if (getActivity() instanceof LessonPlayCallbacks.PlaybackStateListener) {
            ((LessonPlayCallbacks.PlaybackStateListener) getActivity()).onCommentCountChanged(1);
        }

        replyCommentId = null;
        replyTopCommentId = null;
    }


    /**
     * items is one flat list of top comments and reply rows; a row counts as a top comment exactly
     * when topCommentMap holds that same object under its id. getItemViewType, the row-range scans
     * in expand and collapse, and onBindViewHolder all rely on this identity check.
     */
    public class CommentAdapter extends SimpleListAdapter<RecyclerView.ViewHolder, LessonComment>
            implements View.OnClickListener {
        /**
         * True after setData received any non-null list, even an empty one; hasData reports it
         * instead of looking at the list.
         */
        private boolean hasLoadedData;

        /**
         * Top comments by id; entries are added by setData and addNewComment and removed only by
         * resetData.
         */
        private Map<Long, LessonComment> topCommentMap = new HashMap<>();

        /**
         * Bottom padding in pixels under the last reply row of a thread, separating it from the
         * next thread.
         */
        private int feedIndent = LessonCommentFragment.this.getResources().getDimensionPixelSize(R.dimen.h30);

        public CommentAdapter(Activity activity, LazyListView listView, EmptyView emptyView) {
            super(activity, listView, emptyView);
        }

        @Override
        protected String getEmptyText() {
            return "还未有人留言~";
        }

        @Override
        public void resetData() {
            super.resetData();
            // Clearing the map with the data keeps a previous lesson's top comments from being
            // matched by id.
            topCommentMap.clear();
        }

        public void addNewComment(LessonComment feedComment) {
            if (feedComment == null) {
                return;
            }
            // A reply is prepended to its thread through applyFeedComments with actively false; if
            // its top comment is not in the map, applyFeedComments returns early and the reply is
            // not shown.
            if (feedComment.feedTopCommentId != null) {
                // 如果是个Feed 评论
                LessonComment topComment = topCommentMap.get(feedComment.feedTopCommentId);
                List<LessonComment> list = new ArrayList<>();
                list.add(feedComment);
                applyFeedComments(topComment, list, false);
            } else {
                // 如果是个正常的评论
                items.add(0, feedComment);

                // Registering the new comment in the map is what makes it render as a top comment.
                topCommentMap.put(feedComment.id, feedComment);

                notifyDataSetChanged();

                // 滚动到顶部
                listView.smoothScrollToPosition(0);
                updateViewState();
            }

        }


        /**
         * Merges replies into a thread and then rebuilds that thread's rows. actively true means a
         * page fetched from the server: it is appended, the page counter grows, and
         * hasMoreFeedComment is true when the page held at least 5 entries, so a page of 8 keeps
         * More available and a page of 3 does not. actively false means a freshly sent reply,
         * which is prepended.
         */
        public void applyFeedComments(LessonComment topFeedComment, List<LessonComment> feedCommentList, boolean actively) {

            if (topFeedComment == null) {
                return;
            }
            if (actively) {
                if (feedCommentList == null) {
                    topFeedComment.hasMoreFeedComment = false;
                } else {
                    topFeedComment.hasMoreFeedComment = feedCommentList.size() >= 5;
                }
                topFeedComment.feedCommentPage++;
            }

            if (topFeedComment.feedCommentList == null) {
                topFeedComment.feedCommentList = new ArrayList<>();
            }

            if (feedCommentList != null) {
                // Each incoming comment is tagged with the thread id, and any loaded reply with
                // the same id is removed first so a re-fetched or just-sent reply is not listed
                // twice.
                for (LessonComment comment : feedCommentList) {
                    comment.feedTopCommentId = topFeedComment.id;
                    if (comment.id != null) {
                        // 删除重复的Item
                        for (Iterator<LessonComment> it = topFeedComment.feedCommentList.iterator(); it.hasNext(); ) {
                            LessonComment current = it.next();
                            if (current.id.equals(comment.id)) {
                                it.remove();
                            }
                        }
                    }
                }

                if (actively) {
                    // 如果是加载更多导致的列表变化
                    // 主动刷新列表
                    topFeedComment.feedCommentList.addAll(feedCommentList);
                    notifyDataSetChanged();
                } else {
                    // 如果是最新的回复，追加到头部，那么将它显示出来
                    topFeedComment.feedCommentList.addAll(0, feedCommentList);
                    notifyDataSetChanged();
                }

                // expandIfLoadOK is set while a page is being fetched, so a loaded page shows
                // every reply; a new reply on a thread that is neither expanded nor loading shows
                // only the first three rows, new reply first.
                if (!topFeedComment.expand && !topFeedComment.expandIfLoadOK) {
                    expandFeedComments(topFeedComment);
                } else {
                    collapseFeedComments(topFeedComment);
                }
            } else {
                // Even with no replies the list is refreshed so rows redraw from the updated
                // flags.
                notifyDataSetChanged();
            }

        }

        // Shows at most the first three feed comments below the top comment
        private void expandFeedComments(LessonComment topComment) {
            // Every row after the top comment up to the next top comment or the end of the list is
            // removed, then up to three replies are inserted; a thread with 7 loaded replies ends
            // up as the top comment plus 3 rows. The expand flag is left as it is.
            int index = items.indexOf(topComment);
            if (index < 0) {
                return;
            }
            List<LessonComment> removed = new ArrayList<>();
            for (int i = index + 1; i < items.size(); i++) {
                LessonComment comment = items.get(i);
                if (comment == topCommentMap.get(comment.id)) {
                    break;
                }
                removed.add(comment);
            }
            items.removeAll(removed);

            for (int i = 0; i < topComment.feedCommentList.size() && i < 3; i++) {
                items.add(index + 1 + i, topComment.feedCommentList.get(i));
            }
            notifyDataSetChanged();
        }

        // Shows all feed comments below the top comment
        private void collapseFeedComments(LessonComment topComment) {
            // Same row removal as above, then every loaded reply is inserted after the top
            // comment.
            int index = items.indexOf(topComment);
            if (index < 0) {
                return;
            }
            List<LessonComment> removed = new ArrayList<>();
            for (int i = index + 1; i < items.size(); i++) {
                LessonComment comment = items.get(i);
                if (comment == topCommentMap.get(comment.id)) {
                    break;
                }
                removed.add(comment);
            }
            items.removeAll(removed);
            items.addAll(index + 1, topComment.feedCommentList);

            // expand stays false on page 1 with three or fewer replies, because the short and full
            // views match; with 3 replies on page 1 it is false, on page 2 it is true, which shows
            // the pack-up button.
            if (topComment.feedCommentPage == 1 && topComment.feedCommentList.size() <= 3) {
                topComment.expand = false;
            } else {
                topComment.expand = true;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // Each clickable view carries its row's LessonComment as tag, set in onBindViewHolder.
            LessonComment comment = (LessonComment) v.getTag();
            if (v.getId() == R.id.more) {
                // More and pack-up live only on reply rows, whose feedTopCommentId is set by
                // setData or applyFeedComments before they are shown.
                long topCommentId = comment.feedTopCommentId;
                LessonComment topComment = topCommentMap.get(topCommentId);
                if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() > 2) {
                    // An expanded thread, or one whose page counter is 0 or below, fetches the
                    // next page of 8; a collapsed thread that has loaded pages first reveals all
                    // loaded replies with no request.
                    if (topComment.expand || topComment.feedCommentPage <= 0) {
                        int nextPage = topComment.feedCommentPage + 1;
                        // 获取下一页的评论
                        LessonCommentApi.loadFeedComments(LessonCommentFragment.this.getActivity(), topCommentId, nextPage, 8, new FeedCommentResponseListener(this, topComment));
                    } else {
                        collapseFeedComments(topComment);
                    }
                }
            } else if (v.getId() == R.id.pack_up) {
                long topCommentId = comment.feedTopCommentId;
                LessonComment topComment = topCommentMap.get(topCommentId);
                // Pack-up removes the rows for the fourth reply onward, leaving the first three,
                // and clears both flags so later merges show the short view.
                if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() > 3) {
                    for (int i = 3; i < topComment.feedCommentList.size(); i++) {
                        items.remove(topComment.feedCommentList.get(i));
                    }
                    topComment.expand = false;
                    topComment.expandIfLoadOK = false;
                    notifyDataSetChanged();
                }
            } else if (commentAvailable) {
                // A cleared keyboardEnabled means this click belongs to a touch that just closed
                // the keyboard, so it only re-enables replies. Otherwise a tapped top comment
                // becomes its own thread id and a tapped reply uses its thread's id, and the hint
                // names the user being answered.
                if (emojiKeyBoard != null && keyboardEnabled) {
                    replyCommentId = comment.id;
                    replyTopCommentId = comment.feedTopCommentId == null ? comment.id : comment.feedTopCommentId;
                    emojiKeyBoard.setHint(String.format("回复%s:", comment.userName));
                    emojiKeyBoard.resetState();
                } else {
                    keyboardEnabled = true;
                }
            } else {
                // Without access to the lesson, a tap only shows a toast telling the user to
                // purchase first.
                ToastUtils.show("购买后才能留言哦~");
            }
        }

        @Override
        public void setData(List<LessonComment> comments) {
            // Flattens each top comment followed by its replies: comments A with replies a1, a2,
            // a3 and B with none become [A, a1, a2, a3, B], with A.hasMoreFeedComment true (more
            // than two replies) and B's false. Top comments get a null thread id and are put in
            // the map; replies get their parent's id. The map is not cleared here, only in
            // resetData.
            hasLoadedData = comments != null;
            List<LessonComment> newList = new ArrayList<>();
            if (comments != null) {
                for (LessonComment comment : comments) {
                    topCommentMap.put(comment.id, comment);
                    comment.feedTopCommentId = null;
                    newList.add(comment);
                    if (comment.feedCommentList != null) {
                        for (LessonComment feedComment : comment.feedCommentList) {
                            feedComment.feedTopCommentId = comment.id;
                        }
                        comment.hasMoreFeedComment = comment.feedCommentList.size() > 2;
                        newList.addAll(comment.feedCommentList);
                    } else {
                        comment.hasMoreFeedComment = false;
                    }
                }
            }
            super.setData(newList);
        }

        /**
         * Ignores its argument and reports whether the last setData received a non-null list.
         */
        protected boolean hasData(List<LessonComment> comments) {
            return hasLoadedData;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            // Type 1 rows are replies whose More, pack-up and reply-text views all route to
            // onClick; type 0 rows are top comments, where the whole row is clickable.
            if (viewType == 1) {
                FeedCommentHolder feedCommentHolder = new FeedCommentHolder(inflate(R.layout.item_lesson_comment_feed, parent));
                feedCommentHolder.moreButton.setOnClickListener(this);
                feedCommentHolder.packUpButton.setOnClickListener(this);
                feedCommentHolder.replyText.setOnClickListener(this);
                feedCommentHolder.replyText.setDisplayHelper(new ReplyTextView.ReplyFormatter(this.activity, true, true));
                viewHolder = feedCommentHolder;
            } else {
                CommentHolder commentHolder = new CommentHolder(inflate(R.layout.item_lesson_comment, parent));
                commentHolder.itemView.setOnClickListener(this);
                viewHolder = commentHolder;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is skipped when there are no items.
            if (items == null || items.size() == 0) {
                return;
            }

            LessonComment lessonComment = getItem(position);

            if (holder instanceof CommentHolder) {
                holder.itemView.setTag(lessonComment);
                CommentHolder commentHolder = (CommentHolder) holder;
                commentHolder.publisherIcon.loadUrl(lessonComment.userAvatar, R.drawable.u_icon);
                // A VIP auth code adds its badge drawable after the name as an image span; an
                // empty name shows an anonymous label.
                if (!StringUtils.isEmpty(lessonComment.userName)) {
                    if (CommentReplyMapper.isVipAuthCode(lessonComment.userAuthCode)) {
                        Drawable vipDrawable = LessonCommentFragment.this.getActivity().getResources().getDrawable(CommentReplyMapper.getVipResId(lessonComment.userAuthCode));
                        commentHolder.publisherName.setText(StringUtils.appendImageSpan(lessonComment.userName, vipDrawable));
                    } else {
                        commentHolder.publisherName.setText(lessonComment.userName);
                    }
                } else {
                    commentHolder.publisherName.setText("匿名");
                }
                // The server timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm",
                // dropping year and seconds.
                commentHolder.publishTime.setText(DateUtils2.convertDateFormat(lessonComment.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

                commentHolder.contentView.setMText(lessonComment.content);
            } else if (holder instanceof FeedCommentHolder) {
                FeedCommentHolder feedCommentHolder = (FeedCommentHolder) holder;

                feedCommentHolder.replyText.setTag(lessonComment);
                feedCommentHolder.moreButton.setTag(lessonComment);
                feedCommentHolder.packUpButton.setTag(lessonComment);
                Reply preReply = feedCommentHolder.replyText.getReply();
                LessonComment topComment = topCommentMap.get(lessonComment.feedTopCommentId);
                Reply reply = MicroClassManager.buildReply(lessonComment, topComment, preReply);

                // -1 is passed when the user has no VIP auth code, both for the writer and for the
                // user being replied to.
                feedCommentHolder.replyText.setVipDrawable(CommentReplyMapper.isVipAuthCode(lessonComment.userAuthCode) ? CommentReplyMapper.getVipResId(lessonComment.userAuthCode) : -1);
                feedCommentHolder.replyText.setFeedUserVipDrawable(CommentReplyMapper.isVipAuthCode(lessonComment.feedUserAuthCode) ? CommentReplyMapper.getVipResId(lessonComment.feedUserAuthCode) : -1);
                feedCommentHolder.replyText.setData(reply);

                // While this row's loadingMoreFeedComment flag is set, a progress bar takes the
                // place of the reply text and the pack-up button.
                if (lessonComment.loadingMoreFeedComment) {
                    // 如果正在加载更多的评论
                    feedCommentHolder.replyText.setVisibility(View.GONE);
                    feedCommentHolder.moreProgressBar.setVisibility(View.VISIBLE);
                    feedCommentHolder.packUpButton.setVisibility(View.GONE);
                } else if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() > 0) {
                    // A row is last in its thread when the thread has one reply, when no row
                    // follows, or when the next row is a top comment, has no thread id or belongs
                    // to another thread.
                    boolean single = topComment.feedCommentList.size() == 1;
                    boolean last = true;
                    if (!single) {
                        int nextIndex = position + 1;
                        if (nextIndex < items.size()) {
                            LessonComment next = items.get(nextIndex);
                            last = topCommentMap.get(next.id) == next || next.feedTopCommentId == null || !next.feedTopCommentId.equals(lessonComment.feedTopCommentId);
                        }

                    }

                    if (last) {
                        // The toolbar appears only for threads with more than two replies; More is
                        // hidden only when the server reported no further replies and this row is
                        // the final loaded reply, so the third row of a seven-reply short view
                        // still offers More.
                        if (topComment.feedCommentList.size() > 2) {
                            LessonComment lastFeedComment = topComment.feedCommentList.get(topComment.feedCommentList.size() - 1);
                            feedCommentHolder.bottomToolBar.setVisibility(View.VISIBLE);
                            feedCommentHolder.moreProgressBar.setVisibility(View.GONE);
                            if (topComment.expand) {
                                feedCommentHolder.packUpButton.setVisibility(View.VISIBLE);
                            } else {
                                feedCommentHolder.packUpButton.setVisibility(View.GONE);
                            }
                            if (!topComment.hasMoreFeedComment && lastFeedComment == lessonComment) {
                                feedCommentHolder.moreButton.setVisibility(View.GONE);
                            } else {
                                feedCommentHolder.moreButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            feedCommentHolder.bottomToolBar.setVisibility(View.GONE);
                        }
                        // The last row gets feedIndent padding; a lone reply gets bg_searchbar and
                        // a longer thread ends with bg_bottom, while earlier rows use bg_top for
                        // the first reply and bg_middle otherwise.
                        feedCommentHolder.itemView.setPadding(0, 0, 0, feedIndent);
                        if (single) {
                            feedCommentHolder.feedLayout.setBackgroundResource(R.drawable.bg_searchbar);
                        } else {
                            feedCommentHolder.feedLayout.setBackgroundResource(R.drawable.bg_bottom);
                        }
                    } else {
                        if (lessonComment == topComment.feedCommentList.get(0)) {
                            feedCommentHolder.feedLayout.setBackgroundResource(R.drawable.bg_top);
                        } else {
                            feedCommentHolder.feedLayout.setBackgroundResource(R.drawable.bg_middle);
                        }
                        feedCommentHolder.moreButton.setVisibility(View.GONE);
                        feedCommentHolder.itemView.setPadding(0, 0, 0, 0);
                        feedCommentHolder.bottomToolBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The identity check matters: a reply whose id equals a top comment's id but is a
            // different object still gets type 1; a null item gets type 0.
            LessonComment lessonComment = getItem(position);
            if (lessonComment != null) {
                if (topCommentMap.get(lessonComment.id) == lessonComment) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Holds one reply row's views: reply text, thread background, bottom toolbar with More and
     * pack-up buttons, and the loading progress bar.
     */
    private class FeedCommentHolder extends RecyclerView.ViewHolder {


        private ReplyTextView replyText;

        private View feedLayout;
        private View bottomToolBar;
        private View moreButton;
        private View moreProgressBar;
        private View packUpButton;


        public FeedCommentHolder(View itemView) {
            super(itemView);
            this.replyText = (ReplyTextView) itemView.findViewById(R.id.tv_reply);
            this.feedLayout = itemView.findViewById(R.id.feed_comment_layout);
            this.bottomToolBar = itemView.findViewById(R.id.bottom_tool_bar);
            this.moreButton = itemView.findViewById(R.id.more);
            this.moreProgressBar = itemView.findViewById(R.id.more_progressbar);
            this.packUpButton = itemView.findViewById(R.id.pack_up);
        }
    }

    /**
     * Holds one top comment row's avatar, name, time and content views.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {
        private RemoteImageView publisherIcon;
        private TextView publisherName;
        private TextView publishTime;
        private ContentTextView contentView;

        public CommentHolder(View itemView) {
            super(itemView);

            this.publisherIcon = (RemoteImageView) itemView.findViewById(R.id.publisher_icon);
            this.publisherName = (TextView) itemView.findViewById(R.id.publisher_name);
            this.publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            this.contentView = (ContentTextView) itemView.findViewById(R.id.publish_content);
        }
    }

    /**
     * Carries one thread's next-page request: creating it marks the top comment as loading and
     * expandIfLoadOK, so applyFeedComments shows every reply once the page arrives.
     */
    private static class FeedCommentResponseListener extends TypedApiCallback<List<LessonComment>> {

        private CommentAdapter adapter;
        private LessonComment topComment;

        FeedCommentResponseListener(CommentAdapter adapter, LessonComment topComment) {
            this.adapter = adapter;
            this.topComment = topComment;
            this.topComment.expandIfLoadOK = true;
            this.topComment.loadingMoreFeedComment = true;
        }

        @Override
        public void onSuccess(ApiResponse<List<LessonComment>> body) {
            topComment.loadingMoreFeedComment = false;
            // Clears the loading flag and merges the page with actively true, which appends it and
            // advances the page counter.
            adapter.applyFeedComments(topComment, body.getData(), true);
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            // On failure both flags are cleared without refreshing the list, so later merges
            // follow the short view again.
            topComment.expandIfLoadOK = false;
            topComment.loadingMoreFeedComment = false;
        }
    }
}
