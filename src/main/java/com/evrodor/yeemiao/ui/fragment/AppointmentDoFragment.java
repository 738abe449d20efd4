/*
 * Screen for booking a vaccination slot for one child at one hospital. The arguments supply a
 * child id, the hospital and a map of bookable days; these feed a date picker and a two-page
 * morning/afternoon pager. Picking a date loads that day's time slots once and caches them.
 * Tapping a slot with places left marks it as the only selected one. The appointment button
 * submits the selected slot's hh and, on success, updates the child and finishes the activity.
 * allDateMap, selectDate and timeCacheMap are shared by the picker callbacks, the grid click
 * handler and the submit path.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AppointmentDateResponse;
import com.evrodor.yeemiao.model.api.response.AppointmentMakeResponse;
import com.evrodor.yeemiao.model.api.response.AppointmentTimeResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.ui.activity.VaccineListActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.common.widget.DayPickerView;
import com.evrodor.common.widget.StickyDatePicker;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppointmentDoFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.pager_indicator)
    TabIndicatorView pageIndicator;
    @BindView(R.id.view_pager)
    ViewPager timePager;
    @BindView(R.id.time_progress_bar)
    ProgressBar timeProgressBar;
    @BindView(R.id.date_picker)
    StickyDatePicker datePicker;
    @BindView(R.id.hospital_name)
    TextView hospitalView;
    @BindView(R.id.select_hospital_btn)
    View selectHospitalButton;
    private Child child;
    private Hospital currentHospital;
    /**
     * Request code passed when opening the hospital switch screen.
     */
    private final int REQUEST_SELECT_HOSPITAL = 1001;

    /**
     * Keys are "yyyy-MM-dd" strings. Sorting them as text also puts them in date order, so
     * firstKey and lastKey bound the picker's range. initData replaces this map with the one from
     * the arguments.
     */
    private TreeMap<String, AppointmentDateResponse.AppointmentDate> allDateMap = new TreeMap<>();// 所有的预约日期

    /**
     * Stays null until the picker reports a date. It is set even for days that are not bookable.
     */
    private String selectDate;// 选择的日期

    /**
     * Only dates whose response had at least one slot are stored, so a day that came back empty is
     * fetched again the next time it is picked.
     */
    private Map<String, List<AppointmentTimeResponse.AppointmentTime>> timeCacheMap = new HashMap<>();// 预约时间缓存
    private TimePagerAdapter timePagerAdapter;
    /**
     * Keeps onArgumentsChanged from touching views before initUI has bound them.
     */
    private boolean initUIOk;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_appointment_do;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // initData must run first: initUI reads currentHospital, and refreshUI reads allDateMap.
        initData();
        initUI(contentView);
    }


    @Override
    public void onArgumentsChanged() {
        super.onArgumentsChanged();
        if (initUIOk) {
            initData();
            refreshUI();
        }
    }

    private void initUI(View contentView) {
        ButterKnife.bind(this, contentView);
        timeProgressBar.setVisibility(View.GONE);
        // Any sourceType other than 2 shows the button. For 2 it is INVISIBLE, so the layout keeps
        // its space.
        if (currentHospital.getSourceType() != 2) {
            selectHospitalButton.setVisibility(View.VISIBLE);
        } else {
            selectHospitalButton.setVisibility(View.INVISIBLE);
        }
        timePagerAdapter = new TimePagerAdapter();
        datePicker.setAlwaysDispatchEvent(true);
        // 上下午
        timePager.setAdapter(timePagerAdapter);
        pageIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(timePager));

        // 日期选择
        datePicker.setDayLabelRenderer(new DayPickerView.DayLabelRenderer() {
            @Override
            public boolean isDayEnabled(int year, int month, int day, int week) {
                // The date is formatted like the map keys, so a day is enabled only if allDateMap
                // has an entry for it.
                String value = TimeUtils.format(TimeUtils.parse(year, month, day), "yyyy-MM-dd");
                return allDateMap.get(value) != null;
            }

            @Override
            public boolean isDayHighlighted(int year, int month, int day, int week) {
                String value = TimeUtils.format(TimeUtils.parse(year, month, day), "yyyy-MM-dd");
                return allDateMap.get(value) != null;
            }

            @Override
            public int getDayLabelColor(int year, int month, int day, int week) {
                // Cached slots take priority: the day is green if their remainders add up to more
                // than zero (e.g. 0 + 3 = 3), and gray if the sum is 0. Uncached days fall back to
                // whether availableHours contains "1".
                int color;
                String value = TimeUtils.format(TimeUtils.parse(year, month, day), "yyyy-MM-dd");
                if (timeCacheMap != null && timeCacheMap.get(value) != null) {
                    int remainder = 0;
                    List<AppointmentTimeResponse.AppointmentTime> times = timeCacheMap.get(value);
                    for (AppointmentTimeResponse.AppointmentTime time : times) {
                        remainder += time.remainder();
                    }
                    if (remainder > 0) {
                        color = YeemiaoApp.getInstance().getResources().getColor(R.color.green);
                    } else {
                        color = YeemiaoApp.getInstance().getResources().getColor(R.color.gray_cccccc);
                    }
                } else {
                    if (allDateMap.get(value) == null || allDateMap.get(value).availableHours == null
                            || !allDateMap.get(value).availableHours.contains("1")) {
                        color = YeemiaoApp.getInstance().getResources().getColor(R.color.gray_cccccc);
                    } else {
                        color = YeemiaoApp.getInstance().getResources().getColor(R.color.green);
                    }
                }
                return color;
            }
        });
        datePicker.setOnDateChangedListener(new DayPickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(int newDay, int newMonth, int newYear) {
                // 日历变更
                selectDate = TimeUtils.format(TimeUtils.parse(newYear, newMonth, newDay), "yyyy-MM-dd");
                // Days without an entry are ignored, but selectDate has already moved to them.
                if (allDateMap.get(selectDate) == null) {
                    return;
                }
                // Each date is fetched at most once while its slots are cached; after that it is
                // redrawn from the cache.
                if (timeCacheMap.get(selectDate) == null) {
                    loadAppointmentTime(selectDate);
                } else {
                    updateTimeGrid(true);
                }
            }
        });
        // Set before refreshUI so that later argument changes go through onArgumentsChanged.
        initUIOk = true;
        refreshUI();
    }

    private void initData() {
        selectDate = null;
        // Cached slots and the selection belong to the previous arguments, so they are dropped
        // before the new hospital and dates are read.
        timeCacheMap.clear();
        long childId = getArguments().getLong("childId");
        child = getUser().getChild(childId);
        currentHospital = (Hospital) getArguments().getSerializable("hospital");
        allDateMap = (TreeMap<String, AppointmentDateResponse.AppointmentDate>) getArguments().getSerializable("data");
    }

    private void refreshUI() {
        // allDateMap must hold at least one key; firstKey throws NoSuchElementException on an
        // empty TreeMap.
        datePicker.setDateRange(TimeUtils.parse(allDateMap.firstKey(), "yyyy-MM-dd"), TimeUtils.parse(allDateMap.lastKey(), "yyyy-MM-dd"));
        if (currentHospital != null) {
            hospitalView.setText(currentHospital.getName());
        }
        // Selects the earliest date whose availableHours contains "1". For example, if the first
        // two keys lack it and the third has it, the third is selected. If no date qualifies, the
        // first key is used.
        boolean setSelectAppointmentDate = false;
        for (String key : allDateMap.keySet()) {
            AppointmentDateResponse.AppointmentDate d = allDateMap.get(key);
            if (d.availableHours != null && d.availableHours.contains("1")) {
                datePicker.setDate(TimeUtils.parse(key, "yyyy-MM-dd"));
                setSelectAppointmentDate = true;
                break;
            }
        }
        if (!setSelectAppointmentDate) {
            datePicker.setDate(TimeUtils.parse(allDateMap.firstKey(), "yyyy-MM-dd"));
        }
    }


    public void loadAppointmentTime(final String date) {
        // The progress bar replaces the pager until the response arrives.
        timeProgressBar.setVisibility(View.VISIBLE);
        timePager.setVisibility(View.INVISIBLE);
        API.getAppointmentTimeList(getActivity(), currentHospital.getId(), date, child.getFchildno(), child.getBirthday(), new ResponseListener<AppointmentTimeResponse>() {
            @Override
            public void onSuccess(AppointmentTimeResponse response) {
                // A response that arrives after the activity is gone or finishing is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Empty results are not cached. updateTimeGrid reads selectDate, not date, so if
                // the user picked another day meanwhile, the grid shows that day.
                if (response.getData().details != null && response.getData().details.size() > 0) {
                    timeCacheMap.put(date, response.getData().details);
                }
                updateTimeGrid(true);
                timeProgressBar.setVisibility(View.GONE);
                timePager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // updatePage is false, so a failed load does not switch between the morning and
                // afternoon pages.
                updateTimeGrid(false);
            }
        });
    }

    /**
     * Rebuilds both pages from the cached slots of selectDate and clears every isSelected flag, so
     * any earlier choice is lost. With updatePage, an empty morning list on page 0 moves to page 1
     * (afternoon), and a non-empty one on page 1 moves back to page 0.
     */
    private void updateTimeGrid(boolean updatePage) {
        List<AppointmentTimeResponse.AppointmentTime> amList = new ArrayList<>();
        List<AppointmentTimeResponse.AppointmentTime> pmList = new ArrayList<>();

        List<AppointmentTimeResponse.AppointmentTime> times = timeCacheMap.get(selectDate);
        if (times != null) {
            for (AppointmentTimeResponse.AppointmentTime time : times) {
                time.isSelected = false;
                if (time.isAm()) {
                    amList.add(time);
                } else {
                    pmList.add(time);
                }
            }
        }
        // setTimeList replaces the contents of the list object that each TimeInfo already holds,
        // which is the object given to the grid adapters.
        timePagerAdapter.amTimeInfo.setTimeList(amList);
        timePagerAdapter.pmTimeInfo.setTimeList(pmList);
        // The overridden notifyDataSetChanged also refreshes any live grid adapters.
        timePagerAdapter.notifyDataSetChanged();
        if (updatePage) {
            if (amList.size() == 0) {
                if (timePager.getCurrentItem() == 0) {
                    timePager.setCurrentItem(1);
                }
            } else {
                if (timePager.getCurrentItem() == 1) {
                    timePager.setCurrentItem(0);
                }
            }
        }
    }

    @OnClick({R.id.appointment_btn, R.id.vaccine_layout, R.id.select_hospital_btn})
    @Override
    public void onClick(View v) {
        // One handler serves the three clickable views and branches on the view id.
        switch (v.getId()) {
            case R.id.select_hospital_btn:
                HospitalRouter.openSwitchAppointmentHospital(getActivity(), child.getId(), null, REQUEST_SELECT_HOSPITAL);
                break;
            case R.id.vaccine_layout:
                ArrayList<DBVaccine> vaccines = (ArrayList<DBVaccine>) child.getNextPlanVaccines();
                VaccineListActivity.launch(AppointmentDoFragment.this.getActivity(), "可接种疫苗", vaccines);
                break;
            case R.id.appointment_btn:
                doAppointment();
                break;
        }
    }

    private void doAppointment() {
        // Checks run in order: a date is chosen, it has cached slots, and one slot is selected.
        // Each failure shows a toast and stops.
        if (selectDate == null) {
            ToastMaster.shortToast("无可选预约时段，无法预约");
            return;
        }
        List<AppointmentTimeResponse.AppointmentTime> times = timeCacheMap.get(selectDate);
        if (times == null || times.size() == 0) {
            ToastMaster.shortToast("无可选预约时段，无法预约");
            return;
        }
        // -1 means no selected slot was found.
        int hh = -1;
        for (AppointmentTimeResponse.AppointmentTime appointmentTime : times) {
            if (appointmentTime.isSelected) {
                hh = appointmentTime.hh;
                break;
            }
        }
        if (hh == -1) {
            ToastMaster.shortToast("请选择预约时间");
            return;
        }

        final String nextInoculateDate = child.getNextVaccinateDate();

        final AppointmentDateResponse.AppointmentDate ad = allDateMap.get(selectDate);

        // Copied into a final local so the anonymous listener below can capture it.
        final int finalHh = hh;

        Appointment.ExtraInfo info = new Appointment.ExtraInfo();
        info.userMobile = getUser().getPhoneNumber();
        info.childGender = child.getGender();
        info.childCode = child.getFchildno();
        info.childId = String.valueOf(child.getId());
        info.childName = child.getDisplayName();
        info.birthday = child.getBirthday();
        info.immunityCard = child.getImuno();

        // Only the first ten characters of ad.date are sent, while the full value is stored on the
        // new Appointment. ad comes from allDateMap for selectDate.
        API.makeAppointment(AppointmentDoFragment.this.getActivity(), currentHospital.getId(), ad.date.substring(0, 10), ad.refstr, finalHh, nextInoculateDate, info, new ResponseListener<AppointmentMakeResponse>() {
            @Override
            public void onSuccess(AppointmentMakeResponse response) {
                // If the response has no data, nothing happens: no toast is shown and the screen
                // stays open.
                if (response.getData() != null) {
                    AppointmentMakeResponse.AppointmentResult apData = response.getData();
                    Appointment newAppointment = new Appointment();
                    newAppointment.setAppointmentId(apData.appointmentId);
                    newAppointment.setHh(finalHh);
                    newAppointment.setChildId(child.getId());
                    newAppointment.setHospitalId(currentHospital.getId());
                    newAppointment.setDate(ad.date);
                    newAppointment.setCodeType(apData.codeType);
                    newAppointment.setQrstr(apData.qrstr);
                    newAppointment.setStatus(apData.status);
                    newAppointment.setRefDate(nextInoculateDate);
                    newAppointment.setHospitalName(currentHospital.getName());
                    // setInoculateStep(date, -1) is called only when the booked date differs from
                    // the child's next vaccination date.
                    if (!newAppointment.getDate().equals(child.getNextVaccinateDate())) {
                        child.setInoculateStep(newAppointment.getDate(), -1);
                    }
                    child.updateAppointment(newAppointment, true);
                    ToastMaster.shortToast(R.string.appointment_success);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError(HError error) {
                // Network errors use the listener's default handling. Other errors show the server
                // message, or "预约失败" when that message is empty.
                if (error.isNetworkError()) {
                    super.onError(error);
                } else {
                    ToastMaster.shortToast(!TextUtils.isEmpty(error.getErrorMsg()) ? error.getErrorMsg() : "预约失败");
                }
            }
        });

    }

    /**
     * Page 0 is the morning and page 1 the afternoon. Each page inflates a GridView with its own
     * TimeGridAdapter. The adapter fields track the live grids so notifyGridAdapter can reach
     * them.
     */
    private class TimePagerAdapter extends PagerAdapter {
        public TimeInfo amTimeInfo = new TimeInfo(YeemiaoApp.getInstance().getResources().getString(R.string.am));
        public TimeInfo pmTimeInfo = new TimeInfo(YeemiaoApp.getInstance().getResources().getString(R.string.pm));
        private TimeGridAdapter amTimeGridAdapter, pmTimeGridAdapter;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = View.inflate(AppointmentDoFragment.this.getActivity(), R.layout.appoint_time_grid, null);
            final GridView timeGrid = (GridView) contentView.findViewById(R.id.grid_view);
            TextView emptyView = (TextView) contentView.findViewById(R.id.empty_msg);
            timeGrid.setEmptyView(emptyView);
            // A transparent selector hides the grid's own highlight; the selected_tag image shows
            // the choice instead.
            timeGrid.setSelector(new ColorDrawable(0));
            if (position == 0) {
                amTimeGridAdapter = new TimeGridAdapter(AppointmentDoFragment.this.getActivity(), amTimeInfo.timeList);
                timeGrid.setAdapter(amTimeGridAdapter);
            } else {
                pmTimeGridAdapter = new TimeGridAdapter(AppointmentDoFragment.this.getActivity(), pmTimeInfo.timeList);
                timeGrid.setAdapter(pmTimeGridAdapter);
            }
            timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View adapterView, int position, long id) {
                    // Slots without places (hasNum false) ignore taps. Otherwise every slot of
                    // selectDate, from both pages, is cleared before this one is marked, so at
                    // most one slot is selected.
                    AppointmentTimeResponse.AppointmentTime selectTime = (AppointmentTimeResponse.AppointmentTime) (timeGrid.getAdapter().getItem(position));
                    if (selectTime.hasNum()) {
                        List<AppointmentTimeResponse.AppointmentTime> selectTimes = timeCacheMap.get(selectDate);
                        if (selectTimes != null) {
                            for (AppointmentTimeResponse.AppointmentTime time : selectTimes) {
                                time.isSelected = false;
                            }
                        }
                        selectTime.isSelected = true;
                        // Both grids are redrawn because the old selection may be on the other
                        // page.
                        timePagerAdapter.notifyGridAdapter();
                    }
                }
            });
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clearing the reference lets notifyGridAdapter skip pages the pager has removed.
            if (position == 0) {
                amTimeGridAdapter = null;
            }
            if (position == 1) {
                pmTimeGridAdapter = null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? amTimeInfo.pageTitle : pmTimeInfo.pageTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-instantiate both pages on every
            // notifyDataSetChanged, so each page gets a fresh grid adapter.
            return POSITION_NONE;//免得被复用了
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            notifyGridAdapter();
        }

        public void notifyGridAdapter() {
            if (amTimeGridAdapter != null) {
                amTimeGridAdapter.notifyDataSetChanged();
            }
            if (pmTimeGridAdapter != null) {
                pmTimeGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pairs a page title with one list instance that lives as long as the TimeInfo. setTimeList
     * fills that instance in place.
     */
    public class TimeInfo {
        public String pageTitle;
        private List<AppointmentTimeResponse.AppointmentTime> timeList = new ArrayList<>();

        public TimeInfo(String title) {
            pageTitle = title;
        }

        public void setTimeList(List<AppointmentTimeResponse.AppointmentTime> list) {
            // A null list leaves the previous contents unchanged.
            if (list != null) {
                timeList.clear();
                timeList.addAll(list);
            }
        }
    }

    /**
     * Draws one slot per grid cell and reuses recycled cells through the ViewHolder stored in the
     * view's tag.
     */
    private static class TimeGridAdapter extends ListAdapter<AppointmentTimeResponse.AppointmentTime> {

        public TimeGridAdapter(Activity context, List<AppointmentTimeResponse.AppointmentTime> list) {
            super(context);
            setDataSource(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflate(R.layout.appoint_time_grid_item);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppointmentTimeResponse.AppointmentTime time = getItem(position);
            holder.time.setText(time.getRangeTime());
            // A slot with remainder 5 shows "(剩余5人)".
            holder.remainder.setText(String.format("(剩余%d人)", time.remainder()));
            // Slots with places left get the selectable frame and theme-blue text; full slots get
            // the disabled frame and gray text.
            if (time.hasNum()) {
                holder.contentLayout.setBackgroundResource(R.drawable.time_frame_can_choose);
                holder.time.setTextColor(context.getResources().getColor(R.color.blue_theme));
                holder.remainder.setTextColor(context.getResources().getColor(R.color.blue_theme));
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.time_frame_cannot_choose);
                holder.time.setTextColor(context.getResources().getColor(R.color.gray_9f9f9f));
                holder.remainder.setTextColor(context.getResources().getColor(R.color.gray_9f9f9f));
            }
            if (time.isSelected) {
                holder.tag.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the cell layout the same whether or not the tag
                // shows.
                holder.tag.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        @BindView(R.id.selected_tag)
        ImageView tag;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.remainder)
        TextView remainder;
        @BindView(R.id.content_layout)
        View contentLayout;

        public ViewHolder(View view) {
            // ButterKnife fills the annotated fields from the item view.
            ButterKnife.bind(this, view);
        }
    }
}
