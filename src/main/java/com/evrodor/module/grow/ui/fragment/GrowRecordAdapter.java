/*
 * Shows a child's records in a RecyclerView as a timeline grouped by day, with a chart header
 * above them. setRecords files each record under the yyyy-MM-dd prefix of its sortTime in
 * recordsByDate, sorts each day's list in reverse order, rebuilds the descending dateKeys list and
 * then calls the base class's loadData. refresh() empties both structures first, so only a refresh
 * starts clean; other loads add to what is already held. Positions are flattened so that each date
 * row is followed by that day's records: getItem and getItemViewType walk dateKeys and
 * recordsByDate to resolve a position, and getItemCount sums the map. Binding decodes each
 * record's extra JSON into a type-specific model to fill its row, and stores the record as the
 * row's tag so that clicks can pass it to OnRecordActionListener. The SectionAdapter methods tell
 * TimelineDecoration where each date group starts and ends.
 */
package com.evrodor.module.grow.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.model.vo.FeedRecipe;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.grow.widget.TimelineDecoration;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 记录Adapter
 */
public class GrowRecordAdapter extends PullRefreshListAdapter implements TimelineDecoration.SectionAdapter {

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder: a day header row,
     * an ordinary record row, and a weight, height or head-size row.
     */
    private final int TYPE_DATE = 1;
    private final int TYPE_RECORD = 2;
    private final int TYPE_GROWTH = 3;

    /**
     * Keys of recordsByDate in descending string order. Because the keys are "yyyy-MM-dd"
     * prefixes, string order is also date order, so the newest day comes first. The list must be
     * rebuilt by updateDateKeys after every change to the map.
     */
    private final List<String> dateKeys = new ArrayList<>();
    /**
     * Day key mapped to that day's records, each list sorted in reverse order. The map keeps
     * entries added across load-more pages until refresh() clears it.
     */
    private final Map<String, List<GrowStatisticRecord>> recordsByDate = new TreeMap<>();
    private GrowRecordAdapter.OnRecordActionListener listener;
    /**
     * Child id passed to the chart in bindChart. Set it before the header is bound.
     */
    private long childId;
    private final FragmentManager fragmentManager;


    private UrlBuilder path;

    /** The page path given to the header chart. */
    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    public GrowRecordAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnRecordActionListener(GrowRecordAdapter.OnRecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the grouped data before the base class reloads, so the first page after a refresh
     * does not merge with stale days.
     */
    @Override
    public void refresh() {
        dateKeys.clear();
        recordsByDate.clear();
        super.refresh();
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    /**
     * Set in setRecords. A full page (at least pageSize records) means another page may exist; a
     * short or null page ends paging.
     */
    private boolean hasMore;

    @Override
    protected boolean hasMoreData(List dataList) {
        return hasMore;
    }

    /**
     * Adds one page of records to the grouped structures and then lets the base class render it.
     * loadType is only forwarded to loadData.
     */
    void setRecords(LoadType loadType, List<GrowStatisticRecord> records) {
        hasMore = records != null && records.size() >= pageSize;
        if (records != null) {
            Iterator<GrowStatisticRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                GrowStatisticRecord record = iterator.next();
                // Records without at least ten characters of sortTime cannot be filed under a day.
                // They are removed from the caller's list through the iterator.
                if (record != null && record.sortTime != null && record.sortTime.length() >= 10) {
                    String key = record.sortTime.substring(0, 10);
                    List<GrowStatisticRecord> recordList = recordsByDate.get(key);
                    if (recordList == null) {
                        recordList = new ArrayList<>();
                        recordsByDate.put(key, recordList);
                    }
                    // Removing before adding means a record that equals an already held one, for
                    // example from an overlapping page, replaces it instead of appearing twice.
                    recordList.remove(record);// 移除相同的
                    recordList.add(record);
                } else {
                    iterator.remove();
                }
            }

            Collection<List<GrowStatisticRecord>> allRecords = recordsByDate.values();
            for (List<GrowStatisticRecord> allRecord : allRecords) {
                if (allRecord != null) {
                    // Re-sorts every day, not only the days touched by this page, because a page
                    // may add records to an existing day.
                    Collections.sort(allRecord, Collections.reverseOrder());
                }
            }
            updateDateKeys();
        }
        // Runs even when records is null, so the base class still sees the load finish. The
        // grouped data is then left unchanged.
        loadData(loadType, null);
    }

    /**
     * When true, the empty state offers a button to pick another time instead of the base class's
     * default empty view.
     */
    private boolean showDatePicker = false;

    void setShowDatePicker(boolean showDatePicker) {
        this.showDatePicker = showDatePicker;
    }

    @Override
    protected void showEmptyError(int errorCode, String msg) {
        if (!showDatePicker) {
            super.showEmptyError(errorCode, msg);
        } else {
            // The extra button routes to the listener's onAdd callback through onOtherTimeClick.
            getEmptyView().showStatusWithButton(errorCode, msg, "选择其它时间", this::onOtherTimeClick);
        }
    }

    private void onOtherTimeClick(View v) {
        if (listener != null) {
            listener.onAdd();
        }
    }

    private void updateDateKeys() {
        dateKeys.clear();
        dateKeys.addAll(recordsByDate.keySet());
        Collections.sort(dateKeys, Collections.reverseOrder());
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // header belongs to the base class. Its presence is what shifts the SectionAdapter
        // positions below by one.
        return header != null;
    }

    public GrowStatisticHeaderViewHolder createChartHolder(ViewGroup parent) {
        View layoutView = inflate(R.layout.ls, parent);
        return new GrowStatisticHeaderViewHolder(layoutView);
    }

    /**
     * The chart needs the child id, the fragment manager and the page path. setChildId and setPath
     * should run before the header binds.
     */
    public void bindChart(GrowStatisticHeaderViewHolder headerViewHolder, List<ResultGraphOrder> resultGraphOrderList) {
        headerViewHolder.chartView.bind(childId, resultGraphOrderList, fragmentManager);
        headerViewHolder.chartView.setPath(getPath());
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createChartHolder(parent);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object data) {
        // Base-class hook for the header row. The header data is expected to be the list of chart
        // points.
        bindChart((GrowStatisticHeaderViewHolder) holder, (List<ResultGraphOrder>) data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type gets its own layout and click target. Record and growth rows report the
        // GrowStatisticRecord stored as the row's tag in onBindViewHolder.
        if (viewType == TYPE_DATE) {
            StatisticItemHolder vh = new StatisticItemHolder(inflate(R.layout.ln, parent));
            vh.itemView.setOnClickListener(GrowRecordAdapter.this::onAddRecordClick);
            return vh;
        } else if (viewType == TYPE_RECORD) {
            GrowArticleViewHolder vh = new GrowArticleViewHolder(inflate(R.layout.lq, parent));
            vh.itemView.setOnClickListener(GrowRecordAdapter.this::onFeedingClick);
            return vh;
        } else if (viewType == TYPE_GROWTH) {
            GrowRecordViewHolder vh = new GrowRecordViewHolder(inflate(R.layout.lr, parent));
            vh.itemView.setOnClickListener(GrowRecordAdapter.this::onRetryClick);
            return vh;
        }
        return null;
    }

    private void onAddRecordClick(View v) {
        if (listener != null) {
            listener.onAdd();
        }
    }

    private void onFeedingClick(View v) {
        if (listener != null) {
            listener.onViewDetail((GrowStatisticRecord) v.getTag());
        }
    }

    private void onRetryClick(View v) {
        if (listener != null) {
            listener.onViewDetail((GrowStatisticRecord) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatisticItemHolder) {
            StatisticItemHolder vh = (StatisticItemHolder) holder;
            // For a date row, getItem returns the day key string, which is parsed back into a
            // Date. A key in the current year shows as "MM-dd"; older keys keep the year.
            Date date = DateUtils2.parseDate(getItem(position).toString(), "yyyy-MM-dd");
            if (DateUtils2.isSameYear(date)) {
                vh.titleView.setText(DateUtils2.formatDate(date, "MM-dd"));
            } else {
                vh.titleView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
            }
            vh.valueView.setText(DateUtils2.getShortWeekdayName(date));
        } else if (holder instanceof GrowArticleViewHolder) {
            GrowArticleViewHolder vh = (GrowArticleViewHolder) holder;

            GrowStatisticRecord statisticRecord = (GrowStatisticRecord) getItem(position);

            vh.titleText.setText(statisticRecord.typeDesc);
            vh.subtitleText.setText("");
            vh.avatar.setBackgroundResource(R.drawable.s0);
            vh.avatar.loadUrl(statisticRecord.imgUrl, -1);

            // Codes that are a multiple of 100, such as 4000, show their icon untinted. Any other
            // code, such as 4004, is tinted with color e4.
            if (statisticRecord.typeCode % 100 == 0) {
                vh.avatar.clearColorFilter();
            } else {
                vh.avatar.setColorFilter(vh.avatar.getResources().getColor(R.color.e4));
            }

            vh.dateText.setText(DateUtils2.convertDateFormat(statisticRecord.sortTime, "yyyy-MM-dd HH:mm", "HH:mm"));

            // The switch runs on the category returned by GrowthLog.getType, while the branches
            // for 4004 and 4001 test the exact typeCode. A category not listed here leaves tagText
            // and countText as they were.
            int type = GrowthLog.getType(statisticRecord.typeCode);
            int code = statisticRecord.typeCode;
            switch (type) {
                case 4000:
                    vh.tagText.setVisibility(View.VISIBLE);
                    // Starts blank so that a feeding without a positive total, or without
                    // decodable extra data, shows no amount.
                    vh.tagText.setText("");

                    vh.countText.setVisibility(View.GONE);

                    if (4004 == code) {
                        GrowStatisticRecord.RecipeFeeding view = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.RecipeFeeding.class);
                        if (view != null) {
                            if (!TextUtils.isEmpty(view.assistedFood)) {
                                Gson gson = new Gson();
                                Type type2 = new TypeToken<List<FeedRecipe>>() {
                                }.getType();
                                // assistedFood is itself a JSON array inside the extra JSON, so it
                                // needs a second decode. Recipes A and B become the subtitle
                                // "(A+B)".
                                List<FeedRecipe> assistedFood = gson.fromJson(view.assistedFood, type2);

                                StringBuilder subTitleBuilder = new StringBuilder();
                                subTitleBuilder.append("(");

                                for (int i = 0; i < assistedFood.size(); i++) {
                                    FeedRecipe recipe = assistedFood.get(i);
                                    subTitleBuilder.append(recipe.typeDesc);
                                    if (i != assistedFood.size() - 1) {
                                        subTitleBuilder.append("+");
                                    } else {
                                        subTitleBuilder.append(")");
                                    }
                                }

                                vh.subtitleText.setText(subTitleBuilder.toString());
                            }

                            if (view.total > 0) {
                                // Only a positive total is shown. For example, 120 becomes "120克".
                                vh.tagText.setText(String.format(Locale.CHINESE, "%1$d%2$s", view.total, "克"));
                            }
                        }
                    } else if (4001 == code) {
                        GrowStatisticRecord.BreastMilk view = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.BreastMilk.class);
                        if (view != null) {
                            String sideText;
                            // Picks the side from whichever durations are positive. Both positive
                            // gives "(左+右)", left only gives "(左)", and every other case,
                            // including both zero, gives "(右)".
                            if (view.leftTimeLen > 0 && view.rightTimeLen > 0) {
                                sideText = "(左+右)";
                            } else if (view.leftTimeLen > 0) {
                                sideText = "(左)";
                            } else {
                                sideText = "(右)";
                            }
                            vh.subtitleText.setText(sideText);
                            vh.tagText.setText(DateUtils2.formatSeconds((int) view.total));
                        } else {
                            vh.tagText.setText("");
                        }
                    } else {
                        GrowStatisticRecord.BottleMilk view = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.BottleMilk.class);
                        if (view != null) {
                            // If decoding fails, tagText keeps the blank set at the start of this
                            // case. A total of 150 shows "150ml".
                            vh.tagText.setText(String.format(Locale.CHINESE, "%1$d%2$s", view.total, "ml"));
                        }
                    }

                    break;
                case 4400:
                    vh.tagText.setVisibility(View.VISIBLE);
                    vh.countText.setVisibility(View.VISIBLE);

                    // A pumping record fills three views: the side in the subtitle, the amount in
                    // the tag and the duration in the count.
                    GrowStatisticRecord.Milking view = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.Milking.class);
                    if (view != null) {
                        String sideText;
                        // Uses the same side rule as breast milk, but based on leftSum and
                        // rightSum.
                        if (view.leftSum > 0 && view.rightSum > 0) {
                            sideText = "(左+右)";
                        } else if (view.leftSum > 0) {
                            sideText = "(左)";
                        } else {
                            sideText = "(右)";
                        }
                        vh.subtitleText.setText(sideText);
                        vh.tagText.setText(String.format(Locale.CHINESE, "%1$d%2$s", view.total, "ml"));
                        vh.countText.setText(DateUtils2.formatSeconds((int) view.totalTime));
                    } else {
                        vh.tagText.setText("");
                        vh.countText.setText("");
                    }

                    break;
                case 4200:
                case 4300:
                    vh.tagText.setVisibility(View.VISIBLE);
                    vh.countText.setVisibility(View.GONE);

                    // Sleep and play records share one model. total is shown as a duration through
                    // formatSeconds.
                    GrowStatisticRecord.SleepAndPlay view2 = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.SleepAndPlay.class);
                    if (view2 != null) {
                        vh.tagText.setText(DateUtils2.formatSeconds((int) view2.total));
                    } else {
                        vh.tagText.setText("");
                    }

                    break;
                case 4700:
                    vh.tagText.setVisibility(View.VISIBLE);
                    vh.countText.setVisibility(View.GONE);

                    GrowStatisticRecord.Expense view3 = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.Expense.class);
                    if (view3 != null) {
                        // The amount is turned into text and trimmed by formatNumber. A text of
                        // "12.50" shows as "12.5元".
                        vh.tagText.setText(String.format(Locale.CHINESE, "%1$s%2$s", formatNumber(String.valueOf(view3.amount)), "元"));
                    } else {
                        vh.tagText.setText("");
                    }

                    break;
                case 4800:
                    vh.tagText.setVisibility(View.VISIBLE);
                    vh.countText.setVisibility(View.VISIBLE);

                    GrowStatisticRecord.Medicine view4 = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.Medicine.class);
                    if (view4 != null) {
                        // A medicine row shows the drug name as the tag and the dosage text as the
                        // count, both taken from the JSON as they are.
                        vh.tagText.setText(view4.drugName);
                        vh.countText.setText(view4.dosage);
                    } else {
                        vh.tagText.setText("");
                        vh.countText.setText("");
                    }
                    break;
                case 4100:
                    // Category 4100 has no amount, so both value views are hidden.
                    vh.tagText.setVisibility(View.GONE);
                    vh.countText.setVisibility(View.GONE);
                    break;
            }

            // The click handlers read this tag to know which record was tapped.
            vh.itemView.setTag(statisticRecord);

        } else if (holder instanceof GrowRecordViewHolder) {
            GrowRecordViewHolder vh = (GrowRecordViewHolder) holder;

            GrowStatisticRecord statisticRecord = (GrowStatisticRecord) getItem(position);

            // Code 5000 uses a local drawable. Every other growth code loads its icon from imgUrl.
            if (statisticRecord.typeCode == 5000) {
                vh.cover.setImageResource(R.drawable.mx);
            } else {
                vh.cover.loadUrl(statisticRecord.imgUrl, -1);
            }

            if (statisticRecord.typeCode % 100 == 0) {
                vh.cover.clearColorFilter();
            } else {
                vh.cover.setColorFilter(vh.cover.getResources().getColor(R.color.e4));
            }

            vh.titleText.setText(DateUtils2.convertDateFormat(statisticRecord.sortTime, "yyyy-MM-dd HH:mm", "HH:mm"));
            // An em dash stays in any measurement that the record's code does not supply or that
            // fails to decode.
            String heightText = "—";
            String weightText = "—";
            String headText = "—";
            switch (statisticRecord.typeCode) {
                case 4500:
                    GrowStatisticRecord.WeightAndHeight weight = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.WeightAndHeight.class);
                    if (weight != null) {
                        // total is divided by 1000 before formatting. For example, 3500 becomes
                        // 3.5.
                        weightText = String.format("%1$s", NumberFormatUtils.formatDecimal(weight.total / 1000d));
                    }
                    break;
                case 4600:
                    GrowStatisticRecord.WeightAndHeight height = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.WeightAndHeight.class);
                    if (height != null) {
                        // total is divided by 10 before formatting. For example, 505 becomes 50.5.
                        heightText = String.format("%1$s", NumberFormatUtils.formatDecimal(height.total / 10d));
                    }
                    break;
                case 5000:
                    GrowStatisticRecord.WeightAndHeightAndHead weightAndHeightAndHead = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.WeightAndHeightAndHead.class);
                    if (weightAndHeightAndHead != null) {
                        // The combined record carries all three measurements. Each is formatted by
                        // DecimalFormats with "-" as its fallback argument.
                        heightText = DecimalFormats.formatTenths(weightAndHeightAndHead.height, "-");
                        weightText = DecimalFormats.formatThousandths(weightAndHeightAndHead.weight, "-");
                        headText = DecimalFormats.formatTenths(weightAndHeightAndHead.headCircumference, "-");
                    }
                    break;
                case 5200:
                    GrowStatisticRecord.WeightAndHeight head = GsonUtils.fromJsonClass(statisticRecord.extra, GrowStatisticRecord.WeightAndHeight.class);
                    if (head != null) {
                        headText = String.format("%1$s", NumberFormatUtils.formatDecimal(head.total / 10d));
                    }
                    break;
            }
            // Height goes to nameText, weight to descText and head size to dateText, matching the
            // layout's view order.
            vh.nameText.setText(heightText);
            vh.descText.setText(weightText);
            vh.dateText.setText(headText);
            vh.itemView.setTag(statisticRecord);
        }
    }

    private String formatNumber(String text) {
        if (text != null) {
            // stripTrailingZeros followed by toPlainString removes zeros after the decimal point
            // without switching to exponent form. For example, "100.0" becomes "100" rather than
            // "1E+2".
            return new BigDecimal(text).stripTrailingZeros().toPlainString();
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem: each key takes one position, then its records take size
        // positions. With day A holding 2 records and day B holding 1, position 0 is a date,
        // positions 1 and 2 are A's records, 3 is a date and 4 is B's record.
        int index = 0;
        Iterator<String> iterator = dateKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            index++;
            if (index - 1 == position) {
                return TYPE_DATE;
            }
            List<GrowStatisticRecord> records = recordsByDate.get(key);
            if (records != null) {
                int size = records.size();
                if (position >= index && position < index + size) {
                    // Weight, height and head records get the growth layout; all other records get
                    // the record layout.
                    if (GrowthLog.isWeightHeightHeadType(((GrowStatisticRecord) getItem(position)).typeCode)) {
                        return TYPE_GROWTH;
                    }
                    return TYPE_RECORD;
                } else {
                    index += size;
                }
            }
        }
        // Returned for a position past the data, which no view type in onCreateViewHolder matches.
        return -1;
    }

    // Positions are flattened: each date key is followed by the records of that date.
    @Override
    public Object getItem(int position) {
        int index = 0;
        Iterator<String> iterator = dateKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            index++;
            if (index - 1 == position) {
                return key;
            }
            List<GrowStatisticRecord> records = recordsByDate.get(key);
            if (records != null) {
                int size = records.size();
                if (position >= index && position < index + size) {
                    // position - index is the offset into that day's list. In the two-day example,
                    // position 4 gives index 4 at day B and returns B's record 0.
                    return records.get(position - index);
                } else {
                    index += size;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return countRecords();
    }

    private int countRecords() {
        int count = 0;
        Collection<List<GrowStatisticRecord>> allRecords = recordsByDate.values();
        for (List<GrowStatisticRecord> allRecord : allRecords) {
            // Adds one for each day's date row before adding that day's records.
            count += 1;
            if (allRecord != null) {
                count += allRecord.size();
            }
        }
        return count;
    }

    @Override
    public boolean isGroupTail(int position) {
        int index = position;
        // Shifts the adapter position back by one to skip the header row when load more is
        // enabled.
        if (isLoadMoreEnabled()) {
            index = index - 1;
        }

        if (index < getItemCount()) {
            // Any record or growth row counts as a group tail, and a date row does not.
            return getItemViewType(index) == TYPE_RECORD || getItemViewType(index) == TYPE_GROWTH;
        } else {
            // Positions past the data count as a tail.
            return index >= getItemCount();
        }
    }

    @Override
    public boolean isGroupHead(int position) {
        int index = position;
        if (isLoadMoreEnabled()) {
            index = index - 1;
        }
        // When index equals getItemCount(), getItemViewType returns -1, so this yields false for the position just past the
        // data.
        if (index <= getItemCount()) {
            return getItemViewType(index) == TYPE_DATE;
        } else {
            return false;
        }
    }

    @Override
    public boolean isHighlighted(int position) {
        // Only the first data row, the newest day's date row, is highlighted. It sits at position
        // 1 when the header shifts positions and at 0 otherwise.
        if (isLoadMoreEnabled()) {
            return position == 1;
        } else {
            return position == 0;
        }
    }

    @Override
    public int getFirstPosition() {
        return isLoadMoreEnabled() ? 1 : 0;
    }

    @Override
    public int getLastPosition() {
        // Returns the data row count. With the header at position 0, this is the adapter position
        // of the last data row.
        return getItemCount();
    }

    @Override
    protected String getEmptyText() {
        return "记住宝宝成长点滴，留下独一无二的记忆。";
    }

    @Override
    protected int getEmptyErrorCode() {
        // Drawable used as the error code for the default empty state.
        return R.drawable.k4;
    }

    /**
     * 监听回调
     */
    public interface OnRecordActionListener {

        /**
         * 添加
         */
        void onAdd();

        /**
         * 查看详细
         */
        void onViewDetail(GrowStatisticRecord record);
    }
}
