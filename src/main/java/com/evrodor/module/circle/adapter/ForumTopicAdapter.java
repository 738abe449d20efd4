/*
 * Turns pages of tagged forum items into a pull-to-refresh list with four row kinds: a sort
 * header, feed subjects, recommended forums and topic cards. Each TaggedValue's index is its view
 * type, and its value holds the data that row binds. Subject binding, praise, follow and duplicate
 * tracking are delegated to a PraiseBaseAdapter helper, which handlePageResult feeds before the
 * base class adds the page. Event handlers find items by id, update them in place and notify the
 * list, often with a payload string so that only part of a row is rebound.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.FeedViewHolder;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.viewholder.IconTextViewHolder;
import com.evrodor.module.circle.viewholder.JLQTopicViewHolder;
import com.evrodor.module.circle.viewholder.PKTopicViewHolder;
import com.evrodor.module.circle.holder.TaggedValue;
import com.evrodor.module.circle.weight.TipPopupWindow;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForumTopicAdapter extends SimplePullListAdapter<RecyclerView.ViewHolder, TaggedValue> {

    /**
     * View type ids; they must match the index each TaggedValue carries, because getItemViewType
     * returns that index as it is.
     */
    public static final int TYPE_SORT = 1;
    public static final int TYPE_SUBJECT = 2;
    public static final int TYPE_RECOMMEND = 3;
    public static final int TYPE_TOPIC = 4;
    protected Activity activity;
    /**
     * Shared helper that creates and binds subject rows and remembers which subjects are already
     * loaded across pages.
     */
    private final PraiseBaseAdapter topicHelper;
    private final PagerVisibilityOwner visibleOwner;
    private PtrCheckHandler refreshChecker;
    private DBSubjectCategory category;
    /**
     * Passed with each subject click to analytics, so clicks can be told apart by the screen that
     * created the adapter.
     */
    private final String source;


    public interface OnSortChangedListener {

        void onSortChanged(int sort);
    }


    private OnSortChangedListener sortListener;


    public ForumTopicAdapter(Activity activity, DBSubjectCategory category, String source, PagerVisibilityOwner visibleOwner, PtrCheckHandler refreshChecker) {
        this.topicHelper = new PraiseBaseAdapter(activity);
        this.activity = activity;
        this.category = category;
        this.source = source;
        this.visibleOwner = visibleOwner;
        this.refreshChecker = refreshChecker;

        // Subject and all-comment clicks are only logged here; opening them is left to the helper.
        topicHelper.setPostClickListener(subject -> logSubjectClick(subject));
        topicHelper.setMoreClickListener(subject -> logAllCommentClick(subject));
    }

    private void logSubjectClick(JLQData subject) {
        Analytics.trackEventWithTwoValues("forum_subject_click", subject.id, source);
    }

    private static void logAllCommentClick(JLQData subject) {
        Analytics.trackEventWithValue("forum_allcomment_c", subject.id);
    }


    public void setSortListener(OnSortChangedListener sortListener) {
        this.sortListener = sortListener;
    }

    public void setRefreshChecker(PtrCheckHandler refreshChecker) {
        this.refreshChecker = refreshChecker;
    }

    public void setCategory(DBSubjectCategory category) {
        this.category = category;
    }

    /**
     * The filter value is handed to the helper as its current user id.
     */
    public void setTopicFilter(Long topicFilter) {
        topicHelper.setCurrentUserId(topicFilter);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
        // Refresh needs an external checker: with none set it is refused, and otherwise the
        // checker and the base class must both allow it.
        return refreshChecker != null
                && refreshChecker.checkCanDoRefresh(frame, content, header)
                && super.checkCanDoRefresh(frame, content, header);
    }

    @Override
    protected boolean hasMoreData(List<TaggedValue> list) {
        // Answers from the flag computed in handlePageResult, not from the given list.
        return hasMore;
    }

    protected boolean hasMore;

    /**
     * 处理列表返回数据
     *
     * @param list
     */
    @Override
    protected void handlePageResult(List<TaggedValue> list) {
        // A first page starts a fresh list, so the helper forgets earlier ids and subjects seen
        // before can appear again.
        if (page == 1) {
            topicHelper.clearLoadedIds();
        }
        // Computed before duplicates are removed: with a page size of 20, a page of 20 items
        // containing 3 already loaded subjects still reports more data, and 17 items stay.
        hasMore = list != null && list.size() >= pageSize;

        List<JLQData> subList = new ArrayList<>();
        Iterator<TaggedValue> valueIterator = list.iterator();
        while (valueIterator.hasNext()) {
            TaggedValue value = valueIterator.next();
            if (value.getValue() instanceof JLQData) {
                JLQData subject = (JLQData) value.getValue();
                // Subjects already shown on earlier pages are removed from the page list itself,
                // so the base class never adds them twice; rows that are not subjects are kept
                // unchanged.
                if (topicHelper.isLoaded(subject)) {
                    valueIterator.remove();
                } else {
                    subList.add((JLQData) value.getValue());
                }
            }
        }

        // The helper must learn the new subjects before the base class adds the page, so later
        // pages can be checked against them.
        topicHelper.appendSubjects(subList);
        super.handlePageResult(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The sort row's click handler reads its TaggedValue from the title view tag that
        // bindSortHeader sets.
        if (viewType == TYPE_SORT) {
            IconTextViewHolder holder = new IconTextViewHolder(inflate(R.layout.ni, parent));
            holder.titleView.setOnClickListener(view -> onSortClick(parent, holder, view));
            return holder;
        } else if (viewType == TYPE_SUBJECT) {
            FeedViewHolder holder = topicHelper.createFeedHolder(parent);
            holder.summaryView.setForwardListener(webEvent -> trackThemeEvent(webEvent));
            return holder;
        } else if (viewType == TYPE_RECOMMEND) {
            return new JLQTopicViewHolder(inflate(R.layout.qb, parent), getUrlBuilder());
        } else {
            PKTopicViewHolder holder = new PKTopicViewHolder(inflate(R.layout.p5, parent));
            holder.setActivity(activity);
            return holder;
        }
    }

    private void onSortClick(ViewGroup parent, IconTextViewHolder holder, View view) {
        TaggedValue taggedValue = (TaggedValue) view.getTag();
        // The popup opens with the row's current Integer sort value as the selected option.
        TipPopupWindow.showAbove((Activity) parent.getContext(), holder.titleView, (Integer) taggedValue.getValue(), new TipPopupWindow.OptionListener() {
            @Override
            public void onOptionSelected(int option) {
                // The choice is written into the row's own TaggedValue and that row is redrawn
                // before the listener is told, so the header shows the new sort even if no
                // listener is set.
                taggedValue.setValue(option);
                notifyItemChanged(getItems().indexOf(taggedValue));
                if (sortListener != null) {
                    sortListener.onSortChanged(option);
                }
            }
        });
    }

    private static void trackThemeEvent(WebNavigator.Target webEvent) {
        if (webEvent instanceof WebNavigator.TopicLinkSpan) {
            WebNavigator.TopicLinkSpan event = (WebNavigator.TopicLinkSpan) webEvent;
            // Only topic link spans of type 13 are logged; other link targets pass through without
            // analytics.
            if (event.type == 13) {
                Analytics.trackEventWithValue("forum_theme_c", WebNavigator.parseId(event.value));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without payloads the row is fully rebound; otherwise only the first payload is read and
        // only the matching part of the row is updated.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String type = (String) payloads.get(0);
            // The praise and follow payloads rebind only subject rows, so they are ignored if the
            // item at this position is no longer a subject.
            if (type.equals("pay_loads_praise")) {
                if (getItem(position).getValue() instanceof JLQData) {
                    topicHelper.bindPraise((FeedViewHolder) holder, (JLQData) getItem(position).getValue(), true);
                }
            } else if (type.equals("pay_loads_view_point")) {
                // A topic rebind also plays the progress animation, which a full bind does not.
                bindTopicItemAndPlay((PKTopicViewHolder) holder, getItem(position), position);
            } else if (type.equals("pay_loads_view_follow")) {
                if (getItem(position).getValue() instanceof JLQData) {
                    topicHelper.bindFollowButton((FeedViewHolder) holder, (JLQData) getItem(position).getValue());
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);
        TaggedValue value = getItem(position);
        if (type == TYPE_SORT) {
            bindSortHeader((IconTextViewHolder) holder, value);
        } else if (type == TYPE_SUBJECT) {
            bindJlqItem((FeedViewHolder) holder, value);
        } else if (type == TYPE_RECOMMEND) {
            bindForumTopic((JLQTopicViewHolder) holder, value);
        } else if (type == TYPE_TOPIC) {
            bindTopicItem((PKTopicViewHolder) holder, value, position);
        }
    }

    protected void bindSortHeader(IconTextViewHolder holder, TaggedValue value) {
        if (value.getValue() instanceof Integer) {
            // Sort value 1 shows default order and any other Integer shows time order; a value
            // that is not an Integer falls back to default order.
            if ((Integer) value.getValue() == 1) {
                holder.titleView.setText("默认排序");
                holder.avatarView.setImageResource(R.drawable.j3);
            } else {
                holder.titleView.setText("时间排序");
                holder.avatarView.setImageResource(R.drawable.s2);
            }
        } else {
            holder.titleView.setText("默认排序");
            holder.avatarView.setImageResource(R.drawable.j3);
        }
        // Stores the item on the title view so onSortClick can read and update it.
        holder.titleView.setTag(value);
    }

    protected void bindJlqItem(FeedViewHolder holder, TaggedValue value) {
        topicHelper.bindItem(holder, (JLQData) value.getValue());
    }

    protected void bindForumTopic(JLQTopicViewHolder holder, TaggedValue value) {
        ResultForumTopic forum = (ResultForumTopic) value.getValue();
        // The current category's name is copied into the topic data on each bind, so setCategory
        // affects rows bound afterwards; category must not be null here.
        forum.categoryName = category.getName();
        holder.jlqView.setForum(forum);
        holder.jlqView.setPagerVisibleOwner(visibleOwner);
    }

    protected void bindTopicItem(PKTopicViewHolder holder, TaggedValue value, int position) {
        // Consecutive topic cards get no top spacing, while a card following any other row type
        // gets the dimension spacing; the first row keeps its current padding.
        if (position > 0) {
            TaggedValue preValue = getItem(position - 1);
            //绑定时根据前一项的类型调整顶部padding
            View view = holder.itemView;
            int interval = (int) view.getContext().getResources().getDimension(R.dimen.da);
            if (preValue.getIndex() == TYPE_TOPIC) {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
            } else {
                view.setPadding(view.getPaddingLeft(), interval, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
        ResultForumTopic topic = (ResultForumTopic) value.getValue();
        // A topic viewType of 0 shows the PK panel; any other value shows the normal panel.
        if (topic.viewType == 0) {
            holder.showPkPanel();
        } else {
            holder.showNormalPanel();
        }
        holder.bindTopic(topic);
        holder.setActivity(activity);
    }

    protected void bindTopicItemAndPlay(PKTopicViewHolder holder, TaggedValue value, int position) {
        bindTopicItem(holder, value, position);
        holder.animateProgress();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever index the item was tagged with.
        return getItem(position).getIndex();
    }


    public void onEvent(StatusMessage message) {
        // Each case updates at most one matching item and stops at the first match; codes not
        // listed are ignored.
        switch (message.code) {
            // Replaces a subject's data with the event payload and rebinds its whole row.
            case 4002:
                if (message.getPayload() instanceof JLQData) {
                    JLQData subject = (JLQData) message.getPayload();
                    for (int i = 0; i < getItems().size(); i++) {
                        TaggedValue taggedValue = getItems().get(i);
                        if (taggedValue.getValue() instanceof JLQData) {
                            JLQData value = (JLQData) taggedValue.getValue();
                            if (value.id == subject.id) {
                                value.updateOf(subject);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                break;
            // Both codes add the reply to the subject it names, matched by subject id, and redraw
            // that row.
            case 4003:
            case 4004:
                Reply addReply = (Reply) message.getPayload();
                if (addReply != null) {
                    for (int i = 0; i < getItems().size(); i++) {
                        TaggedValue taggedValue = getItems().get(i);
                        if (taggedValue.getValue() instanceof JLQData) {
                            JLQData subject = (JLQData) taggedValue.getValue();
                            if (subject.id == addReply.subjectId) {
                                subject.addReply(addReply);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                break;

            // Removes the reply from its subject and redraws the row.
            case 4005:
                Reply deleteReply = (Reply) message.getPayload();
                if (deleteReply != null) {
                    for (int i = 0; i < getItems().size(); i++) {
                        TaggedValue taggedValue = getItems().get(i);
                        if (taggedValue.getValue() instanceof JLQData) {
                            JLQData subject = (JLQData) taggedValue.getValue();
                            if (subject.id == deleteReply.subjectId) {
                                subject.removeReply(deleteReply);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                break;
            // Removes the subject whose id equals the payload; the loop breaks right after
            // removing, so the iteration does not continue over the changed list.
            case 4007:
                if (message.getPayload() instanceof Long) {
                    long id = (Long) message.getPayload();
                    for (TaggedValue tagValue : getItems()) {
                        if (tagValue.getValue() instanceof JLQData) {
                            JLQData subject = (JLQData) tagValue.getValue();
                            if (subject.id == id) {
                                removeItem(getItems().indexOf(tagValue));
                                break;
                            }
                        }
                    }
                }
                break;
            // Updates the subject, but rebinds only its praise view through the payload.
            case 4008:
                if (message.getPayload() instanceof JLQData) {
                    JLQData subject = (JLQData) message.getPayload();
                    for (int i = 0; i < getItems().size(); i++) {
                        TaggedValue taggedValue = getItems().get(i);
                        if (taggedValue.getValue() instanceof JLQData) {
                            JLQData value = (JLQData) taggedValue.getValue();
                            if (value.id == subject.id) {
                                value.updateOf(subject);
                                notifyItemChanged(i, "pay_loads_praise");
                                break;
                            }
                        }
                    }
                }
                break;
            // Updates a topic card and rebinds it with the point payload, which also replays its
            // progress animation.
            case 4009:
                if (message.getPayload() instanceof ResultForumTopic) {
                    ResultForumTopic other = (ResultForumTopic) message.getPayload();
                    for (int i = 0; i < getItems().size(); i++) {
                        TaggedValue value = getItems().get(i);
                        if (value.getValue() instanceof ResultForumTopic) {
                            ResultForumTopic topic = (ResultForumTopic) value.getValue();
                            if (topic.id == other.id) {
                                topic.updateOf(other);
                                notifyItemChanged(i, "pay_loads_view_point");
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Unlike onEvent, every subject row whose author is in the message is updated, not just the
     * first one.
     */
    public void onUserFollowChanged(ListMessage message) {
        List<TaggedValue> list = getItems();
        for (int i = 0; i < list.size(); i++) {
            TaggedValue value = list.get(i);
            if (value.getValue() instanceof JLQData) {
                JLQData data = (JLQData) value.getValue();
                if (data.user != null && data.user.id != null) {
                    if (message.containsId(data.user.id)) {
                        // Message code 1 marks the author as followed; any other code marks them
                        // as not followed.
                        data.user.isFollow = message.code == 1;
                        notifyItemChanged(i, "pay_loads_view_follow");
                    }
                }
            }
        }
    }

}
