/*
 * Screen for filling in a child health-care record. The user picks a date and a schedule slot,
 * then types height, weight and head circumference. On submit, onClick range-checks each value and
 * sends them through RecordManager.fillChildCare. addButton loads the schedule list once from
 * onCreate and caches it in schedule and scheduleNames, which the slot picker reuses. Every input
 * change calls updateSubmitState, which only recolors the submit button; validation happens
 * separately in onClick.
 */
package com.evrodor.module.care.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.record.RecordManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Schedule;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.module.grow.widget.WatcherDecimalEditText;
import com.evrodor.yeemiao.R;

import ics.datepicker.DatePickerDialog;
import ics.datepicker.SimplePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 填写儿童保健记录
 */
@Route(path = "/care/activity/add_health_care_record")
public class AddChildHealthCareActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * 选中的儿童保健记录 的id
     */
    private Long recordId;

    private KeyTextView timeView;
    private KeyTextView scheduleView;
    private DatePickerDialog datePicker;
    private Schedule schedule;
    /**
     * Parallel to schedule.childCareRecordResults: index i in the picker maps to entry i there.
     */
    String[] scheduleNames;

    /**
     * 填写的数据
     */
    private String birthDate;
    /**
     * Raw text from the edit fields; these stay null until the first text change.
     */
    private String height;
    private String weight;
    private String headCircumference;
    private Long childId;
    private Tip tip;

    private RoundRectTextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        setTitle("填写儿保记录");

        // Is -1 when no "id" extra is given. No slot is then preselected, and updateSubmitState
        // keeps the button in the c7 color, because it requires recordId > 0.
        recordId = getIntent().getLongExtra("id", -1);
        // Falls back to the signed-in user's current child.
        childId = getIntent().getLongExtra("childId", AccountManager.getInstance().getUser().getCurrentChildId());
        timeView = (KeyTextView) findViewById(R.id.time);
        scheduleView = (KeyTextView) findViewById(R.id.a49);
        tip = (Tip) findViewById(R.id.agh);

        WatcherDecimalEditText heightView = (WatcherDecimalEditText) findViewById(R.id.mg);
        WatcherDecimalEditText weightView = (WatcherDecimalEditText) findViewById(R.id.ml);
        WatcherDecimalEditText headView = (WatcherDecimalEditText) findViewById(R.id.mf);

        submitButton = (RoundRectTextView) findViewById(R.id.aaf);

        timeView.setOnClickListener(this);
        scheduleView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each text change stores the new text and refreshes the button color.
        heightView.setOnTextChangedListener(text -> setHeight(text));
        headView.setOnTextChangedListener(text -> setHeadCircumference(text));
        weightView.setOnTextChangedListener(text -> setWeight(text));

        // A null callback only preloads the schedule, fills in the hint, and sets the slot label.
        addButton((ResultCallback<Schedule>) null);
    }

    private void setHeight(String text) {
        height = text;
        updateSubmitState();
    }

    private void setHeadCircumference(String text) {
        headCircumference = text;
        updateSubmitState();
    }

    private void setWeight(String text) {
        weight = text;
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time) {
            showDatePicker();
        } else if (id == R.id.a49) {
            // 选择时段
            showSchedulePicker();
        } else if (id == R.id.aaf) {
            // 提交
            Analytics.onEvent("shouye_erbaokapian_jilu_c");
            // 如果时间还没有选择
            if (birthDate == null) {
                ToastUtils.showToast(R.string.mo);
                return;
            }

            // 如果身高没有填写
            if (TextUtils.isEmpty(height)) {
                // An empty height shows the same message as a height below the minimum of 40.
                ToastUtils.showToast(getResources().getString(R.string.av, 40));
                return;
            }
            double check = Double.parseDouble(height);
            // Accepted height is 40 to 150 inclusive; for example, 39.9 is rejected and 150 is
            // accepted.
            if (check < 40) {
                String heightError = getResources().getString(R.string.av, 40);
                ToastUtils.showToast(heightError);
                return;
            }
            if (check > 150) {
                String heightError = getResources().getString(R.string.au, 150);
                ToastUtils.showToast(heightError);
                return;
            }
            // 如果体重没有填写
            if (TextUtils.isEmpty(weight)) {
                String weightError1 = getResources().getString(R.string.b4, 1);
                ToastUtils.showToast(weightError1);
                return;
            }
            double checkWeight = Double.parseDouble(weight);
            // Accepted weight is 1 to 50 inclusive; an empty field shows the below-minimum
            // message.
            if (checkWeight < 1) {
                String weightError = getResources().getString(R.string.b4, 1);
                ToastUtils.showToast(weightError);
                return;
            }
            if (checkWeight > 50) {
                String weightError = getResources().getString(R.string.b3, 50);
                ToastUtils.showToast(weightError);
                return;
            }
            // 如果头围没有填写
            if (TextUtils.isEmpty(headCircumference)) {
                String headCircumferenceTip = getResources().getString(R.string.at, 30);
                ToastUtils.showToast(headCircumferenceTip);
                return;
            }
            double headCircumferenceD = Double.parseDouble(headCircumference);
            // Accepted head circumference is 30 to 60 inclusive.
            if (headCircumferenceD < 30) {
                String headCircumferenceTip = getResources().getString(R.string.at, 30);
                ToastUtils.showToast(headCircumferenceTip);
                return;
            }
            if (headCircumferenceD > 60) {
                String headCircumferenceTip = getResources().getString(R.string.as, 60);
                ToastUtils.showToast(headCircumferenceTip);
                return;
            }
            // recordId is not checked in onClick, so it is sent as it stands, whether from the
            // intent or from the picker. Weight goes through parseThousands, while height and head
            // go through parseTenths.
            RecordManager.getInstance().fillChildCare(childId, recordId, birthDate, DecimalFormats.parseThousands(weight), DecimalFormats.parseTenths(height), DecimalFormats.parseTenths(headCircumference), new ResultCallback<Void>() {
                @Override
                public void onSuccess(int messageId, Void aVoid, boolean recordStatusChanged) {
                    ToastUtils.showToast(R.string.o6);
                    // On success the screen closes. On failure it stays open with the server's
                    // message, so the user can retry.
                    finish();
                }

                @Override
                public void onFail(int errorCode, String message) {
                    ToastUtils.showToast(message);
                }
            });
        }
    }

    /**
     * 更新提交按钮样式
     */
    private void updateSubmitState() {
        // Only null is tested, so a field cleared to "" still counts as filled here. For example,
        // height "" passes this check, yet onClick rejects it.
        if (height == null || weight == null || headCircumference == null || recordId <= 0 || birthDate == null) {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
        } else {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
        }
    }

    /**
     * 加载儿保时段数据
     */
    private void addButton(final ResultCallback<Schedule> callback) {
        // schedule stays null until a load succeeds, so a failed load is tried again the next time
        // the picker opens.
        if (schedule == null) {
            // 未加载过时段信息
            showLoading();
            RecordManager.getInstance().loadScheduleList(childId, new ResultCallback<Schedule>() {
                @Override
                public void onSuccess(int messageId, Schedule schedule, boolean recordStatusChanged) {
                    hideLoading();
                    // The parameter shadows the field, hence the qualified name when storing the
                    // loaded schedule.
                    AddChildHealthCareActivity.this.schedule = schedule;
                    tip.showText(schedule.childRecordHint);
                    scheduleNames = new String[AddChildHealthCareActivity.this.schedule.childCareRecordResults.size()];
                    for (int i = 0; i < AddChildHealthCareActivity.this.schedule.childCareRecordResults.size(); i++) {
                        // The slot label is set only for the entry whose id matches recordId; if
                        // none matches, the label stays unchanged.
                        if (recordId.equals(AddChildHealthCareActivity.this.schedule.childCareRecordResults.get(i).id)) {
                            scheduleView.setText(AddChildHealthCareActivity.this.schedule.childCareRecordResults.get(i).scheduleName);
                        }
                        scheduleNames[i] = AddChildHealthCareActivity.this.schedule.childCareRecordResults.get(i).scheduleName;
                    }
                    if (callback != null) {
                        callback.onSuccess(1000000, schedule, false);
                    }
                }

                @Override
                public void onFail(int errorCode, String message) {
                    hideLoading();
                    if (callback != null) {
                        // Only the loader's message is passed through; showSchedulePicker shows it
                        // as a toast.
                        callback.onFail(1000000, message);
                    }
                }
            });
        } else {
            // 已加载过时段信息
            if (callback != null) {
                // On the cached path the callback runs synchronously, before addButton returns.
                callback.onSuccess(1000000, schedule, false);
            }
        }
    }

    private void showSchedulePicker() {
        addButton(new ResultCallback<Schedule>() {
            @Override
            public void onSuccess(int messageId, Schedule o, boolean recordStatusChanged) {
                // Stays 0, the first entry, when no id matches recordId, for example when recordId
                // is -1.
                int selection = 0;
                for (int i = 0; i < schedule.childCareRecordResults.size(); i++) {
                    if (recordId.equals(schedule.childCareRecordResults.get(i).id)) {
                        selection = i;
                        break;
                    }
                }
                SimplePickerDialog pickerDialog = new SimplePickerDialog(AddChildHealthCareActivity.this, "");
                pickerDialog.setOnCancelListener((SimplePickerDialog.OnCancelListener) null);
                pickerDialog.setDataAdapter(new SimplePickerDialog.StringAdapter(scheduleNames));
                pickerDialog.setCurrent(selection);
                pickerDialog.setSelectListener((dialog, which) -> {
                    scheduleView.setText(scheduleNames[which]);
                    // The label and recordId are both taken from the same index, which relies on
                    // scheduleNames matching the results list.
                    recordId = schedule.childCareRecordResults.get(which).id;
                    updateSubmitState();
                });
                pickerDialog.show();
            }

            @Override
            public void onFail(int errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });


    }

    private void showDatePicker() {
        // The dialog is built once and reused. Its bounds are fixed at the first opening: the max
        // date is the current time at that moment.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this);
            datePicker.setOnPickDateListener(calendar -> {
                onDateSelected(calendar);
            });
            // 默认以孩子的出生日期为开始日期
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            // The min date is the birthday of the user's current child, parsed as yyyy-MM-dd;
            // childId is not used for it.
            Date birthDay = DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd");
            datePicker.setMinDate(birthDay.getTime());
            datePicker.setMaxDate2(Calendar.getInstance().getTimeInMillis());
        }
        datePicker.show();
    }

    private void onDateSelected(Calendar calender) {
        // Despite its name, birthDate holds the chosen record date as yyyy-MM-dd, and
        // fillChildCare receives it unchanged.
        birthDate = DateUtils2.formatDate(calender.getTime(), "yyyy-MM-dd");
        timeView.setText(birthDate);
        updateSubmitState();
    }
}
