/*
 * Shows dated moment records as a flat list in which each day key gets one header row followed by
 * that day's records. Records sit in a map from day key to list. A separate list holds the same
 * keys in descending order, and position lookups walk it, so getItemCount, getItem and
 * getItemViewType agree only while the two are rebuilt together. addRecords merges a page into the
 * map and hands paging to the base adapter through hasMore. Clicks on row views go to a
 * MomentListener, and each view's tag holds the record or id that handler needs.
 */
package com.evrodor.module.grow.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.module.base.model.vo.GrowAlbum;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.grow.widget.TimelineDecoration;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GrowMomentAdapter extends PullRefreshListAdapter<RecyclerView.ViewHolder, Object, RecyclerView.ViewHolder, Object> implements TimelineDecoration.SectionAdapter {

    /**
     * Day key to that day's records. The TreeMap keeps keys ascending; display order comes from
     * dateKeys instead.
     */
    private final Map<String, List<GrowMomentRecord>> recordsByDate;

    public interface MomentListener {

        void onAddClick();

        void onRecordDelete(GrowMomentRecord record);

        void onItemClick(Long id);

        void onImagesClick(Long id, int position, ArrayList<String> imageUrls, boolean isFold);

        void onEdit(GrowMomentRecord record);

        void onShare(GrowMomentRecord record);
    }

    /**
     * The map's keys sorted in reverse string order, which for the yyyy-MM-dd keys puts the newest
     * day first. Every change to recordsByDate's key set must be followed by rebuildDateKeys.
     */
    private final List<String> dateKeys;

    private final int headerType = 3;
    private final int itemType = 4;
    /**
     * Set by addRecords before loadData runs, because hasMoreData reads this flag and ignores the
     * list it is given.
     */
    private boolean hasMore;

    private Date date;
    private MomentListener listener;
    /**
     * Height applied to each placeholder row in createViewHolder, so it must be set before those
     * rows are created.
     */
    private int itemHeight;
    private ArrayList<String> selectedDates;
    private boolean selectMode = false;

    public GrowMomentAdapter() {
        dateKeys = new ArrayList<>();
        recordsByDate = new TreeMap<>();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setSelectedDates(ArrayList<String> selectedDates) {
        // Notifies only when no list was held before or the new one differs by equals. Passing an
        // equal list keeps the old instance and skips the redraw.
        if (this.selectedDates == null || !this.selectedDates.equals(selectedDates)) {
            this.selectedDates = selectedDates;
            notifyDataSetChanged();
        }
    }

    public void setListener(MomentListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        // Clears the grouped data before the base refresh so the reload starts from an empty list
        // and not from old pages.
        dateKeys.clear();
        recordsByDate.clear();
        super.refresh();
    }

    @Override
    protected boolean hasMoreData(List<Object> newList) {
        return hasMore;
    }

    public void removeRecord(GrowMomentRecord data) {
        if (data == null) {
            return;
        }

        // Looks the record up by its normalized day key. A record whose day has no group is
        // ignored.
        List<GrowMomentRecord> items = recordsByDate.get(formatDateKey(data.recordTime));
        if (items == null) {
            return;
        }

        items.remove(data);
        // When the day's last record goes, its key is dropped and the key list is rebuilt, which
        // also removes that day's header row.
        if (items.isEmpty()) {
            recordsByDate.remove(formatDateKey(data.recordTime));
            rebuildDateKeys();
            Collections.sort(dateKeys, Collections.<String>reverseOrder());
        }

        notifyDataSetChanged();
        updateViewState();
    }

    /**
     * Parses the time with the day pattern and formats it back. The result is the map key, and
     * removeRecord, addRecords, onBindViewHolder and getItemViewType all look records up through
     * it.
     */
    private String formatDateKey(String date) {
        return DateUtils2.formatDate(DateUtils2.parseDate(date, "yyyy-MM-dd"), "yyyy-MM-dd");
    }

    public void addRecords(LoadType loadType, List<GrowMomentRecord> data) {
        // Page size here is the inherited pageSize. For example, with pageSize 20, a page of 20
        // records sets hasMore true and a page of 19 sets it false. A null page also ends paging.
        hasMore = data != null && data.size() >= pageSize;

        if (data != null) {
            for (GrowMomentRecord record : data) {
                List<GrowMomentRecord> items = recordsByDate.get(formatDateKey(record.recordTime));
                if (items == null) {
                    items = new ArrayList<>();
                    recordsByDate.put(formatDateKey(record.recordTime), items);
                }

                // Removes any record equal to this one before adding it, so a record arriving
                // again in a later page is kept once, in its new form.
                items.remove(record);
                items.add(record);
            }

            Collection<List<GrowMomentRecord>> values = recordsByDate.values();
            for (List<GrowMomentRecord> value : values) {
                if (value != null) {
                    // Each day's records are sorted in the reverse of the records' natural
                    // ordering after every merge, not only for the days this page touched.
                    Collections.sort(value, Collections.<GrowMomentRecord>reverseOrder());
                }
            }

            rebuildDateKeys();
        }

        // Passes no list. The rows come from recordsByDate, and the base adapter only gets the
        // paging state through hasMoreData.
        loadData(loadType, null);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    protected void showEmptyError(int emptyCode, String emptyDesc) {
        if (!selectMode) {
            super.showEmptyError(emptyCode, emptyDesc);
        } else {
            // In select mode the empty view gets a button that calls the listener's onAddClick,
            // the same callback the header row uses.
            getEmptyView().showStatusWithButton(emptyCode, emptyDesc, "选择其它日期", v -> onSelectOtherDate(v));
        }
    }

    private void onSelectOtherDate(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void rebuildDateKeys() {
        dateKeys.clear();
        dateKeys.addAll(recordsByDate.keySet());
        Collections.sort(dateKeys, Collections.<String>reverseOrder());
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        PlaceholderHolder holder = new PlaceholderHolder(inflate(R.layout.lo, parent));
        // Forces the placeholder's layout height to itemHeight. With the default of 0 the row
        // collapses.
        holder.itemView.getLayoutParams().height = itemHeight;
        holder.itemView.requestLayout();

        return holder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header and item types get holders. getItemViewType returns -1 past the last
        // row, and that type falls through to null.
        if (viewType == headerType) {
            StatisticItemHolder holder = new StatisticItemHolder(inflate(R.layout.ln, parent));
            holder.itemView.setOnClickListener(v -> onAddMomentClick(v));
            return holder;
        } else if (viewType == itemType) {
            GrowMomentViewHolder holder = new GrowMomentViewHolder(inflate(R.layout.lp, parent));
            // Each click target is wired once here. The handlers read the record or id from view
            // tags that onBindViewHolder sets, so a bind must happen before any click.
            holder.imageGrid.setOnImageItemClick((position, imageUrls, isFold) -> onImagesClick(holder, position, imageUrls, isFold));
            holder.contentText.setOnClickListener(v -> onExpandClick(v));
            holder.commentCountText.setOnClickListener(v -> onShareClick(v));
            holder.timeText.setOnClickListener(v -> onEditClick(v));
            holder.likeCountText.setOnClickListener(v -> onRetryClick(v));

            return holder;
        }

        return null;
    }

    private void onAddMomentClick(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void onImagesClick(GrowMomentViewHolder holder, int position, ArrayList<String> imageUrls, boolean isFold) {
        if (listener != null) {
            // The row's tag is the record id, set during binding.
            listener.onImagesClick((Long) holder.itemView.getTag(), position, imageUrls, isFold);
        }
    }

    private static void onExpandClick(View v) {
        GrowMomentRecord record = (GrowMomentRecord) v.getTag();
        // Expands the text to unlimited lines once and records that in isFold, so a later bind of
        // the same record keeps it expanded. A second click does nothing.
        if (!record.isFold) {
            record.isFold = true;
            ContentTextView textView = (ContentTextView) v;
            textView.setMaxLines(-1);
        }
    }

    /**
     * Shared by all item rows. It reads the Long id from the row's tag and is attached only to
     * rows that have some content.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick((Long) v.getTag());
            }
        }
    };

    private void onShareClick(View v) {
        if (listener != null) {
            listener.onShare((GrowMomentRecord) v.getTag());
        }
    }

    private void onEditClick(View v) {
        if (listener != null) {
            listener.onEdit((GrowMomentRecord) v.getTag());
        }
    }

    private void onRetryClick(View v) {
        if (listener != null) {
            listener.onRecordDelete((GrowMomentRecord) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof StatisticItemHolder) {
            final StatisticItemHolder titleHolder = (StatisticItemHolder) holder;
            // Header rows get a day key from getItem. The title omits the year when the day falls
            // in the current year. The value view shows an age computed from date, when a date has
            // been set.
            Date val = DateUtils2.parseDate(getItem(index).toString(), "yyyy-MM-dd");
            if (DateUtils2.isSameYear(val)) {
                titleHolder.titleView.setText(DateUtils2.formatDate(val, "MM-dd"));
            } else {
                titleHolder.titleView.setText(DateUtils2.formatDate(val, "yyyy-MM-dd"));
            }

            if (this.date != null) {
                titleHolder.valueView.setText(DateUtils2.getAge(this.date, val));
            }
        } else if (holder instanceof GrowMomentViewHolder) {
            final GrowMomentViewHolder growHolder = (GrowMomentViewHolder) holder;
            final GrowMomentRecord record = (GrowMomentRecord) getItem(index);

            List<GrowMomentRecord> items = recordsByDate.get(formatDateKey(record.recordTime));
            // The first record of its day gets no top padding, so it sits right under the header.
            // Later records get the dimension's spacing.
            int pos = items != null ? items.indexOf(record) : -1;
            if (pos == 0) {
                growHolder.itemView.setPadding(0, 0, 0, 0);
            } else {
                growHolder.itemView.setPadding(0, growHolder.itemView.getResources().getDimensionPixelSize(R.dimen.bn), 0, 0);
            }

            growHolder.itemView.setTag(Long.valueOf(record.id));
            if (record.resources == null || record.resources.size() == 0) {
                growHolder.imageGrid.setVisibility(View.GONE);
            } else {
                growHolder.imageGrid.setVisibility(View.VISIBLE);
                ArrayList<String> urls = new ArrayList<>();
                for (GrowAlbum growAlbum : record.resources) {
                    urls.add(growAlbum.resUrl);
                }
                growHolder.imageGrid.setDateSource(urls);
            }
            if (!TextUtils.isEmpty(record.tagDesc)) {
                growHolder.titleText.setText(record.tagDesc);
                growHolder.avatar.loadUrl(record.tagImg, R.drawable.s6);
                growHolder.container.setVisibility(View.VISIBLE);
            } else {
                growHolder.container.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(record.content)) {
                growHolder.contentText.setVisibility(View.VISIBLE);
                growHolder.contentText.setMText(record.content);
                // The line limit is 4 without images and 2 with them, and unlimited once the
                // record is expanded. The tag lets onExpandClick find the record.
                if (record.resources == null || record.resources.isEmpty()) {
                    growHolder.contentText.setMaxLines(4);
                } else {
                    growHolder.contentText.setMaxLines(2);
                }
                if (record.isFold) {
                    growHolder.contentText.setMaxLines(-1);
                } else {
                    if (record.resources == null || record.resources.isEmpty()) {
                        growHolder.contentText.setMaxLines(4);
                    } else {
                        growHolder.contentText.setMaxLines(2);
                    }
                }
                growHolder.contentText.setTag(record);
            } else {
                growHolder.contentText.setVisibility(View.GONE);
            }

            // A record with no tag text, content or images gets no row click and hides its meta
            // lines. Its action views still get the record tag, so their handlers never read an
            // older record.
            if (TextUtils.isEmpty(record.tagDesc)
                    && TextUtils.isEmpty(record.content)
                    && (record.resources == null || record.resources.size() == 0)) {
                growHolder.itemView.setOnClickListener(null);
                growHolder.ageText.setVisibility(View.GONE);
                growHolder.likeCountText.setVisibility(View.GONE);
                growHolder.likeCountText.setTag(record);
                growHolder.commentCountText.setTag(record);
                growHolder.timeText.setTag(record);
            } else {
                growHolder.itemView.setOnClickListener(itemClickListener);

                if (record.recordTime == null && record.address == null) {
                    growHolder.ageText.setVisibility(View.GONE);
                } else {
                    growHolder.ageText.setVisibility(View.VISIBLE);

                    String time = "";
                    Date date;
                    if (record.recordTime != null) {
                        // Shown only when recordTime is set, though the displayed time comes from
                        // createTime. As with headers, the year is omitted for the current year.
                        date = DateUtils2.parseDate(record.createTime, "yyyy-MM-dd HH:mm:ss");
                        if (DateUtils2.isSameYear(date)) {
                            time = DateUtils2.formatDate(date, "MM-dd HH:mm");
                        } else {
                            time = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                        }
                    }
                    // Relation, time and address fill the three slots of the caption, and a
                    // missing relation or address becomes an empty string.
                    growHolder.ageText.setText(String.format("%1$s发表于%2$s %3$s",
                            TextUtils.isEmpty(record.relation) ? "" : record.relation,
                            time,
                            record.address == null ? "" : record.address));

                    // likeCountText, the view that triggers onRecordDelete, is shown only when the
                    // record has images.
                    if (record.resources == null || record.resources.isEmpty()) {
                        growHolder.likeCountText.setVisibility(View.GONE);
                    } else {
                        growHolder.likeCountText.setVisibility(View.VISIBLE);
                        growHolder.likeCountText.setTag(record);
                    }
                    growHolder.commentCountText.setTag(record);
                    growHolder.timeText.setTag(record);

                }
            }
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object record) {

    }

    @Override
    public int getItemViewType(int position) {
        // Walks the days newest first. Each day takes one header position and then one position
        // per record. For example, day A with 2 records and day B with 1 give a header at 0, items
        // at 1 and 2, a header at 3, an item at 4, and -1 for 5.
        int count = 0;
        for (String date : dateKeys) {
            count++;
            if (count - 1 == position) {
                return headerType;
            }

            List<GrowMomentRecord> items = recordsByDate.get(formatDateKey(date));
            if (items != null) {
                int len = items.size();
                if (position >= count && position < count + len) {
                    return itemType;
                }
                count += items.size();
            }
        }

        return -1;
    }

    @Override
    public int getFirstPosition() {
        return 0;
    }

    @Override
    public int getLastPosition() {
        return getItemCount();
    }

    @Override
    protected String getEmptyText() {
        return "记住宝宝成长点滴，留下独一无二的记忆。";
    }

    @Override
    public Object getItem(int position) {
        int count = 0;
        for (String date : dateKeys) {
            count++;
            if (count - 1 == position) {
                return date;
            }

            // Same walk as getItemViewType, but returns the day key string for header positions
            // and the record itself for item positions. Past the end it returns null.
            List<GrowMomentRecord> items = recordsByDate.get(date);
            if (items != null) {
                int len = items.size();
                if (position >= count && position < count + len) {
                    return items.get(position - count);
                }
                count += items.size();
            }
        }

        return null;
    }

    @Override
    protected int getEmptyErrorCode() {
        return R.drawable.k4;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        count += countItems();

        return count;
    }

    public int countItems() {
        int count = 0;
        Collection<List<GrowMomentRecord>> values = recordsByDate.values();
        for (List<GrowMomentRecord> value : values) {
            // One row per day key, plus one per record in that day.
            count++;
            if (value != null) {
                count += value.size();
            }
        }

        return count;
    }

    @Override
    public boolean isGroupTail(int index) {
        // Looks at the row before index: true when that row is a record. Indexes at or past the
        // row count also return true. The row before index, when at or below 0, gives false.
        index--;
        if (index > 0 && index < getItemCount()) {
            int type = getItemViewType(index);
            return type == itemType;
        } else if (index >= getItemCount()) {
            // 最后一个
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isGroupHead(int index) {
        // Looks at the row before index and returns true only when it is a day header.
        index--;
        if (index >= 0 && index <= getItemCount()) {
            int type = getItemViewType(index);
            return type == headerType;
        } else {
            return false;
        }
    }

    @Override
    public boolean isHighlighted(int index) {
        return index == 1;
    }

}
