/*
 * Bottom action sheet for choosing an appointment time slot on a given date. bindTimes hands the
 * slots to TimeAdapter, which splits them into morning and afternoon sections. They show in a
 * three-column grid where headers and the divider fill a whole row and each slot takes one cell. A
 * scroll listener keeps a sticky header in step with the section scrolled under it. Tapping a slot
 * with numbers left stores it in selectedTime, which the dialog and adapter share, then redraws
 * the grid and reports the slot. The cancel button, the confirm button and dismissal report
 * onCancel and onConfirm to the listener.
 */
package com.evrodor.module.appointment.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 预约时间选择弹窗
 */

public class AppointmentTimeDialog extends ActionSheetDialog implements View.OnClickListener {

    /**
     * 时间选择器
     */
    public interface OnTimeSelectListener {

        /**
         * Called with the bound date and the tapped slot, only for slots that still have numbers.
         */
        void onTimeSelected(String date, AppointmentTime time);


        /**
         * 点击“取消”按钮或弹窗关闭
         */
        void onCancel();

        /**
         * 点击“确认”按钮
         */
        void onConfirm(String date);
    }


    private GridLayoutManager layoutManager;
    private TimeAdapter adapter;
    private View confirmView;
    private RecyclerView recyclerView;
    /**
     * Overlay label for the current section; its top margin is shifted so the next section header
     * seems to push it out.
     */
    private TextView stickyHeader;
    private View emptyView;

    private OnTimeSelectListener listener;
    /**
     * Slot drawn with the check mark. It is compared by identity and cleared on each bindTimes.
     */
    private AppointmentTime selectedTime;
    /**
     * Date from the last bindTimes, passed back in onTimeSelected and onConfirm.
     */
    private String date;

    public AppointmentTimeDialog(Activity activity) {
        super(activity);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fq, null);
        adapter = new TimeAdapter();
        recyclerView = contentView.findViewById(R.id.a8r);
        stickyHeader = contentView.findViewById(R.id.ag_);
        emptyView = contentView.findViewById(R.id.a1w);
        contentView.findViewById(R.id.abs).setOnClickListener(this);
        confirmView = contentView.findViewById(R.id.a8u);
        confirmView.setOnClickListener(this);

        layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a header at position 0 spans all 3 cells, and each following slot takes
                // one cell.
                int viewType = adapter.getItemViewType(position);
                if (viewType == TYPE_TIME) {
                    return 1;
                } else {
                    return SPAN_COUNT;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setCustomView(contentView);

        setOnDismissListener(dialog -> AppointmentTimeDialog.this.onDismiss(dialog));

        // keeps the sticky header text and offset in sync with the visible section header
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The margin is changed in place and takes effect through the requestLayout call
                // at the end.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickyHeader.getLayoutParams();
                int first = layoutManager.findFirstVisibleItemPosition();
                int end = layoutManager.findLastVisibleItemPosition();
                // When the first visible item is a header, the sticky header takes its text and
                // sits at the top.
                if (adapter.getItemViewType(first) == TYPE_HEADER) {
                    View firstChild = layoutManager.findViewByPosition(first);
                    if (firstChild instanceof TextView) {
                        stickyHeader.setText(((TextView) firstChild).getText());
                        layoutParams.topMargin = 0;
                    }
                }
                // Only the first header strictly between the first and last visible items is
                // checked. Example: sticky height 60 and that header's top at 40 give topMargin
                // -(60-40) = -20, so the sticky header slides up by 20. A top at or above 0 swaps
                // in the header's text.
                for (int i = first + 1; i < end; i++) {
                    if (adapter.getItemViewType(i) == TYPE_HEADER) {
                        View child = layoutManager.findViewByPosition(i);
                        if (child instanceof TextView) {
                            if (child.getTop() > 0 && child.getTop() <= stickyHeader.getMeasuredHeight()) {
                                layoutParams.topMargin = -(stickyHeader.getMeasuredHeight() - child.getTop());
                            } else if (child.getTop() <= 0) {
                                layoutParams.topMargin = 0;
                                stickyHeader.setText(((TextView) child).getText());
                            } else {
                                layoutParams.topMargin = 0;
                            }
                        }
                        break;
                    }
                }
                stickyHeader.requestLayout();
            }
        });

    }


    private void onDismiss(DialogInterface arg) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void bindTimes(String date, List<AppointmentTime> times, boolean showConfirm) {
        // Each bind drops the old selection.
        selectedTime = null;
        this.date = date;
        // Null or empty times show the empty view and leave the adapter's previous items
        // untouched.
        if (times != null && times.size() > 0) {
            adapter.setAppointmentTimes(times);
            // Sets the first section's label because no scroll event has run yet.
            stickyHeader.setText(adapter.getHeaderTitle());
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if (showConfirm) {
            confirmView.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.GONE);
        }
    }

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The close button dismisses the dialog. Confirm does not dismiss and passes back only the
        // date.
        if (v.getId() == R.id.abs) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.a8u) {
            if (listener != null) {
                listener.onConfirm(date);
            }
        }
    }

    public class TimeAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RangeKey> {
        private static final String AM_LABEL = "上午";
        private static final String PM_LABEL = "下午";

        /**
         * Splits slots into morning and afternoon lists, keeping input order within each. Example:
         * morning slots all full and one afternoon slot open gives afternoon header, afternoon
         * slots, divider, morning header, morning slots. The divider is added only when both
         * sections have slots.
         */
        public void setAppointmentTimes(List<AppointmentTime> appointmentTimes) {
            List<AppointmentTime> am = new ArrayList<>();
            List<AppointmentTime> pm = new ArrayList<>();
            boolean hasAmDate = false;
            boolean hasPmDate = false;
            for (AppointmentTime time : appointmentTimes) {
                if (time.isAm()) {
                    am.add(time);
                    if (!hasAmDate && time.hasNum()) {
                        hasAmDate = true;
                    }
                } else {
                    pm.add(time);
                    if (!hasPmDate && time.hasNum()) {
                        hasPmDate = true;
                    }
                }
            }

            List<RangeKey> keys = new ArrayList<>();

            // the afternoon goes first only when it alone still has free numbers
            List<AppointmentTime> list1 = am;
            List<AppointmentTime> list2 = pm;
            if (hasPmDate && !hasAmDate) {
                list1 = pm;
                list2 = am;
            }

            if (list1.size() > 0) {
                // The section label comes from which list ended up first, checked by identity.
                keys.add(new RangeKey(TYPE_HEADER, list1 == am ? AM_LABEL : PM_LABEL));
                for (AppointmentTime time : list1) {
                    keys.add(new RangeKey(TYPE_TIME, time));
                }
            }
            if (list2.size() > 0) {
                if (list1.size() > 0) {
                    keys.add(new RangeKey(TYPE_DIVIDER));
                }
                keys.add(new RangeKey(TYPE_HEADER, list2 == am ? AM_LABEL : PM_LABEL));
                for (AppointmentTime time : list2) {
                    keys.add(new RangeKey(TYPE_TIME, time));
                }
            }

            setItems(keys);
        }

        /**
         * Returns the first header's label, or the morning label when there is no header.
         */
        public String getHeaderTitle() {
            String title = "上午";
            for (RangeKey key : items) {
                if (key.start == TYPE_HEADER) {
                    title = (String) key.tag;
                    break;
                }
            }
            return title;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the start value stored in each key by setAppointmentTimes.
            return getItem(position).start;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View item = inflate(R.layout.dx, parent);
                return new HeaderViewHolder(item);
            } else if (viewType == TYPE_DIVIDER) {
                View item = inflate(R.layout.dv, parent);
                return new ItemViewHolder(item);
            }

            View item = inflate(R.layout.dw, parent);
            // Only slot cells get a click listener; they get their slot from the tag set in
            // onBindViewHolder.
            item.setOnClickListener(v -> onTimeClick(v));
            return new TimeViewHolder(item);
        }

        private void onTimeClick(View v) {
            AppointmentTime time = (AppointmentTime) v.getTag();
            if (!time.hasNum()) {
                return;
            }
            selectedTime = time;
            // The whole list is redrawn so the old selection loses its check mark.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onTimeSelected(date, time);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RangeKey key = getItem(position);
            if (holder instanceof HeaderViewHolder && key.tag instanceof String) {
                ((HeaderViewHolder) holder).headerView.setText((String) key.tag);
            }

            if (holder instanceof TimeViewHolder && key.tag instanceof AppointmentTime) {
                TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
                AppointmentTime time = (AppointmentTime) key.tag;
                String rangeTime = time.getRangeTime();
                // Shows the range on the first line and the remaining count on the second.
                // Example: "09:00-10:00\n(剩余5人)", meaning 5 left, gives the first 11 characters
                // one size and the rest another.
                SpannableString ss = new SpanBuilder(holder.itemView.getContext())
                        .text(String.format(Locale.CHINESE, "%1$s\n(剩余%2$d人)", rangeTime, time.remainder()))
                        .setDimenSizeRange(R.dimen.j3, 0, rangeTime.length())
                        .setDimenSize(R.dimen.ij, rangeTime.length())
                        .build();

                timeViewHolder.timeView.setText(ss);

                // Three looks: selected, open slot with numbers left, and full slot.
                if (selectedTime == key.tag) {
                    timeViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    timeViewHolder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e1));
                    timeViewHolder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e1));
                } else {
                    if (time.hasNum()) {
                        timeViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                        timeViewHolder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e0));
                        timeViewHolder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e0));
                    } else {
                        timeViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                        timeViewHolder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e5));
                        timeViewHolder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e5));
                    }
                }
                // onTimeClick reads this tag to know which slot was tapped.
                holder.itemView.setTag(key.tag);
            }
        }
    }


    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        HeaderViewHolder(View view) {
            super(view);
            // The header layout's root view is the TextView itself.
            headerView = (TextView) view;
        }
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        RoundRectTextView timeView;
        ImageView checkIcon;

        TimeViewHolder(View view) {
            super(view);
            timeView = view.findViewById(com.umeng.R.id.time);
            checkIcon = view.findViewById(R.id.aby);
        }
    }


    /**
     * View types stored in each RangeKey; they must stay distinct for getSpanSize and
     * onCreateViewHolder to tell rows apart.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_TIME = 2;

    /**
     * Number of grid columns. Headers and dividers span all of them, and slots take one each.
     */
    private static final int SPAN_COUNT = 3;
}
