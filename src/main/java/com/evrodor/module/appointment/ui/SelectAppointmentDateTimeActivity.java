/*
 * Lets the user pick an appointment day and time slot for a child at a hospital, then returns the
 * choice as the activity result. The open days arrive in the launching intent and are indexed by
 * "yyyy-MM-dd" key in dateMap. The date picker enables and colors days from that map and from
 * per-day slot lists that are fetched over the API only when first needed. Picking a day either
 * reuses cached slots or calls loadTimes, which stores the response and calls refreshTimeLists to
 * split the slots across a two-page morning/afternoon pager. Tapping a slot that still has numbers
 * selects it, and the confirm button returns the date, the slot hour and the day's refstr.
 */
package com.evrodor.module.appointment.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.StickyDatePicker;
import com.evrodor.common.widget.DayPickerView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.AppointmentApi;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentTimeList;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SelectAppointmentDateTimeActivity extends ActionBarActivity implements View.OnClickListener {
    private StickyDatePicker datePicker;

    private Hospital hospital;

    private ViewPager pager;
    private TimePagerAdapter pagerAdapter;

    /**
     * Sorted by key string; because "yyyy-MM-dd" sorts lexically in date order, firstKey and
     * lastKey are the earliest and latest open days.
     */
    private TreeMap<String, AppointmentDate> dateMap = new TreeMap<>();
    /**
     * Slot cache per day key. A day is stored only when the response had at least one slot, so an
     * empty answer leaves no entry and picking that day again fetches again.
     */
    private Map<String, List<AppointmentTime>> timeMap = new HashMap<>();

    /**
     * Key of the day last chosen in the picker; it is set even for days that are not in dateMap.
     */
    private String selectedDate;
    /**
     * Reset by every refreshTimeLists call, so a slot from a previously shown day can never be
     * submitted.
     */
    private AppointmentTime selectedTime;
    private View progressBar;
    /**
     * -1 when the intent carries no child id.
     */
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("请选择预约时间");
        setContentView(R.layout.activity_select_appointment_datetime);

        pager = (ViewPager) findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.time_progress_bar);
        datePicker = (StickyDatePicker) findViewById(R.id.date_picker);
        TabIndicatorView pagerIndicator = (TabIndicatorView) findViewById(R.id.pager_indicator);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        pagerAdapter = new TimePagerAdapter();

        progressBar.setVisibility(View.GONE);
        datePicker.setAlwaysDispatchEvent(true);
        pager.setAdapter(pagerAdapter);
        pagerIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager));

        // Days are enabled and highlighted only when their key exists in dateMap. The label color
        // prefers loaded slot data and falls back to availableHours.
        datePicker.setDayLabelRenderer(new DayPickerView.DayLabelRenderer() {
            @Override
            public boolean isDayEnabled(int year, int month, int day, int dayOfWeek) {
                String key = DateUtils2.formatDate(DateUtils2.buildDate(year, month, day), "yyyy-MM-dd");
                AppointmentDate date = dateMap.get(key);
                return date != null;
            }

            @Override
            public boolean isDayHighlighted(int year, int month, int day, int dayOfWeek) {
                String key = DateUtils2.formatDate(DateUtils2.buildDate(year, month, day), "yyyy-MM-dd");
                AppointmentDate date = dateMap.get(key);
                return date != null;
            }

            @Override
            public int getDayLabelColor(int year, int month, int day, int dayOfWeek) {
                String key = DateUtils2.formatDate(DateUtils2.buildDate(year, month, day), "yyyy-MM-dd");

                // Once slots are loaded, their remaining counts decide the color. For example,
                // remainders 0, 2 and 0 give a total of 2 and the theme color, while all zeros
                // give the description color.
                if (timeMap != null && timeMap.get(key) != null) {
                    int total = 0;
                    for (AppointmentTime time : timeMap.get(key)) {
                        total += time.remainder();
                    }

                    if (total > 0) {
                        return YeemiaoApp.getInstance().getResources().getColor(R.color.theme_color);
                    } else {
                        return YeemiaoApp.getInstance().getResources().getColor(R.color.theme_text_descr_color);
                    }
                }

                // Before the day's slots are loaded, a day counts as bookable when availableHours
                // contains "1".
                AppointmentDate date = dateMap.get(key);
                if (date != null) {
                    // availableHours is null-checked here, as in the initial selection loop in
                    // onCreate.
                    if (date.availableHours != null && date.availableHours.contains("1")) {
                        return YeemiaoApp.getInstance().getResources().getColor(R.color.theme_color);
                    }
                }

                return YeemiaoApp.getInstance().getResources().getColor(R.color.theme_text_descr_color);
            }
        });
        // The listener receives its arguments as day, month, year, which is the reverse of the
        // renderer's order. Days outside dateMap still refresh, and that empties both pages
        // because timeMap has no entry for them.
        datePicker.setOnDateChangedListener(new DayPickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(int day, int month, int year) {
                selectedDate = DateUtils2.formatDate(DateUtils2.buildDate(year, month, day), "yyyy-MM-dd");
                AppointmentDate date = dateMap.get(selectedDate);
                if (date != null) {
                    List<AppointmentTime> times = timeMap.get(selectedDate);
                    // Nothing cached yet, so fetch; loadTimes refreshes the pages itself once the
                    // request finishes.
                    if (times == null) {
                        loadTimes(selectedDate);
                    } else {
                        refreshTimeLists(true);
                    }
                } else {
                    refreshTimeLists(true);
                }
            }
        });

        childId = getIntent().getLongExtra("appointment_childId", -1);

        hospital = (Hospital) getIntent().getSerializableExtra("appointment_hospital");
        // The list must be present and non-empty, because firstKey and lastKey below throw on an
        // empty map.
        List<AppointmentDate> list = (List<AppointmentDate>) getIntent().getSerializableExtra("appointment_list");

        for (AppointmentDate date : list) {
            // Keys are the first ten characters of each date string. A later entry for the same
            // day replaces an earlier one.
            dateMap.put(date.date.substring(0, 10), date);
        }

        Date minDate = DateUtils2.parseDate(dateMap.firstKey(), "yyyy-MM-dd");
        Date maxDate = DateUtils2.parseDate(dateMap.lastKey(), "yyyy-MM-dd");

        // The selectable range spans at least 28 days from the first available date
        Calendar c = Calendar.getInstance();
        // The range ends at the later of the last open day and the first day plus 28 days. For
        // example, with open days on the 1st and the 10th the range ends on the 29th; if the last
        // open day is 40 days after the first, it stays the end.
        c.setTime(minDate);
        c.add(Calendar.DATE, 28);
        Date newMaxDate = null;
        if (maxDate.getTime() - c.getTimeInMillis() < 0) {
            newMaxDate = c.getTime();
        } else {
            newMaxDate = maxDate;
        }


        datePicker.setDateRange(minDate, newMaxDate);

        // The initial pick is the earliest day whose availableHours contains "1". When no day
        // qualifies, the earliest day is picked.
        boolean hasSelected = false;
        Iterator<String> iterator = dateMap.keySet().iterator();
        while (iterator.hasNext()) {
            String date = iterator.next();
            AppointmentDate appointmentDate = dateMap.get(date);
            if (appointmentDate.availableHours != null && appointmentDate.availableHours.contains("1")) {
                datePicker.setDate(DateUtils2.parseDate(date, "yyyy-MM-dd"));
                hasSelected = true;
                break;
            }
        }

        if (!hasSelected) {
            datePicker.setDate(DateUtils2.parseDate(dateMap.firstKey(), "yyyy-MM-dd"));
        }
    }

    /**
     * Only btn_ok is registered with this listener. A date must be picked first, then a slot.
     */
    @Override
    public void onClick(View v) {
        //没选日期
        if (selectedDate == null) {
            ToastUtils.show("请选择预约日期");
        } else {
            //没有选时段
            if (selectedTime == null) {
                ToastUtils.show("请选择预约时段");
            } else {
                // A selected slot can only come from timeMap, which is filled only for days found
                // in dateMap, so this lookup finds the day.
                AppointmentDate date = dateMap.get(selectedDate);

                Intent intent = new Intent();
                intent.putExtra("appointment_date", selectedDate);
                intent.putExtra("appointment_time", selectedTime.hh);
                intent.putExtra("appointment_refstr", date.refstr);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }


    /**
     * Hides the pager behind the progress bar while the request runs. A null hospital sends a null
     * id, and the child is looked up by the id taken from the intent.
     */
    public void loadTimes(final String date) {
        pager.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        AppointmentApi.getAppointmentTimeList(this, hospital == null ? null : hospital.getId(), date, child.getFchildno(), child.getBirthday(), new TypedApiCallback<ResultAppointmentTimeList>() {
            @Override
            public void onSuccess(ApiResponse<ResultAppointmentTimeList> response) {
                // The result is stored under the requested date, but refreshTimeLists reads
                // selectedDate. If the user moved to another day in the meantime, the pages show
                // that day's cache instead.
                if (response.getData().details != null && response.getData().details.size() > 0) {
                    timeMap.put(date, response.getData().details);
                }
                refreshTimeLists(true);
                progressBar.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                progressBar.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                // updatePage is false here, so the current page stays as it is after a failed
                // load.
                refreshTimeLists(false);
            }
        });
    }

    /**
     * Splits the selected day's slots into morning and afternoon and clears every slot's selection
     * flag. With updatePage set, it prefers the morning page: it moves to afternoon only when
     * morning is empty, and back to morning whenever morning has slots.
     */
    private void refreshTimeLists(boolean updatePage) {
        List<AppointmentTime> mData = new ArrayList<>();
        List<AppointmentTime> aList = new ArrayList<>();
        List<AppointmentTime> dateTimes = timeMap.get(selectedDate);
        selectedTime = null;
        if (dateTimes != null) {
            for (AppointmentTime time : dateTimes) {
                time.isSelected = false;
                if (time.isAm()) {
                    mData.add(time);
                } else {
                    aList.add(time);
                }
            }
        }

        // setTimes refills the sections' own list objects, which the slot adapters hold directly,
        // so no new adapter is needed.
        pagerAdapter.morningSection.setTimes(mData);
        pagerAdapter.afternoonSection.setTimes(aList);

        // The overridden notifyDataSetChanged also refreshes any live slot adapters.
        pagerAdapter.notifyDataSetChanged();

        if (updatePage) {
            if (mData.size() == 0) {
                if (pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1);
                }
            } else {
                if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0);
                }
            }
        }
    }


    /**
     * One pager page's title and slot list. setTimes ignores null and keeps the same list
     * instance, so adapters bound to it stay valid.
     */
    private class TimePeriod {
        private String title;
        private List<AppointmentTime> times = new ArrayList<>();

        private TimePeriod(String title) {
            this.title = title;
        }

        private void setTimes(List<AppointmentTime> alist) {
            if (alist != null) {
                times.clear();
                times.addAll(alist);
            }
        }

    }

    /**
     * Two fixed pages, morning at 0 and afternoon at 1, each a three-column grid of slots.
     */
    private class TimePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private TimeSlotAdapter morningAdapter;
        private TimeSlotAdapter afternoonAdapter;
        private TimePeriod morningSection = new TimePeriod(YeemiaoApp.getInstance().getResources().getString(R.string.am));
        private TimePeriod afternoonSection = new TimePeriod(YeemiaoApp.getInstance().getResources().getString(R.string.pm));

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation builds a fresh slot adapter over the section's shared list. The
            // empty message reflects the slot count at that moment.
            View view = View.inflate(SelectAppointmentDateTimeActivity.this, R.layout.appoint_time_grid, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            GridLayoutManager layoutManager = new GridLayoutManager(SelectAppointmentDateTimeActivity.this, 3);
            recyclerView.setLayoutManager(layoutManager);
            TextView emptyTextView = (TextView) view.findViewById(R.id.empty_msg);

            if (position == 0) {
                morningAdapter = new TimeSlotAdapter(morningSection.times);
                recyclerView.setAdapter(morningAdapter);
                if(morningAdapter.getItemCount() == 0){
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                }
            } else {
                afternoonAdapter = new TimeSlotAdapter(afternoonSection.times);
                recyclerView.setAdapter(afternoonAdapter);
                if(afternoonAdapter.getItemCount() == 0){
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (position == 0) {
                morningAdapter = null;
            }

            if (position == 1) {
                afternoonAdapter = null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? morningSection.title : afternoonSection.title;
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and rebuild both pages on
         * notifyDataSetChanged, so the empty message is rechecked after every refresh.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            notifyAdapters();
        }

        /**
         * Slot clicks call this directly to redraw selection marks without rebuilding the pages.
         */
        private void notifyAdapters() {
            if (morningAdapter != null) {
                morningAdapter.notifyDataSetChanged();
            }

            if (afternoonAdapter != null) {
                afternoonAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Holds the slot text view and the check mark shown on the selected slot.
     */
    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        RoundRectTextView timeText;
        ImageView selectedTag;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (RoundRectTextView) itemView.findViewById(R.id.time);
            selectedTag = (ImageView) itemView.findViewById(R.id.selected_tag);
        }

    }


    /**
     * Binds the slots of one period. Its click handler keeps a single selection across both
     * periods of the selected day.
     */
    private class TimeSlotAdapter extends BaseRecyclerAdapter {


        private TimeSlotAdapter(List<AppointmentTime> mData) {
            super(mData);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTimeHolder((TimeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTimeHolder(parent, viewType);
        }

        public TimeViewHolder createTimeHolder(ViewGroup parent, int viewType) {
            View itemView = inflate(R.layout.appoint_time_grid_item, parent);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the view tag that bindTimeHolder sets. Slots
                    // without remaining numbers ignore taps.
                    AppointmentTime time = (AppointmentTime) getItem((Integer) v.getTag());
                    if (time.hasNum()) {
                        List<AppointmentTime> timeList = timeMap.get(selectedDate);
                        if (timeList != null) {
                            // The whole day's list covers both pages, so a slot selected on the
                            // other page is cleared too.
                            for (AppointmentTime temp : timeList) {
                                temp.isSelected = false;
                            }
                        }

                        time.isSelected = true;
                        selectedTime = time;
                        pagerAdapter.notifyAdapters();
                    }
                }
            });
            return new TimeViewHolder(itemView);
        }

        public void bindTimeHolder(TimeViewHolder holder, int position) {
            AppointmentTime time = (AppointmentTime) getItem(position);

            String timeRange = time.getRangeTime();
            // The text is the time range, a newline and the remaining count in parentheses. The
            // range part gets size w26, and the span from the end of the range onward gets w20.
            String remain = String.format(Locale.CHINESE, "%1$s\n(剩余%2$d人)", timeRange, time.remainder());
            SpannableString rangeSpan = new SpanBuilder(SelectAppointmentDateTimeActivity.this)
                    .text(remain)
                    .setDimenSizeRange(R.dimen.w26, 0, timeRange.length())
                    .setDimenSize(R.dimen.w20, timeRange.length())
                    .build();
            holder.timeText.setText(rangeSpan);
            // Selected slots are light blue and show the check mark. Bookable slots use the theme
            // color, and full slots use the description color.
            if (time.isSelected) {
                holder.selectedTag.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_light_blue));
                holder.timeText.setBorderColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_light_blue));
            } else {
                if (time.hasNum()) {

                    holder.selectedTag.setVisibility(View.INVISIBLE);
                    holder.timeText.setTextColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_color));
                    holder.timeText.setBorderColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_color));
                } else {
                    holder.selectedTag.setVisibility(View.INVISIBLE);
                    holder.timeText.setTextColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_text_descr_color));
                    holder.timeText.setBorderColor(SelectAppointmentDateTimeActivity.this.getResources().getColor(R.color.theme_text_descr_color));
                }
            }
            // Holders are reused, so the tag is rewritten on every bind to keep clicks mapped to
            // the current position.
            holder.itemView.setTag(position);
        }
    }
}
