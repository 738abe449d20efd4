/*
 * Shows one hospital's bookable days for one child, an optional vaccine section and a time-slot
 * dialog, and reports the chosen day and slot to an OnAppointmentChooseListener. onFirstBind finds
 * the views; bind then reads the inherited item state to lay out the vaccine section and either
 * draw preloaded dates or fetch them through AppointmentApi. Tapping a day fetches its slots,
 * updates that day's entry in dateMap and opens a reused AppointmentTimeDialog; picking a slot may
 * first raise a warning dialog. dateMap is shared by the day-label renderer,
 * updateDateAvailability and onTimeSelected.
 */
package com.evrodor.module.appointment.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.DatePicker;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.appointment.widget.AppointmentDateAdapter;
import com.evrodor.module.appointment.widget.AppointmentTimeDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.GetAppointmentDateListResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentDate;
import com.evrodor.module.base.api.response.result.ResultAppointmentTimeList;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineListState;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.SimplestVaccineInfo;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AppointmentChooseDateTimeView extends PageTrackingView<AppointmentChooseDateTimeView.ViewState> {

    private ParallaxScrollView scrollView;

    private View vaccineSwitchView;

    private TextView hospitalNameView;

    private View vaccineSwitchContainer;

    private View contentView;

    private TextView dateHintView;

    private View vaccineSection;

    private TextView vaccineTitleView;

    private TextView switchVaccineTextView;

    private TextView vaccineDescView;

    private DatePicker datePicker;

    private FlexboxLayout vaccineTagsLayout;

    /**
     * Tag text views that checkVaccineStock relabels; each carries its SimplestVaccineInfo as tag,
     * and the list is cleared and refilled on each bind that draws vaccines.
     */
    private List<TextView> vaccineTagViews;

    private EmptyView emptyView;

    private View switchVaccineButton;

    private View refreshButton;

    private View dividerView;

    private OnAppointmentChooseListener listener;

    /**
     * The list last sent for a stock check; the reply compares it by reference, so only the answer
     * to the latest request changes the tags.
     */
    private List<SimplestVaccineInfo> selectedVaccines;

    /**
     * Bookable days keyed by the first ten characters of their date (yyyy-MM-dd), so the TreeMap's
     * string order is calendar order and firstKey and lastKey give the picker's range.
     */
    private final TreeMap<String, AppointmentDate> dateMap = new TreeMap<>();

    /**
     * Built on the first non-empty slot list and reused afterwards, so its listener is attached
     * only once.
     */
    private AppointmentTimeDialog timePickerDialog;

    /**
     * Input that bind reads through the inherited item field; the constructor is package-private,
     * so only code in this package builds it.
     */
    public static class ViewState {
        long childId;
        String birthday;
        String appointmentDate;
        Hospital hospital;
        int appointmentType;
        String appointmentDateStr;
        ArrayList<AppointmentDate> availableDates;
        boolean refreshable;
        List<AppointmentOptionalVaccine> optionalVaccines;
        /**
         * When true for type 1, the vaccine section shows even with an empty optionalVaccines
         * list, and bind always fetches dates from the server.
         */
        boolean hasOptionalVaccines;
        boolean vaccineSwitchEnabled;
        boolean enabled;

        ViewState(long childId, String birthday, String appointmentDate, Hospital hospital, int appointmentType, String appointmentDateStr, ArrayList<AppointmentDate> availableDates, boolean refreshable, List<AppointmentOptionalVaccine> optionalVaccines, boolean hasOptionalVaccines, boolean vaccineSwitchEnabled, boolean enabled) {
            this.childId = childId;
            this.birthday = birthday;
            this.appointmentDate = appointmentDate;
            this.hospital = hospital;
            this.appointmentType = appointmentType;
            this.appointmentDateStr = appointmentDateStr;
            this.availableDates = availableDates;
            this.refreshable = refreshable;
            this.optionalVaccines = optionalVaccines;
            this.hasOptionalVaccines = hasOptionalVaccines;
            this.vaccineSwitchEnabled = vaccineSwitchEnabled;
            this.enabled = enabled;
        }

    }

    public AppointmentChooseDateTimeView(Context context) {
        super(context);
    }

    public AppointmentChooseDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentChooseDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAppointmentChooseDateListener(OnAppointmentChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Attached to switchVaccineButton in bind; passes item.vaccineSwitchEnabled to
     * onVaccineSwitch, unlike the vaccineSwitchView click, which calls onRequestDateChange.
     */
    private final OnClickListener switchVaccineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.onEvent("yuyue_date_qiehuanyimiao_c");
            if (listener != null) {
                listener.onVaccineSwitch(item.vaccineSwitchEnabled);
            }
        }
    };

    private final OnClickListener refreshClickListener = (v) -> onRefreshClick(v);

    private void onRefreshClick(View v) {
        refreshDates();
    }

    /**
     * Retry action of the empty view; reruns the whole date load, including the empty-view reset.
     */
    private final OnClickListener retryClickListener = (v) -> onRetryClick(v);

    private void onRetryClick(View v) {
        ensureInitialized();
    }

    @Override
    protected void onFirstBind() {
        // Inflates the layout with this view as parent, so the lookups below find its children.
        inflate(getContext(), R.layout.dy, this);
        scrollView = (ParallaxScrollView) findViewById(R.id.a38);
        vaccineSwitchView = findViewById(R.id.rs);
        hospitalNameView = (TextView) findViewById(R.id.rz);
        vaccineSwitchContainer = findViewById(R.id.aeq);
        vaccineSwitchView.setOnClickListener(v -> onSwitchVaccineClick(v));

        contentView = findViewById(R.id.kn);
        dateHintView = (TextView) findViewById(R.id.bu);
        vaccineSection = findViewById(R.id.i_);
        vaccineTitleView = (TextView) findViewById(R.id.i7);
        switchVaccineTextView = (TextView) findViewById(R.id.i6);
        vaccineDescView = (TextView) findViewById(R.id.i8);
        datePicker = (DatePicker) findViewById(R.id.ks);
        vaccineTagsLayout = (FlexboxLayout) findViewById(R.id.pa);
        emptyView = (EmptyView) findViewById(R.id.kr);
        datePicker.setAlwaysDispatchEvent(true);
        switchVaccineButton = findViewById(R.id.i5);
        dividerView = findViewById(R.id.a8v);
        refreshButton = findViewById(R.id.a8u);
        refreshButton.setOnClickListener(refreshClickListener);

        // Runs on every layout pass of the content, keeping the scroll view's minimum vertical
        // scroll value equal to the content's measured height as it changes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateScrollMinHeight());
    }

    private void onSwitchVaccineClick(View view) {
        if (listener != null) {
            listener.onRequestDateChange();
        }
    }

    private void updateScrollMinHeight() {
        scrollView.setMinVerticalScrollValue(contentView.getMeasuredHeight());
    }


    @Override
    protected void reportDuration() {
        // Sends one duration event per visible period, only when visible, named and started;
        // startTime becomes -1 afterwards, so a second call sends nothing until a new start is
        // recorded. The child id is null when no state is bound.
        if (visible && pageName != null && startTime > 0) {
            EventBuilder eb = EventBuilder.create(pageName);
            eb.withId(pageArgs);
            eb.withType(pageExtras);
            eb.withChildId(item == null ? null : item.childId);
            eb.withDuration(System.currentTimeMillis() - startTime);
            eb.send();
            startTime = -1;
        }
    }

    @Override
    public void bind(PagerVisibilityOwner pagerVisibilityOwner, ViewState item) {
        // From here the method reads this.item, not the parameter, and relies on the views found
        // in onFirstBind.
        super.bind(pagerVisibilityOwner, item);

        // When enabled is false the switch row is hidden and its view is also made disabled and
        // unclickable.
        if (this.item.enabled) {
            vaccineSwitchContainer.setVisibility(VISIBLE);
            vaccineSwitchView.setEnabled(true);
            vaccineSwitchView.setClickable(true);
        } else {
            vaccineSwitchContainer.setVisibility(GONE);
            vaccineSwitchView.setEnabled(false);
            vaccineSwitchView.setClickable(false);
        }
        // hospital must be non-null here; the date and stock requests also call
        // item.hospital.getId().
        hospitalNameView.setText(this.item.hospital.getName());
        // The vaccine section appears only for appointmentType 1 with hasOptionalVaccines set: a
        // non-empty list draws one tag per vaccine and starts a stock check, an empty one shows a
        // prompt to choose vaccines.
        if (this.item.appointmentType == 1) {
            if (this.item.hasOptionalVaccines) {
                if (this.item.optionalVaccines != null && this.item.optionalVaccines.size() > 0) {
                    vaccineTagsLayout.setVisibility(VISIBLE);
                    // removeAllViews here and clear below keep tags from an earlier bind from
                    // piling up.
                    vaccineTagsLayout.removeAllViews();

                    vaccineSection.setVisibility(VISIBLE);
                    vaccineTitleView.setText("本次接种疫苗");
                    vaccineDescView.setVisibility(GONE);
                    switchVaccineTextView.setText("切换疫苗");
                    switchVaccineTextView.setVisibility(VISIBLE);
                    switchVaccineButton.setClickable(true);
                    switchVaccineButton.setOnClickListener(switchVaccineClickListener);

                    if (vaccineTagViews == null) {
                        vaccineTagViews = new ArrayList<>();
                    }
                    vaccineTagViews.clear();
                    List<SimplestVaccineInfo> infoList = new ArrayList<>();
                    for (AppointmentOptionalVaccine vaccine : this.item.optionalVaccines) {
                        SimplestVaccineInfo svi = new SimplestVaccineInfo();
                        svi.vccId = vaccine.getVccId();
                        svi.vccName = vaccine.getVccName();
                        infoList.add(svi);
                        addVaccineTag(svi);
                    }

                    // Runs after every tag exists, since the reply walks vaccineTagViews.
                    checkVaccineStock(infoList);

                } else {
                    vaccineSection.setVisibility(VISIBLE);
                    vaccineTagsLayout.setVisibility(GONE);
                    switchVaccineTextView.setVisibility(VISIBLE);
                    vaccineTitleView.setText("暂未选择疫苗");
                    switchVaccineTextView.setText("选择疫苗");
                    vaccineDescView.setVisibility(GONE);

                    switchVaccineButton.setClickable(true);
                    switchVaccineButton.setOnClickListener(switchVaccineClickListener);
                }
            } else {
                vaccineSection.setVisibility(GONE);
            }
        } else {
            vaccineSection.setVisibility(GONE);
        }

        // Dates come from the server whenever vaccines are involved, because the request carries
        // their ids; otherwise preloaded availableDates are drawn directly, falling back to a
        // fetch when that list is null or empty.
        if (this.item.hasOptionalVaccines || (this.item.optionalVaccines != null && this.item.optionalVaccines.size() > 0)) {
            ensureInitialized();
        } else {
            if (this.item.availableDates == null || this.item.availableDates.size() == 0) {
                ensureInitialized();
            } else {
                showDates(this.item.appointmentDateStr, this.item.availableDates, this.item.refreshable);
            }
        }
    }

    private void addVaccineTag(SimplestVaccineInfo vccInfo) {
        // Inflated without attaching so it can be added with FlexboxLayout params that carry the
        // margins.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.j2, vaccineTagsLayout, false);
        TextView tvVaccineTag = itemView.findViewById(R.id.aog);
        tvVaccineTag.setText(vccInfo.vccName);
        itemView.setTag(vccInfo);
        final FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.jc);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cx);
        vaccineTagsLayout.addView(itemView, params);

        // Registered for stock updates only when the list exists; bind creates it before calling
        // this.
        if (vaccineTagViews != null) {
            tvVaccineTag.setTag(vccInfo);
            vaccineTagViews.add(tvVaccineTag);
        }
    }

    /**
     * A null or empty list sends no request and leaves selectedVaccines unchanged.
     */
    private void checkVaccineStock(List<SimplestVaccineInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            return;
        }

        // Stored before the request so a later call replaces it and makes this reply outdated.
        this.selectedVaccines = infoList;
        AppointmentApi.getAppointmentVaccineState(item.childId, item.hospital.getId(), infoList, new TypedApiCallback<ResultAppointmentVaccineListState>() {
            @Override
            public void onSuccess(ApiResponse<ResultAppointmentVaccineListState> apiResponse) {
                // ignore responses for an outdated vaccine selection
                if (selectedVaccines != infoList) {
                    return;
                }
                ResultAppointmentVaccineListState data = apiResponse.getData();
                if (data == null) {
                    return;
                }
                // For each tag, the first reply entry with the same vccId decides its look: a
                // lacking vaccine gets a marker appended to its name through a span, a no()
                // vaccine shows the plain name in that colour; any other state leaves the tag as
                // drawn.
                if (vaccineTagViews != null && data.vacciceInfoList != null && data.vacciceInfoList.size() > 0) {
                    for (TextView tagView : vaccineTagViews) {
                        SimplestVaccineInfo info = (SimplestVaccineInfo) tagView.getTag();
                        for (AppointmentOptionalVaccine vaccine : data.vacciceInfoList) {
                            if (info.vccId != null && info.vccId.equals(vaccine.getVccId())) {
                                if (vaccine.lack()) {
                                    if (info.vccName != null) {
                                        SpanBuilder spanBuilder = new SpanBuilder(getContext());
                                        spanBuilder.text(String.format("%1$s(缺苗)", info.vccName));
                                        spanBuilder.setColorRes(R.color.e3, info.vccName.length());
                                        tagView.setText(spanBuilder.build());
                                    }
                                } else if (vaccine.no()) {
                                    tagView.setText(info.vccName);
                                    tagView.setTextColor(getResources().getColor(R.color.e3));
                                }
                                break;
                            }
                        }
                    }
                }
                // Shown only when non-empty; bind hides the description before each check, so an
                // empty value leaves it hidden.
                if (!TextUtils.isEmpty(data.vccDesc)) {
                    vaccineDescView.setVisibility(VISIBLE);
                    vaccineDescView.setText(data.vccDesc);
                }
            }

            @Override
            public void onError(ApiException exception) {

            }
        });

    }

    /**
     * Loads dates without the refresh flag; used on bind and as the retry action.
     */
    private void ensureInitialized() {
        emptyView.showEmptyLayout();
        requestAppointmentDates(false, new ResultCallback<GetAppointmentDateListResponse>() {

            @Override
            public void onSuccess(int requestCode, GetAppointmentDateListResponse response, boolean notModified) {
                ResultAppointmentDate resultAppointmentDate = response.getData();
                if (resultAppointmentDate == null || resultAppointmentDate.hospitalAvailableDayHours == null || resultAppointmentDate.hospitalAvailableDayHours.size() <= 0) {
                    // With no days, a not-open response shows its own message with no retry, while
                    // any other empty result offers a retry that calls this method again.
                    if (response.isNotOpenAppointment()) {
                        emptyView.showStatusMessage(R.drawable.r0, response.errorMsg);
                    } else {
                        emptyView.showStatusAction(R.drawable.r0, "未获取到门诊预约时间~", retryClickListener);
                    }
                } else {
                    showDates(resultAppointmentDate.appointmentDateStr, resultAppointmentDate.hospitalAvailableDayHours, resultAppointmentDate.refreshable);
                }
            }

            @Override
            public void onFail(int requestCode, String msg) {
                emptyView.showStatusAction(R.drawable.r0, msg, retryClickListener);
            }
        });
    }

    /**
     * User-started reload with isRefresh true under the activity's loading indicator; an empty
     * result keeps the days already shown, yet the success toast still appears.
     */
    private void refreshDates() {
        ((BaseActivity) getContext()).showLoading();
        requestAppointmentDates(true, new ResultCallback<GetAppointmentDateListResponse>() {

            @Override
            public void onSuccess(int requestCode, GetAppointmentDateListResponse response, boolean notModified) {
                ((BaseActivity) getContext()).hideLoading();
                ResultAppointmentDate resultAppointmentDate = response.getData();
                if (resultAppointmentDate != null && resultAppointmentDate.hospitalAvailableDayHours != null && resultAppointmentDate.hospitalAvailableDayHours.size() > 0) {
                    showDates(resultAppointmentDate.appointmentDateStr, resultAppointmentDate.hospitalAvailableDayHours, resultAppointmentDate.refreshable);
                }
                ToastUtils.showToast("刷新成功");
                ((BaseActivity) getContext()).hideLoading();
            }

            @Override
            public void onFail(int requestCode, String msg) {
                ToastUtils.showToast(msg);
                ((BaseActivity) getContext()).hideLoading();
            }
        });
    }

    /**
     * Adapts ApiListener to ResultCallback with the same fixed request code and notModified false
     * on every call. Needs item set and a child with item.childId in the account; the vaccine ids
     * are spliced from item.optionalVaccines.
     */
    private void requestAppointmentDates(boolean isRefresh, ResultCallback<GetAppointmentDateListResponse> callback) {
        Child child = AccountManager.getInstance().getUser().getChild(item.childId);
        AppointmentApi.getAppointmentDateList(item.hospital.getId(), child.getFchildno(), child.getBirthday(), item.appointmentDate,
                AccountManager.getInstance().getUser().getPhoneNumber(), IVaccine.spliceVccId(item.optionalVaccines), isRefresh, new ApiListener<GetAppointmentDateListResponse>() {
                    @Override
                    public void onSuccess(GetAppointmentDateListResponse getAppointmentDateListResponse) {
                        callback.onSuccess(1000000, getAppointmentDateListResponse, false);
                    }

                    @Override
                    public void onError(ApiException e) {
                        callback.onFail(1000000, e.getDetail());
                    }
                });
    }


    /**
     * Rebuilds dateMap from the list: a later entry for the same day replaces an earlier one, and
     * entries whose date is null or shorter than ten characters are dropped.
     */
    private void showDates(String appointmentDateStr, List<AppointmentDate> availableDates, boolean refreshable) {
        emptyView.hide();
        dateMap.clear();
        for (AppointmentDate date : availableDates) {
            if (date.date != null && date.date.length() >= 10) {
                dateMap.put(date.date.substring(0, 10), date);
            }
        }
        // firstKey and lastKey throw NoSuchElementException on an empty map, so at least one entry
        // must pass the filter above; both callers pass only non-empty lists.
        Date startDate = DateUtils2.parseDate(dateMap.firstKey(), "yyyy-MM-dd");
        Date endDate = DateUtils2.parseDate(dateMap.lastKey(), "yyyy-MM-dd");
        // The renderer receives dateMap itself, so flags later set by updateDateAvailability are
        // visible to it.
        datePicker.setDayLabelRenderer(new AppointmentDateAdapter(item.birthday, dateMap));
        datePicker.setOnDateChangedListener(selected -> onDateSelected(selected));

        if (!StringUtils.isEmpty(appointmentDateStr)) {
            dateHintView.setVisibility(VISIBLE);
            dateHintView.setText(appointmentDateStr);
        } else {
            dateHintView.setVisibility(GONE);
        }

        if (refreshable) {
            refreshButton.setVisibility(VISIBLE);
        } else {
            refreshButton.setVisibility(GONE);
        }

        // Shows the divider only when both the refresh button and the hint are visible, as the two
        // branches above just decided.
        if (refreshButton.getVisibility() == VISIBLE && dateHintView.getVisibility() == VISIBLE) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
        datePicker.setDateRange(startDate, endDate);
        // Drops any earlier day selection once the new range is set.
        datePicker.clearSelection();
    }

    /**
     * Uses only the first selected day; an empty list does nothing. The analytics event is sent as
     * soon as the request goes out, not on its reply.
     */
    private void onDateSelected(List days) {
        if (days.size() > 0) {
            DatePicker.DayItem day = (DatePicker.DayItem) days.get(0);

            int dayMonth = day.day;
            int monthOfYear = day.month;
            // Formats as yyyy-MM-dd, the same key form used in dateMap.
            final String date = DateUtils2.formatDate(DateUtils2.buildDate(day.year, monthOfYear, dayMonth), "yyyy-MM-dd");

            requestAppointmentTimes(date, new ResultCallback<ResultAppointmentTimeList>() {
                @Override
                public void onSuccess(int requestCode, ResultAppointmentTimeList result, boolean notModified) {
                    // details may be null or empty; showTimePicker handles both.
                    showTimePicker(date, result.details, result.refreshable);
                }

                @Override
                public void onFail(int requestCode, String msg) {
                    ToastUtils.showToast(msg);
                }
            });
            Analytics.onEvent("appointment_riqi_c");
        }

    }

    /**
     * Sums remainder() over every slot and records on the day whether it is full. Example:
     * remainders 0 and 3 give 3, so the flag is false; all zeros or a null list give 0 and true.
     * Days missing from dateMap are left alone.
     */
    private void updateDateAvailability(String date, List<AppointmentTime> timeList) {
        int count = 0;
        if (timeList != null) {
            for (AppointmentTime time : timeList) {
                count += time.remainder();
            }
        }
        // The map holds the same AppointmentDate instances as the list given to showDates, so the
        // change is also seen through that list.
        AppointmentDate availableDate = dateMap.get(date);
        if (availableDate != null) {
            // set when no time slot of the day has any remainder left
            availableDate.appointmentFlag = count <= 0;
        }
    }

    /**
     * Shows the activity's loading indicator, which both reply paths hide; on success it updates
     * the day's availability before handing the result to callback.
     */
    public void requestAppointmentTimes(final String date, final ResultCallback<ResultAppointmentTimeList> callback) {
        ((BaseActivity) getContext()).showLoading();
        Child child = AccountManager.getInstance().getUser().getChild(item.childId);
        String vaccineIds = IVaccine.spliceVccId(item.optionalVaccines);
        AppointmentApi.getAppointmentTimeList(item.hospital == null ? null : item.hospital.getId(), date, child.getFchildno(), child.getBirthday(), vaccineIds, false, new TypedApiCallback<ResultAppointmentTimeList>() {
            @Override
            public void onSuccess(ApiResponse<ResultAppointmentTimeList> resultAppointmentTimeListApiResponse) {
                ((BaseActivity) getContext()).hideLoading();
                // A finishing activity turns the reply into a failure, so the caller's success
                // path, which may open dialogs, is skipped.
                if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                    callback.onFail(1000000, "加载失败~");
                } else {
                    ResultAppointmentTimeList result = resultAppointmentTimeListApiResponse.getData();
                    // Runs before callback so dateMap already holds the fresh flag when the caller
                    // draws the slots.
                    updateDateAvailability(date, result.details);
                    callback.onSuccess(1000000, result, false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                ((BaseActivity) getContext()).hideLoading();
                callback.onFail(1000000, apiException.getDetail());
            }
        });
    }

    private void showTimePicker(String date, List<AppointmentTime> details, boolean refreshable) {
        // A day with no slots clears the selection and shows a toast instead of opening an empty
        // dialog.
        if (details == null || details.isEmpty()) {
            datePicker.clearSelection();
            ToastUtils.showToastRes(R.string.pw);
            return;
        }

        if (timePickerDialog == null) {
            timePickerDialog = new AppointmentTimeDialog((Activity) getContext());
            timePickerDialog.setListener(new AppointmentTimeDialog.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(String date, AppointmentTime time) {
                    AppointmentChooseDateTimeView.this.onTimeSelected(date, time);
                }

                @Override
                public void onConfirm(String date) {
                    // Reloads the slots for the dialog's date and rebinds them in the open dialog;
                    // going through requestAppointmentTimes also refreshes the day's flag.
                    requestAppointmentTimes(date, new ResultCallback<ResultAppointmentTimeList>() {
                        @Override
                        public void onSuccess(int requestCode, ResultAppointmentTimeList result, boolean notModified) {
                            timePickerDialog.bindTimes(date, result.details, result.refreshable);
                            ToastUtils.showToastRes(R.string.na);
                        }

                        @Override
                        public void onFail(int requestCode, String msg) {
                            ToastUtils.showToast(msg);
                        }
                    });

                }

                @Override
                public void onCancel() {
                    datePicker.clearSelection();
                }
            });
        }

        timePickerDialog.bindTimes(date, details, refreshable);
        timePickerDialog.show();
        Analytics.onEvent("appointment_shijian_s");
    }

    /**
     * Does nothing when the context is missing or finishing, or when the date is not in dateMap.
     */
    private void onTimeSelected(final String date, final AppointmentTime time) {
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }
        Analytics.onEvent("appointment_shijian_c");
        final AppointmentDate appointmentDate = dateMap.get(date);
        if (appointmentDate != null) {
            // do-while(false) is a block that break can leave: any failed check skips the warning
            // and falls through to dismiss and notify.
            do {
                if (item.birthday == null || item.birthday.length() < 10) {
                    break;
                }
                if (item.appointmentType != 1) {
                    break;
                }
                if (date == null) {
                    break;
                }
                // yyyy-MM-dd strings compare in calendar order, so a negative result means the
                // date falls before the first ten characters of birthday, the only case that
                // warns; a date two days earlier in the same month compares below.
                if (date.compareTo(item.birthday.substring(0, 10)) >= 0) {
                    break;
                }
                Analytics.onEvent("yuyue_date_tiqianriqi_s");
                // The confirm button only closes the time dialog, returning to the picker without
                // notifying; the cancel button closes it and passes the booking to the listener,
                // as the no-warning path does.
                IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getContext()).setText("该日期还未到预计接种日，可能当天无法接种。确认预约该日期吗？").setTitle("预约时间提醒").setConfirmText("重选日期").setCancelText("确认，下一步").setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        timePickerDialog.dismiss();
                        Analytics.onEvent("yuyue_date_tiqianriqi_quxiao_c");
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        Analytics.onEvent("yuyue_date_tiqianriqi_queren_c");
                        timePickerDialog.dismiss();
                        if (listener != null) {
                            listener.onAppointmentConfirmed(item.hospital, date, appointmentDate, time, item.optionalVaccines);
                        }
                        return super.onCancel();
                    }
                }).build();
                dialog.show();
                // Returning here leaves notification to the warning dialog's cancel button.
                return;
            } while (false);
            timePickerDialog.dismiss();
            if (listener != null) {
                listener.onAppointmentConfirmed(item.hospital, date, appointmentDate, time, item.optionalVaccines);
            }
        }
    }

    /**
     * Callbacks to the hosting screen, set through setOnAppointmentChooseDateListener and
     * null-checked before each call.
     */
    public interface OnAppointmentChooseListener {

        void onRequestDateChange();

        void onAppointmentConfirmed(Hospital hospital, String appointmentDateStr, AppointmentDate date,
                                    AppointmentTime time, List<AppointmentOptionalVaccine> optionalVaccines);

        /**
         * Receives item.vaccineSwitchEnabled from the switch button's click.
         */
        void onVaccineSwitch(boolean enabled);

    }
}
