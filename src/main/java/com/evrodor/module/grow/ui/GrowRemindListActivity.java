/*
 * Shows a child's growth reminders as a vertical timeline that pages in both directions around one
 * reminder. onCreate reads the launch id, wires the RecyclerView, the TimelineDecoration and a
 * back-to-current button, then calls loadLater for the first page. The adapter lays out a header
 * row, the reminders and a footer row. Binding the header or footer while it is in a loadable
 * state calls loadEarlier or loadLater, so scrolling to either end fetches the next page; the
 * callbacks prepend or append it and advance earlierState or laterState. The row whose code equals
 * reminderId is drawn as today's row, and the back-to-current button scrolls to it.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultGrowRemind;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowthLogApi;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.widget.TimelineDecoration;
import com.evrodor.yeemiao.R;

import java.util.Date;
import java.util.List;

@Route(path = "/grow/activity/remind/list")
public class GrowRemindListActivity extends ActionBarActivity implements View.OnClickListener {

    private GrowRemindAdapter adapter;
    /**
     * Full-page status view driven only by the first later-direction load. It is shown before that
     * request, hidden when data arrives, or switched to an empty or error message whose click
     * retries loadLater.
     */
    private EmptyView emptyView18;
    /**
     * Launch id exactly as passed in the "id" extra, -1 when absent. It decides whether the
     * back-to-current button is set up, and it is forwarded when the end-of-list text is clicked.
     */
    private int reminderCode;
    /**
     * Working copy of the launch id, used in requests and to find the current row. loadEarlier may
     * overwrite it with the first loaded reminder's code while it is still negative.
     */
    private int reminderId;
    private LinearLayoutManager layoutManager;
    private RoundRectTextView backTopButton;
    /**
     * Records the button's current state so show and hide animate only on a real change, since
     * onScrolled fires many times during a single scroll.
     */
    private boolean backTopVisible;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);

        reminderCode = getIntent().getIntExtra("id", -1);
        // Kept as a separate field because reminderId can be rewritten later, while reminderCode
        // keeps the launch value.
        reminderId = reminderCode;
        setTitle("成长提醒");
        backTopButton = (RoundRectTextView) findViewById(R.id.ek);
        emptyView18 = (EmptyView) findViewById(R.id.mt);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.a8r);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter implements TimelineDecoration.SectionAdapter, so the decoration asks it for
        // group heads, tails and the first and last covered positions when drawing.
        TimelineDecoration timelineDecoration = new TimelineDecoration(this, R.id.ahf);
        timelineDecoration.setShowLastItemTop(true);
        timelineDecoration.setShowAllLines(false);
        recyclerView.addItemDecoration(timelineDecoration);

        // Only a specific requested reminder gives a current row to return to; without one the
        // button is removed.
        if (reminderCode != -1) {
            BubbleDrawable.apply(backTopButton, getResources().getColor(R.color.eb),
                    getResources().getDimensionPixelSize(R.dimen.e7),
                    getResources().getDimensionPixelSize(R.dimen.em),
                    getResources().getColor(R.color.c9), 0, 0);
            backTopButton.setOnClickListener(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // findCurrentPosition returns an adapter position with the header counted as
                    // 0, which matches the layout manager's positions. The button appears once
                    // that row leaves the visible range, e.g. current row 12 with rows 20 to 28
                    // visible. With no match it returns 0, so the button then tracks the header.
                    int pos = adapter.findCurrentPosition();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (pos < first || pos > last) {
                        showBackTop();
                    } else {
                        hideBackTop();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });
        } else {
            backTopButton.setVisibility(View.GONE);
        }
        // Created without a list, so getItemCount stays 0 and no header or footer is bound until
        // loadLater delivers reminders.
        adapter = new GrowRemindAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.loadLater();

    }

    @Override
    protected void reportPageTrace() {
        // Page-view event that sends the current child id both as the event id and as the child
        // id, together with the time spent on the page.
        EventBuilder.create("ertongjiankang_chengzhangtixingxiangqing_v").withId(AccountManager.getInstance().getUser().getCurrentChildId()).withChildId(AccountManager.getInstance().getUser().getCurrentChildId()).withDuration(getPageDuration()).send();
    }

    /**
     * hideBackTop and showBackTop both check backTopVisible first, so the fade animation runs once
     * per change instead of on every scroll callback.
     */
    private void hideBackTop() {
        if (backTopVisible) {
            backTopVisible = false;
            backTopButton.setVisibility(View.GONE);
            backTopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.u));
        }
    }

    private void showBackTop() {
        if (!backTopVisible) {
            backTopVisible = true;
            backTopButton.setVisibility(View.VISIBLE);
            backTopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.t));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ek) {
            // Puts the current row at the top of the list with zero offset.
            int pos = adapter.findCurrentPosition();
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Adapter positions are 0 for the header, 1..n for the reminders in items, and n+1 for the
     * footer; getItem subtracts one to map back. earlierState drives the header and laterState
     * drives the footer, and the bind code both reads and advances these states, so binding is
     * where paging starts.
     */
    public class GrowRemindAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ResultGrowRemind> implements TimelineDecoration.SectionAdapter {
        /**
         * A response with at least this many reminders counts as a full page, meaning more may
         * follow in that direction.
         */
        final int pageSize = 20;

        /**
         * Consecutive values from 1 to 12. The header uses the first six and the footer uses the
         * stateFooter ones, and each bound holder keeps its last state in its view tag for
         * comparison on the next bind.
         */
        final int stateIdle = 1;
        final int stateLoading = stateIdle + 1;
        final int stateSuccess = stateLoading + 1;
        final int stateFailed = stateSuccess + 1;
        final int stateEmpty = stateFailed + 1;
        final int stateNoMore = stateEmpty + 1;
        final int stateFooterMore = stateNoMore + 1;
        final int stateFooterLoaded = stateFooterMore + 1;
        final int stateFooterError = stateFooterLoaded + 1;
        final int stateFooterEmpty = stateFooterError + 1;
        final int stateFooterHidden = stateFooterEmpty + 1;
        final int stateFooterGone = stateFooterHidden + 1;


        /**
         * Final with constant initialisers, which makes them compile-time constants usable as case
         * labels in the switches below.
         */
        final int typeHeader = 1;
        final int typeFooter = typeHeader + 1;
        final int typeItem = typeFooter + 1;
        final int typeToday = typeItem + 1;


        /**
         * The starting states make the first header bind start an earlier load and the first
         * footer bind start a later load.
         */
        int earlierState = stateIdle;
        int laterState = stateFooterMore;
        private ResultGrowRemind cachedRemind;
        /**
         * Stays 1 until the first non-empty page is appended. An empty or failed first response
         * leaves it at 1, which keeps the full-page view in charge of the status.
         */
        private int loadCount = 1;
        private int prependCount = 1;

        GrowRemindAdapter(List<ResultGrowRemind> datas) {
            super(datas);
        }

        /**
         * Requests the reminders that are prepended before the first loaded one, anchored on that
         * reminder's code, or on reminderId when nothing is loaded. The call differs from
         * loadLater's only in the anchor and in a final argument of 0 instead of 1.
         */
        public void loadEarlier() {
            if (reminderId >= 0) {
                int last;
                if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                    last = adapter.getItems().get(0).growthReminderCode;
                    Analytics.trackEventWithValue("newgrowth_notice_more_c", null);
                } else {
                    last = reminderId;
                }
                // Set before the request so that a rebind of the header while waiting only shows
                // text and does not issue another request.
                earlierState = stateLoading;
                String dateStr = DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                GrowthLogApi.getGrowthRemindList(GrowRemindListActivity.this, reminderId, last, dateStr, 0, new TypedApiCallback<List<ResultGrowRemind>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<ResultGrowRemind>> response) {
                        List<ResultGrowRemind> datas = response.getData();
                        adapter.prependReminders(datas);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        adapter.showLoadEarlierError();
                    }
                });
            } else {
                // With no usable id, nothing is requested: the first loaded reminder becomes
                // reminderId and the state becomes failed. The header bind shows the failure text,
                // and the following bind, seeing failed twice, resets to idle and calls
                // loadEarlier again, now anchored on that reminder.
                if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                    reminderId = adapter.getItems().get(0).growthReminderCode;
                }
                earlierState = stateFailed;
            }
        }

        /**
         * Requests the reminders after the last loaded one and appends them. When the list is
         * empty it anchors on reminderId and shows the full-page empty view first.
         */
        public void loadLater() {
            int last;
            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                last = adapter.getItems().get(adapter.getItems().size() - 1).growthReminderCode;
            } else {
                last = reminderId;
                emptyView18.showEmptyLayout();

            }
            // Marks a request in flight. The footer bind only calls loadLater for stateFooterMore
            // or stateFooterError, so this prevents repeat requests while the footer stays bound.
            laterState = stateFooterLoaded;
            String dateStr = DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            // A value of -1 means no id and is sent as null; this local reminderCode shadows the
            // field of the same name.
            Integer reminderCode = reminderId == -1 ? null : reminderId;
            Integer lastCode = last == -1 ? null : last;
            GrowthLogApi.getGrowthRemindList(GrowRemindListActivity.this, reminderCode, lastCode, dateStr, 1, new TypedApiCallback<List<ResultGrowRemind>>() {
                @Override
                public void onSuccess(ApiResponse<List<ResultGrowRemind>> response) {
                    List<ResultGrowRemind> datas = response.getData();
                    // Only the first page decides the full-page view: no data shows the empty
                    // message with a retry, and data hides it.
                    if (loadCount == 1) {
                        if (datas == null || datas.size() == 0) {
                            emptyView18.showErrorStatus("暂无成长提醒哦~", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    adapter.loadLater();
                                }
                            });
                        } else {
                            emptyView18.hide();
                        }
                    }
                    // Called for empty results too, so the footer still moves to its end state.
                    adapter.appendReminders(datas);
                }

                @Override
                public void onError(ApiException exception) {
                    adapter.showLoadLaterError();
                    // Later failures only change the footer; a failure on the first load also
                    // shows the server's detail with a retry on the full-page view.
                    if (loadCount == 1) {
                        emptyView18.showErrorStatus(exception.getDetail(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.loadLater();
                            }
                        });
                    }
                }
            });
        }

        public void appendReminders(List<ResultGrowRemind> items) {
            if (items != null && items.size() > 0) {
                // Index in items where the first new reminder lands; on the first page this is 0.
                int nextPos = this.items.size();
                this.items.addAll(items);
                // A full page leaves the footer in stateFooterError, which the footer bind treats
                // like stateFooterMore and loads again. Fewer than 20 items means the end was
                // reached.
                if (items.size() >= pageSize) {
                    laterState = stateFooterError;
                } else {
                    laterState = stateFooterHidden;
                }
                // On the first page without a target reminder, the list jumps to its end with the
                // footer forced to the end state. With a target, it scrolls to nextPos, which is 0
                // on the first page, the header row.
                if (loadCount == 1) {
                    if (reminderId == -1) {
                        laterState = stateFooterHidden;
                        notifyDataSetChanged();
                        // This is the footer row; e.g. 8 reminders give 10 rows, so the scroll
                        // goes to position 9.
                        layoutManager.scrollToPosition(getItemCount() - 1);
                    } else {
                        notifyDataSetChanged();
                        layoutManager.scrollToPositionWithOffset(nextPos, 0);
                    }
                } else {
                    notifyDataSetChanged();
                }
                loadCount++;
            } else {
                // Null or empty result: nothing is added and loadCount is unchanged.
                laterState = stateFooterHidden;
                notifyDataSetChanged();
            }
        }

        void showLoadLaterError() {
            // Shows the failure text. On the next footer bind this state is seen a second time and
            // reset to stateFooterMore, which retries.
            laterState = stateFooterEmpty;
            notifyDataSetChanged();
        }

        void prependReminders(List<ResultGrowRemind> items) {
            if (items != null && items.size() > 0) {
                prependCount++;
                this.items.addAll(0, items);
                // A full page sets stateSuccess, so the header's next bind loads further back. A
                // short page sets stateEmpty, which hides the header text and moves the timeline's
                // first position to 1.
                if (items.size() >= pageSize) {
                    earlierState = stateSuccess;
                } else {
                    earlierState = stateEmpty;
                }
                notifyDataSetChanged();
                // Keeps the reminder that was first before the insert at the top. For example, 20
                // new reminders take positions 1 to 20, so the old first reminder is now at 21.
                layoutManager.scrollToPositionWithOffset(items.size() + 1, 0);
            } else {
                earlierState = stateEmpty;
                notifyDataSetChanged();
            }
        }

        void showLoadEarlierError() {
            // The first header bind after this shows the failure text, and the bind after that
            // retries through the reset in onBindViewHolder.
            earlierState = stateFailed;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer share one layout and holder; any unknown type falls back to a
            // normal reminder row.
            switch (viewType) {
                case typeHeader:
                case typeFooter:
                    return new FooterViewHolder(inflate(R.layout.i0, parent));
                case typeToday:
                    return new TodayViewHolder(inflate(R.layout.i3, parent));
                case typeItem:
                default:
                    return new ReminderViewHolder(inflate(R.layout.i2, parent));

            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case typeHeader:
                    FooterViewHolder headerViewHolder = (FooterViewHolder) holder;
                    headerViewHolder.itemView.setVisibility(View.VISIBLE);
                    // The tag holds the state from this holder's previous bind. A failure seen on
                    // two binds in a row is reset to idle, so the header retries once it is bound
                    // again after showing the failure text.
                    Integer lstHeader = (Integer) headerViewHolder.itemView.getTag();

                    if (lstHeader != null && lstHeader == stateFailed && earlierState == stateFailed) {
                        earlierState = stateIdle;
                    }
                    headerViewHolder.itemView.setTag(earlierState);

                    // Idle or success means older reminders may exist. Binding starts loadEarlier,
                    // which moves the state to loading (or to failed when there is still no id),
                    // and the tag records that new state.
                    if (earlierState == stateIdle || earlierState == stateSuccess) {
                        headerViewHolder.footerView.setVisibility(View.VISIBLE);
                        headerViewHolder.footerText.setVisibility(View.VISIBLE);
                        headerViewHolder.footerText.setText("查看更早提醒");
                        loadEarlier();
                        headerViewHolder.itemView.setTag(earlierState);
                    }
                    if (earlierState == stateFailed) {
                        headerViewHolder.footerView.setVisibility(View.GONE);
                        headerViewHolder.footerText.setVisibility(View.VISIBLE);
                        headerViewHolder.footerText.setText("加载失败");
                    }
                    if (earlierState == stateLoading) {
                        headerViewHolder.footerView.setVisibility(View.VISIBLE);
                        headerViewHolder.footerText.setText("查看更早提醒");
                    }
                    // Empty hides the header's content, but the row itself stays in the adapter.
                    if (earlierState == stateEmpty) {
                        headerViewHolder.footerView.setVisibility(View.GONE);
                        headerViewHolder.footerText.setVisibility(View.GONE);
                        headerViewHolder.footerText.setText("加载完成");
                    }
                    if (earlierState == stateNoMore) {
                        headerViewHolder.footerView.setVisibility(View.GONE);
                        headerViewHolder.footerText.setVisibility(View.GONE);
                    }
                    break;
                case typeFooter:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    //返回的上次的值
                    Integer lstHolderTag = (Integer) footerViewHolder.itemView.getTag();
                    footerViewHolder.itemView.setTag(earlierState);
                    // Same retry rule as the header: a failure seen on two consecutive binds goes
                    // back to stateFooterMore and is loaded again below.
                    if (lstHolderTag != null && lstHolderTag == stateFooterEmpty && laterState == stateFooterEmpty) {
                        laterState = stateFooterMore;
                    }

                    footerViewHolder.itemView.setTag(laterState);

                    // Both states mean more may follow. loadLater switches laterState to
                    // stateFooterLoaded before its request, and the tag stores that value.
                    if (laterState == stateFooterMore || laterState == stateFooterError) {
                        footerViewHolder.footerView.setVisibility(View.VISIBLE);
                        footerViewHolder.footerText.setVisibility(View.VISIBLE);
                        footerViewHolder.footerText.setText("加载更多");
                        footerViewHolder.footerText.setOnClickListener(null);
                        footerViewHolder.footerText.getPaint().setFakeBoldText(false);

                        footerViewHolder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.iv));
                        footerViewHolder.footerText.setTextColor(getResources().getColor(R.color.e5));
                        loadLater();
                        footerViewHolder.itemView.setTag(laterState);
                    }
                    // Request in flight: same text and styling as above, but no new request.
                    if (laterState == stateFooterLoaded) {
                        footerViewHolder.footerView.setVisibility(View.VISIBLE);
                        footerViewHolder.footerText.setText("加载更多");
                        footerViewHolder.footerText.setOnClickListener(null);
                        footerViewHolder.footerText.getPaint().setFakeBoldText(false);
                        footerViewHolder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.iv));
                        footerViewHolder.footerText.setTextColor(getResources().getColor(R.color.e5));
                    }
                    if (laterState == stateFooterEmpty) {
                        footerViewHolder.footerView.setVisibility(View.GONE);
                        footerViewHolder.footerText.setVisibility(View.VISIBLE);
                        footerViewHolder.footerText.setOnClickListener(null);
                        footerViewHolder.footerText.getPaint().setFakeBoldText(false);
                        footerViewHolder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.iv));
                        footerViewHolder.footerText.setTextColor(getResources().getColor(R.color.e5));
                        footerViewHolder.footerText.setText("加载失败");
                    }
                    // End of the list: bold end message whose click goes through
                    // moreClickListener. The other states clear the listener because holders are
                    // reused.
                    if (laterState == stateFooterHidden) {
                        footerViewHolder.footerView.setVisibility(View.GONE);
                        footerViewHolder.footerText.setVisibility(View.VISIBLE);
                        footerViewHolder.footerText.setOnClickListener(moreClickListener);
                        footerViewHolder.footerText.setText("暂未有更多内容，去看看宝宝的成长记录吧");
                        footerViewHolder.footerText.getPaint().setFakeBoldText(true);
                        footerViewHolder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j8));
                        footerViewHolder.footerText.setTextColor(getResources().getColor(R.color.e7));
                    }
                    if (laterState == stateFooterGone) {
                        footerViewHolder.footerView.setVisibility(View.INVISIBLE);
                        footerViewHolder.footerText.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Today row: the item at the current position, labelled with the fixed today text
                // instead of a date.
                case typeToday:
                    TodayViewHolder todayViewHolder = (TodayViewHolder) holder;
                    ResultGrowRemind todayItem = getItem(position);
                    todayViewHolder.dateText.setText("今天");
                    todayViewHolder.dateText.setTextColor(getResources().getColor(R.color.e0));
                    todayViewHolder.ageText.setText(todayItem.ageContent);
                    todayViewHolder.contentText.setText(todayItem.content);
                    break;
                case typeItem:
                default:
                    // Other reminder rows show no date and no divider.
                    ReminderViewHolder reminderViewHolder = (ReminderViewHolder) holder;
                    ResultGrowRemind growRemind = getItem(position);
                    reminderViewHolder.dateText.setText("");
                    reminderViewHolder.divider.setVisibility(View.GONE);
                    reminderViewHolder.ageText.setText(growRemind.ageContent);
                    reminderViewHolder.contentText.setText(growRemind.content);
                    break;
            }
        }

        /**
         * Shifts the position by one for the header, and returns null for the header, the footer
         * and any out-of-range position.
         */
        public ResultGrowRemind getItem(int position) {
            ResultGrowRemind ill = null;
            position = position - 1;
            if (items != null && position >= 0 && items.size() > position) {
                ill = items.get(position);
            }
            return ill;
        }

        public ResultGrowRemind getRawItem(int position) {
            return getItem(position);
        }

        @Override
        public int getItemCount() {
            // Zero when there are no reminders, so header and footer only appear alongside them;
            // otherwise two extra rows, e.g. 5 reminders give 7.
            if (items.size() == 0) {
                return 0;
            }
            return items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Header and footer are checked first, so position 0 stays the header even when
            // findCurrentPosition returns 0 for no match.
            if (position == 0) {
                return typeHeader;
            }
            if (position == getItemCount() - 1) {
                return typeFooter;
            }
            if (position == findCurrentPosition()) {
                return typeToday;
            }
            return typeItem;
        }

        /**
         * Returns the adapter position of the reminder whose code equals reminderId, or 0 when
         * none does. The matched object is cached, so after a prepend indexOf finds its new place:
         * at index 3 it is position 4, and after 20 earlier reminders are inserted it is position
         * 24.
         */
        int findCurrentPosition() {
            if (cachedRemind != null && items.contains(cachedRemind)) {
                return items.indexOf(cachedRemind) + 1;
            }
            // The scan walks adapter positions, so getItem already applies the shift by one and i
            // is returned unchanged.
            for (int i = 0; i < getItemCount(); i++) {
                ResultGrowRemind item = getItem(i);
                if (item != null && item.growthReminderCode == reminderId) {
                    cachedRemind = item;
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean isGroupTail(int position) {
            int currentPosition = findCurrentPosition();
            if (currentPosition == position) {
                return false;
            }
            return position == 0 && earlierState != stateEmpty ||
                    position == getItemCount() - 1 && laterState != stateFooterHidden;
        }

        @Override
        public boolean isGroupHead(int position) {
            // Every reminder row except the current one is a group head; the header and footer
            // never are.
            int currentPosition = findCurrentPosition();
            if (currentPosition == position) {
                return false;
            }
            return position > 0 && position < getItemCount() - 1;
        }

        @Override
        public boolean isHighlighted(int position) {
            return false;
        }

        @Override
        public int getFirstPosition() {
            // First row the timeline covers: the header, or the first reminder once no earlier
            // page remains.
            return earlierState != stateEmpty ? 0 : 1;
        }

        @Override
        public int getLastPosition() {
            // Last row the timeline covers: the last reminder when the footer shows the end
            // message, otherwise the footer. For example, 5 reminders give 7 rows, so this returns
            // 5 or 6.
            if (laterState == stateFooterHidden) {
                return getItemCount() - 2;
            }
            return getItemCount() - 1;
        }

        private View.OnClickListener moreClickListener = v -> onMoreClicked(v);

        private void onMoreClicked(View v) {
            // Reopens the reminder list route with the launch code, not with the possibly
            // rewritten reminderId.
            GrowRouter.openRemindList(GrowRemindListActivity.this, reminderCode, false);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever reminders are prepended.
            return position;
        }
    }

    /**
     * Looks up the row's age, date, content and divider views once per holder; the bind code sets
     * their text and visibility.
     */
    private static class ReminderViewHolder extends RecyclerView.ViewHolder {
        protected TextView ageText;
        protected TextView dateText;
        protected TextView contentText;
        protected View divider;

        ReminderViewHolder(View itemView) {
            super(itemView);
            ageText = (TextView) itemView.findViewById(R.id.b1);
            dateText = (TextView) itemView.findViewById(R.id.a9b);
            contentText = (TextView) itemView.findViewById(com.umeng.R.id.content);
            divider = itemView.findViewById(R.id.ag2);
        }
    }

    /**
     * Non-static because its click handler reads the activity's title helper. The extra link opens
     * the mother home route with "育儿" and that helper, then sends a click event carrying the
     * current child id.
     */
    private class TodayViewHolder extends ReminderViewHolder {
        protected LinearLayout moreLayout;

        public TodayViewHolder(View itemView) {
            super(itemView);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.qu);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MotherRouter.openMotherHome(v.getContext(), "育儿", getTitleHelper(), false);
                    EventBuilder builder = EventBuilder.create("chengzhangtixing_chakangengduo_c");
                    Long currentChildId = AccountManager.getInstance().getUser().getCurrentChildId();
                    builder.withId(currentChildId);
                    builder.withChildId(currentChildId);
                    builder.send();
                }
            });
        }
    }


    /**
     * Used for both the header and the footer row; footerView and footerText are shown, hidden or
     * relabelled according to that row's state.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private View footerView;
        private TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.wa);
            footerText = (TextView) itemView.findViewById(R.id.wb);
        }
    }

}
