/*
 * Books a vaccination appointment for one child at a hospital. It looks up the child from the
 * intent, then shows either a not-open layout or the booking form, depending on the hospital's
 * isAppointment flag. The booking form loads the open dates into allDateMap, keyed by yyyy-MM-dd,
 * and the sticky date picker uses that map to enable and colour days. Picking a day loads that
 * day's time slots, or reuses them from timeCacheMap, and splits them across a two-page
 * morning/afternoon pager. Tapping a bookable slot marks it selected, and the appointment button
 * sends currentDate with the selected hour; choosing another hospital clears all of this state and
 * rebuilds the screen.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.adapter.BaseListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AppointmentDateResponse;
import com.evrodor.yeemiao.model.api.response.AppointmentMakeResponse;
import com.evrodor.yeemiao.model.api.response.AppointmentTimeResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.date.DatePickerDialog;
import com.evrodor.yeemiao.widget.date.StickyDatePicker;
import com.evrodor.yeemiao.widget.materialdesign.view.TabPageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves as the click listener for the appointment button and the vaccine row; onClick tells them
 * apart by view id.
 */
public class MakeAppointmentActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request code used by every launch of SelectAppointmentHospitalActivity in this class, and
     * the only request code that onActivityResult acts on.
     */
    private final int REQUEST_SELECT_HOSPITAL = 1001;
    private TextView hospitalView;
    private View vaccineLayout;
    private Button appointmentButton;
    Child child;
    Hospital currentHospital;
    /**
     * Date entry whose date and refstr are sent by doAppointment. It is set by the initial date
     * load, by a date change to a cached day, or by a finished time load, and resetData sets it
     * back to null.
     */
    AppointmentDateResponse.AppointmentDate currentDate;
    StickyDatePicker datePicker;
    ViewPager timePager;
    ProgressBar timeProgressBar;
    TimePagerAdapter timePagerAdapter;
    /**
     * Slots of the day on show. Selection flags live on these items, and doAppointment scans this
     * list for the first selected one.
     */
    List<AppointmentTimeResponse.AppointmentTime> currentTimeList;
    private TabPageIndicator pageIndicator;

    /**
     * Sorted by key, so firstKey and lastKey give the picker's range and iteration visits days
     * from earliest to latest.
     */
    TreeMap<String, AppointmentDateResponse.AppointmentDate> allDateMap = new TreeMap<String, AppointmentDateResponse.AppointmentDate>();
    /**
     * Slot lists per day key. Only non-empty lists are stored, so a day whose load returned no
     * slots is requested again each time it is picked.
     */
    Map<String, List<AppointmentTimeResponse.AppointmentTime>> timeCacheMap = new HashMap<String, List<AppointmentTimeResponse.AppointmentTime>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.appointment);

        // When the extra is absent, -1 is looked up instead. If there is no child, or the child
        // has no hospital, the activity finishes at once, because everything after this point
        // dereferences both.
        long childId = getIntent().getLongExtra("child_id", -1);
        child = mUser.getChild(childId);
        if (child == null || child.getHospital() == null) {
            finish();
            return;
        }

        currentHospital = child.getHospital();
        updateAppointmentView();
    }

    private void updateAppointmentView() {
        // A flag value of 1 shows the booking form; any other value shows the not-open layout.
        if (currentHospital.getIsAppointment() == 1) {
            showMakeAppointment();
        } else {
            showAppointmentNotOpen();
        }
    }

    private void showMakeAppointment() {

        // setContentView runs on every call, so after a hospital change this method rebinds every
        // view field and listener to the fresh layout.
        setContentView(R.layout.fragment_do_appointment);

        timePager = (ViewPager) findViewById(R.id.view_pager);
        timeProgressBar = (ProgressBar) findViewById(R.id.time_progress_bar);

        hospitalView = (TextView) findViewById(R.id.hospital_name);
        vaccineLayout = findViewById(R.id.vaccine_layout);
        appointmentButton = (Button) findViewById(R.id.appointment_btn);
        datePicker = (StickyDatePicker) findViewById(R.id.date_picker);
        pageIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
        // These four fields are declared further down, next to the loading code that uses them.
        contentLayout = findViewById(R.id.content_layout);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyViewLayout = findViewById(R.id.empty_view_layout);
        selectOtherHospitalTips = (TextView) findViewById(R.id.select_other_pov);

        emptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAvailableAppointmentDate();
            }
        });

        selectOtherHospitalTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAppointmentHospitalActivity.launch(MakeAppointmentActivity.this, child.getId(), REQUEST_SELECT_HOSPITAL);
            }
        });

        timeProgressBar.setVisibility(View.GONE);

        View selectHospitalView = findViewById(R.id.select_hospital_btn);
        // For srcType 2 the change-hospital button is INVISIBLE rather than GONE, so it still
        // keeps its space in the layout.
        if (child.getSrcType() != 2) {
            selectHospitalView.setVisibility(View.VISIBLE);
            selectHospitalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectAppointmentHospitalActivity.launch(MakeAppointmentActivity.this, child.getId(), REQUEST_SELECT_HOSPITAL);
                }
            });
        } else {
            selectHospitalView.setVisibility(View.INVISIBLE);
        }

        appointmentButton.setOnClickListener(this);
        vaccineLayout.setOnClickListener(this);

        if (currentHospital != null) {
            hospitalView.setText(currentHospital.getName());
        }

        // The adapter must exist before any date or time load, because updateTimeGrid writes
        // straight into its amTimeInfo and pmTimeInfo.
        timePagerAdapter = new TimePagerAdapter();
        timePager.setAdapter(timePagerAdapter);
        pageIndicator.setViewPager(timePager);

        // Each callback rebuilds the yyyy-MM-dd key from the picker's numbers, so only days
        // present in allDateMap are enabled and get a mark.
        datePicker.setDayLabelRenderer(new DatePickerDialog.DayLabelRenderer() {
            @Override
            public boolean getDayLabelEnable(int year, int month, int day, int dayOfWeek) {
                Date date = DateUtils.getDate(year, month, day);
                String key = DateUtils.formatDate(date, "yyyy-MM-dd");
                return allDateMap.get(key) != null;
            }

            @Override
            public boolean isDrawMark(int year, int month, int day, int dayOfWeek) {
                Date date = DateUtils.getDate(year, month, day);
                String key = DateUtils.formatDate(date, "yyyy-MM-dd");
                return allDateMap.get(key) != null;
            }

            @Override
            public int getMarkColor(int year, int month, int day, int dayOfWeek) {
                Date date = DateUtils.getDate(year, month, day);
                String key = DateUtils.formatDate(date, "yyyy-MM-dd");
                int dayColor = 0;
                if (timeCacheMap != null && timeCacheMap.get(key) != null) {
                    int leftSum = 0;
                    for (AppointmentTimeResponse.AppointmentTime time : timeCacheMap.get(key)) {
                        leftSum += time.remainder();
                    }
                    dayColor = leftSum > 0 ? YeemiaoApp.getInstance().getResources().getColor(R.color.green) : YeemiaoApp.getInstance().getResources().getColor(R.color.gray_cccccc);
                } else if (allDateMap.get(key) != null && allDateMap.get(key).availableHours != null && allDateMap.get(key).availableHours.contains("1")) {
                    dayColor = YeemiaoApp.getInstance().getResources().getColor(R.color.green);
                } else {
                    dayColor = YeemiaoApp.getInstance().getResources().getColor(R.color.gray_cccccc);
                }

                return dayColor;
            }
        });

        datePicker.setOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                // Days missing from allDateMap are ignored. An uncached day starts a network load,
                // while a cached day updates currentTimeList and currentDate right away and
                // redraws the grids with automatic page switching.
                Date date = DateUtils.getDate(year, monthOfYear, dayOfMonth);

                String key = DateUtils.formatDate(date, "yyyy-MM-dd");

                if (allDateMap.get(key) != null) {
                    if (timeCacheMap.get(key) == null) {
                        loadAppointmentTime(key);
                    } else {
                        List<AppointmentTimeResponse.AppointmentTime> timeList = timeCacheMap.get(key);
                        currentTimeList = timeList;
                        currentDate = allDateMap.get(key);
                        updateTimeGrid(timeList, true);
                    }
                }
            }
        });

        loadAvailableAppointmentDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_HOSPITAL) {
                Serializable object = data.getSerializableExtra("hospital");
                if (object != null && object instanceof Hospital) {
                    Hospital hospital = (Hospital) object;
                    hospital.setIsAppointment(1);
                    if (currentHospital == null || !currentHospital.getId().equals(hospital.getId())) {
                        currentHospital = hospital;

                        // Clearing comes before the rebuild, so that the new hospital's date load
                        // starts from empty maps instead of merging into the old hospital's days
                        // and slot cache.
                        resetData();

                        updateAppointmentView();
                    }
                }
            }
        }
    }

    private void resetData() {
        allDateMap.clear();
        currentTimeList = null;
        currentDate = null;

        timeCacheMap.clear();
    }

    /**
     * Shows the not-open screen. For srcType 2 the layout has no way to change hospital; for any
     * other child, the appointment_other view opens the hospital chooser. Both layouts are
     * expected to contain hospital_name.
     */
    private void showAppointmentNotOpen() {
        if (child.getSrcType() == 2) {
            setContentView(R.layout.appointment_not_open);
        } else {
            setContentView(R.layout.appointment_other_pov);
            findViewById(R.id.appointment_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectAppointmentHospitalActivity.launch(MakeAppointmentActivity.this, child.getId(), REQUEST_SELECT_HOSPITAL);
                }
            });
        }
        TextView hospitalView = (TextView) findViewById(R.id.hospital_name);
        if (currentHospital != null) {
            hospitalView.setText(currentHospital.getName());
        }
    }

    View contentLayout;

    EmptyView emptyView;

    View emptyViewLayout;

    TextView selectOtherHospitalTips;

    /**
     * Hides the form and shows the loading state while dates load. It runs on first display and
     * from every refresh click. allDateMap is not cleared here, so a retry adds to whatever
     * entries are already there unless resetData ran first.
     */
    final void loadAvailableAppointmentDate() {
        contentLayout.setVisibility(View.INVISIBLE);
        emptyView.showLoading();
        emptyViewLayout.setVisibility(View.VISIBLE);

        final String makeAppointmentDate = child.getNextVaccinateDate();
        ApiRequests.getAppointmentDates(this, currentHospital.getId(), child.getFchildno(), child.getBirthday(), makeAppointmentDate, new ApiCallback<AppointmentDateResponse>() {

            @Override
            public void onComplete(AppointmentDateResponse response) {
                List<AppointmentDateResponse.AppointmentDate> datas = (List<AppointmentDateResponse.AppointmentDate>) response.getData();
                if (datas != null) {
                    for (AppointmentDateResponse.AppointmentDate date : datas) {
                        allDateMap.put(date.date.substring(0, 10), date);
                    }
                }
            }

            @Override
            public void onSuccess(AppointmentDateResponse appointmentDateAppointmentDateResponse) {
                // If the response has no dates or the map is empty, the form stays hidden and an
                // empty message shows. The other-hospital tip also appears unless srcType is 2.
                if (appointmentDateAppointmentDateResponse.getData() == null || appointmentDateAppointmentDateResponse.getData().size() == 0 || allDateMap.size() == 0) {
                    emptyViewLayout.setVisibility(View.VISIBLE);
                    emptyView.setEmptyStatus("暂未获取到可预约时间");
                    if (child.getSrcType() != 2) {
                        selectOtherHospitalTips.setVisibility(View.VISIBLE);
                    }
                    return;
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyViewLayout.setVisibility(View.INVISIBLE);
                    emptyView.hideLoading();
                }
                // The earliest and latest keys become the picker's selectable range.
                String firstDate = allDateMap.firstKey();
                Calendar firstCalendar = Calendar.getInstance();
                firstCalendar.setTime(DateUtils.parseDate(firstDate, "yyyy-MM-dd"));

                String lastDate = allDateMap.lastKey();
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.setTime(DateUtils.parseDate(lastDate, "yyyy-MM-dd"));

                datePicker.setDateRange(firstCalendar.getTime(), lastCalendar.getTime());
                boolean setTimeSuccessed = false;
                // Preselects the earliest day whose availableHours contains a "1". For example,
                // with keys A ("000") and B ("010"), B is chosen. If no day qualifies, the first
                // key is used instead, so currentDate is always set on this path.
                for (String key : allDateMap.keySet()) {
                    AppointmentDateResponse.AppointmentDate date = allDateMap.get(key);
                    if (date.availableHours != null && date.availableHours.contains("1")) {
                        currentDate = date;
                        Date time = DateUtils.parseDate(key, "yyyy-MM-dd");
                        datePicker.setDate(time);
                        setTimeSuccessed = true;
                        break;
                    }
                }

                if (!setTimeSuccessed) {
                    currentDate = allDateMap.firstEntry().getValue();
                    Date time = DateUtils.parseDate(allDateMap.firstKey(), "yyyy-MM-dd");
                    datePicker.setDate(time);
                }

            }

            @Override
            public void onError(ApiError error) {
                emptyViewLayout.setVisibility(View.VISIBLE);
                if (error.isNetError()) {
                    selectOtherHospitalTips.setVisibility(View.INVISIBLE);
                    emptyView.showNetError();
                    emptyView.setOnRefreshClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadAvailableAppointmentDate();
                        }
                    });
                } else {
                    emptyView.setEmptyStatus("暂未获取到可预约时间");
                    if (child.getSrcType() != 2) {
                        selectOtherHospitalTips.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Clears the current slots and empties both grids without switching pages, then shows the
     * progress bar in place of the pager. The captured date is used as both the cache key and the
     * key for looking up currentDate.
     */
    public void loadAppointmentTime(final String date) {
        currentTimeList = null;
        updateTimeGrid(currentTimeList, false);
        timeProgressBar.setVisibility(View.VISIBLE);
        timePager.setVisibility(View.INVISIBLE);
        ApiRequests.getAppointmentTimes(this, currentHospital.getId(), date, child.getFchildno(), child.getBirthday(), new ApiCallback<AppointmentTimeResponse>() {
            @Override
            public void onSuccess(AppointmentTimeResponse timeResponse) {
                // On success the slots are cached only when there are some, and the grids are
                // redrawn with automatic page switching.
                AppointmentTimeResponse.AppointmentTimeList timeList = timeResponse.getData();
                currentTimeList = timeList.details;
                currentDate = allDateMap.get(date);
                if (currentTimeList != null && currentTimeList.size() > 0) {
                    timeCacheMap.put(date, currentTimeList);
                }

                updateTimeGrid(currentTimeList, true);
                timeProgressBar.setVisibility(View.GONE);
                timePager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiError error) {
                // After the default error handling, the grids are redrawn from currentTimeList,
                // which was cleared at the start of this method, so both pages stay empty.
                super.onError(error);
                updateTimeGrid(currentTimeList, false);
            }
        });
    }

    /**
     * Clears isSelected on every slot passed in, so a reload or a return to a cached day drops any
     * earlier choice. Slots are then split by isAm() into the pager's morning and afternoon lists.
     */
    final void updateTimeGrid(List<AppointmentTimeResponse.AppointmentTime> timeList, boolean autoSwitchPage) {
        List<AppointmentTimeResponse.AppointmentTime> mamTimeList = new ArrayList<AppointmentTimeResponse.AppointmentTime>();
        List<AppointmentTimeResponse.AppointmentTime> pmTimeList = new ArrayList<AppointmentTimeResponse.AppointmentTime>();
        if (timeList != null) {
            for (AppointmentTimeResponse.AppointmentTime time : timeList) {
                time.isSelected = false;
                if (time.isAm()) {
                    mamTimeList.add(time);
                } else {
                    pmTimeList.add(time);
                }
            }
        }
        timePagerAdapter.amTimeInfo.setTimeList(mamTimeList);
        timePagerAdapter.pmTimeInfo.setTimeList(pmTimeList);
        timePagerAdapter.notifyDataSetChanged();
        // When switching is enabled, a day with no morning slots moves the pager from page 0 to
        // page 1, and a day with morning slots moves it back to page 0. For example, if a day has
        // only afternoon slots while the morning tab is shown, the afternoon tab opens.
        if (autoSwitchPage) {
            if (mamTimeList.size() == 0) {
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

    /**
     * Refuses to book when there are no slots or none is selected. A value of -1 for hh marks that
     * nothing was found. Because item clicks clear every other flag first, at most one slot is
     * selected.
     */
    private void doAppointment() {
        if (currentTimeList == null || currentTimeList.size() == 0) {
            ToastUtils.showToast("无可选预约时段，无法预约");
            return;
        }

        int hh = -1;
        for (AppointmentTimeResponse.AppointmentTime time : currentTimeList) {
            if (time.isSelected) {
                hh = time.hh;
                break;
            }
        }

        if (hh == -1) {
            ToastUtils.showToast("请选择预约时间");
            return;
        }

        Appointment.ExtraInfo extraInfo = new Appointment.ExtraInfo();
        extraInfo.userMobile = mUser.getPhoneNumber();
        extraInfo.childGender = child.getGender();
        extraInfo.childCode = child.getFchildno();
        extraInfo.childId = String.valueOf(child.getId());
        extraInfo.childName = child.getDisplayName();
        extraInfo.birthday = child.getBirthday();

        final int selectedHh = hh;
        // The child's next vaccinate date is captured once; it is sent with the request and stored
        // on the appointment as refDate.
        final String safeDate = child.getNextVaccinateDate();
        // Sends the first ten characters of the chosen date entry together with its refstr and the
        // selected hour.
        ApiRequests.makeAppointment(this, currentHospital.getId(), currentDate.date.substring(0, 10), currentDate.refstr, selectedHh, safeDate, extraInfo, new ApiCallback<AppointmentMakeResponse>() {
            @Override
            public void onSuccess(AppointmentMakeResponse appointmentMakeResponse) {
                // If the response has no data, nothing happens and the screen stays open.
                if (appointmentMakeResponse.getData() != null) {
                    AppointmentMakeResponse.AppointmentResult result = appointmentMakeResponse.getData();
                    Appointment appointment = new Appointment();
                    appointment.appointmentId = result.appointmentId;
                    appointment.hh = selectedHh;
                    appointment.childId = child.getId();
                    appointment.hospitalId = currentHospital.getId();
                    appointment.date = currentDate.date;
                    appointment.codeType = result.codeType;
                    appointment.qrstr = result.qrstr;
                    appointment.status = result.status;
                    appointment.refDate = safeDate;
                    appointment.hospitalName = currentHospital.getName();

                    // The inoculate step is updated only when the booked date differs from the
                    // child's next vaccinate date, and always before the appointment is recorded
                    // on the child.
                    if (!appointment.getDate().equals(child.getNextVaccinateDate())) {
                        child.setInoculateStep(appointment.getDate(), -1);
                    }

                    child.updateAppointment(appointment, true);
                    ToastUtils.showMessage(R.string.appointment_success);
                    finish();
                }
            }

            @Override
            public void onError(ApiError error) {
                // Network errors go to the default handler. Any other error shows the server's
                // message, or a generic failure text when that message is empty.
                if (error.isNetError()) {
                    super.onError(error);
                } else {
                    ToastUtils.showMessage(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "预约失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == appointmentButton.getId()) {
            doAppointment();
        } else if (v.getId() == vaccineLayout.getId()) {
            VaccineListActivity.launch(this, "可接种疫苗", (ArrayList) child.getNextVaccines());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws one slot cell. Recycled cells are reused, so both branches set the frame, text colour
     * and selected tag every time. Slots whose hasNum() is false get the gray frame that marks
     * them as not selectable.
     */
    private class TimeGridAdapter extends BaseListAdapter<AppointmentTimeResponse.AppointmentTime> {

        public TimeGridAdapter(Context context, List<AppointmentTimeResponse.AppointmentTime> timeList) {
            super(context);
            setList(timeList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflatView(R.layout.appoint_time_grid_item);
            }
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            ImageView selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
            AppointmentTimeResponse.AppointmentTime timeItem = (AppointmentTimeResponse.AppointmentTime) getItem(position);

            if (timeItem.hasNum()) {
                timeView.setBackgroundDrawable(YeemiaoApp.getContext().getResources().getDrawable(R.drawable.time_frame_can_choose));
                timeView.setTextColor(YeemiaoApp.getContext().getResources().getColor(R.color.blue_theme));
            } else {
                timeView.setBackgroundDrawable(YeemiaoApp.getInstance().getResources().getDrawable(R.drawable.time_frame_cannot_choose));
                timeView.setTextColor(YeemiaoApp.getContext().getResources().getColor(R.color.gray_9f9f9f));
            }

            if (timeItem.isSelected) {
                selectedTag.setVisibility(View.VISIBLE);
            } else {
                selectedTag.setVisibility(View.INVISIBLE);
            }
            timeView.setText(timeItem.getRangeTime());
            return convertView;
        }
    }

    /**
     * Holds one page's title and its own slot list. setTimeList replaces the contents in place and
     * ignores null, so the list object handed to a page's grid adapter stays the same one.
     */
    private class TimeInfo {
        public TimeInfo(String name) {
            this.pageTitle = name;
        }

        private List<AppointmentTimeResponse.AppointmentTime> timeList = new ArrayList<AppointmentTimeResponse.AppointmentTime>();
        public String pageTitle;

        public void setTimeList(List<AppointmentTimeResponse.AppointmentTime> list) {
            if (list != null) {
                timeList.clear();
                timeList.addAll(list);
            }
        }
    }

    /**
     * Two fixed pages: position 0 is morning and position 1 is afternoon.
     */
    class TimePagerAdapter extends PagerAdapter {
        public TimeInfo amTimeInfo = new TimeInfo(YeemiaoApp.getContext().getResources().getString(R.string.am));
        public TimeInfo pmTimeInfo = new TimeInfo(YeemiaoApp.getContext().getResources().getString(R.string.pm));

        private TimeGridAdapter amTimeGridAdapter;
        private TimeGridAdapter pmTimeGridAdapter;
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new grid and a new adapter built over that half's list. The adapter
            // is kept per position so notifyGridAdapter can refresh it, and the empty message
            // appears when the list has no items.
            final View pageView = inflaterView(R.layout.appoint_time_grid);
            final GridView timeGrid = (GridView) pageView.findViewById(R.id.grid_view);
            TextView emptyTextView = (TextView) pageView.findViewById(R.id.empty_msg);
            timeGrid.setEmptyView(emptyTextView);
            timeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

            if (position == 0) {
                amTimeGridAdapter = new TimeGridAdapter(MakeAppointmentActivity.this, amTimeInfo.timeList);
                timeGrid.setAdapter(amTimeGridAdapter);
            } else {
                pmTimeGridAdapter = new TimeGridAdapter(MakeAppointmentActivity.this, pmTimeInfo.timeList);
                timeGrid.setAdapter(pmTimeGridAdapter);
            }

            timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    // Only bookable slots can be selected. The loop clears flags across
                    // currentTimeList, which holds the whole day, so a morning choice also clears
                    // any afternoon choice before this slot is marked.
                    AppointmentTimeResponse.AppointmentTime timeItem = (AppointmentTimeResponse.AppointmentTime) timeGrid.getAdapter().getItem(position);
                    if (timeItem.hasNum()) {
                        if (currentTimeList != null) {
                            for (AppointmentTimeResponse.AppointmentTime time : currentTimeList) {
                                time.isSelected = false;
                            }
                        }
                        timeItem.isSelected = true;
                        timePagerAdapter.notifyGridAdapter();
                    }
                }
            });

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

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
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? amTimeInfo.pageTitle : pmTimeInfo.pageTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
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
     * Starts the screen for one child; onCreate reads the id back from the child_id extra.
     */
    public static void launch(Context context, long childId) {
        Intent intent = new Intent(context, MakeAppointmentActivity.class);
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }
}
