/*
 * Lets the user edit one saved growth record: weight, height, head circumference, remark and
 * record time. `loadRecord` reads the record's JSON `extra` into the inputs. It copies the shown
 * values into `originalRecord`, while the input listeners and the time picker write the user's
 * edits into `editedRecord`. `hasUnsavedChanges` compares the string forms of these two snapshots.
 * `save` range-checks the edited values and sends them to `GrowService` under the existing
 * `recordId`. `initView` must run bind, listeners, then load, because the listeners and the loader
 * both write into records that `setupListeners` creates.
 */
package com.evrodor.module.grow.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.grow.model.GrowthInfo;
import com.evrodor.module.grow.ui.GrowRecordBaseFragment;
import com.evrodor.module.grow.widget.WatcherDecimalEditText;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * Edits an existing grow record. In {@link GrowthInfo}: first = record time, second = weight,
 * third = height, fourth = head circumference, fifth = remark.
 */
public class GrowRecordEditFragment extends GrowRecordBaseFragment implements View.OnClickListener {

    private TextView dateText;

    /**
     * Decimal inputs that report each text change through `setOnTextChangedListener`; the
     * callbacks store the raw string into `editedRecord`.
     */
    private WatcherDecimalEditText heightInput, weightInput, headCircumferenceInput;

    private EditText remarkInput;

    // 记录的原始数据
    private GrowthInfo originalRecord;
    // 记录当前更改的数据
    private GrowthInfo editedRecord;

    /**
     * `setupListeners` must come before `loadRecord`, because it creates `originalRecord` and
     * `editedRecord`, which `loadRecord` and `onTimePicked` then write into.
     */
    @Override
    public void initView(View parent) {
        super.initView(parent);
        bindViews();
        setupListeners();
        loadRecord();
    }

    private void bindViews() {
        dateText = rootView.findViewById(R.id.aju);
        heightInput = rootView.findViewById(R.id.mg);
        weightInput = rootView.findViewById(R.id.ml);
        headCircumferenceInput = rootView.findViewById(R.id.mf);
        remarkInput = rootView.findViewById(R.id.mj);
        // This control opens activity detail 5745 through `onClick`; the date text opens the time
        // picker.
        rootView.findViewById(R.id.a_o).setOnClickListener(this);
        dateText.setOnClickListener(this);
    }

    /**
     * The snapshots start empty here, so any field a record type never fills stays unset in both
     * and does not count as a change.
     */
    private void setupListeners() {
        originalRecord = new GrowthInfo();
        editedRecord = new GrowthInfo();

        heightInput.setOnTextChangedListener(this::setHeight);
        headCircumferenceInput.setOnTextChangedListener(this::setHeadCircumference);
        weightInput.setOnTextChangedListener(this::setWeight);
        remarkInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An Android `TextWatcher` also fires when text is set in code, so the remark that
                // `loadRecord` sets also lands in `editedRecord` here.
                editedRecord.fifth = s.toString();
            }
        });
    }

    private void setHeight(String height) {
        editedRecord.third = height;
    }

    private void setHeadCircumference(String headCircumference) {
        editedRecord.fourth = headCircumference;
    }

    private void setWeight(String weight) {
        editedRecord.second = weight;
    }

    /**
     * Only the measure matching the record type is filled. For weight (4500), `total` 12500
     * becomes 12500 / 1000d = 12.5, shown as "12.5". For height (4600) and head circumference
     * (5200), `total` 805 becomes 80.5.
     */
    private void loadRecord() {
        Date recordDate = new Date();
        if (record != null) {
            // An unmatched type code, or a null `record`, leaves every input empty and keeps
            // `recordDate` at the current time.
            switch (recordType.getTypeCode()) {
                case 4500:
                    GrowStatisticRecord.WeightAndHeight weight = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.WeightAndHeight.class);
                    recordDate = DateUtils2.parseDate(weight.recordsTime, "yyyy-MM-dd HH:mm:ss");
                    weightInput.setText(String.valueOf(weight.total / 1000d));
                    // The baseline is read back from the input, not from `total`, so it uses
                    // exactly the text the user sees and later edits.
                    originalRecord.second = weightInput.getText().toString();
                    if (!TextUtils.isEmpty(weight.remark)) {
                        remarkInput.setText(weight.remark);
                        originalRecord.fifth = weight.remark;
                        editedRecord.fifth = weight.remark;
                    }
                    break;
                case 4600:
                    GrowStatisticRecord.WeightAndHeight height = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.WeightAndHeight.class);
                    recordDate = DateUtils2.parseDate(height.recordsTime, "yyyy-MM-dd HH:mm:ss");
                    heightInput.setText(String.valueOf(height.total / 10d));
                    originalRecord.third = heightInput.getText().toString();
                    if (!TextUtils.isEmpty(height.remark)) {
                        remarkInput.setText(height.remark);
                        originalRecord.fifth = height.remark;
                        editedRecord.fifth = height.remark;
                    }
                    break;
                case 5200:
                    height = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.WeightAndHeight.class);
                    recordDate = DateUtils2.parseDate(height.recordsTime, "yyyy-MM-dd HH:mm:ss");
                    headCircumferenceInput.setText(String.valueOf(height.total / 10d));
                    originalRecord.fourth = headCircumferenceInput.getText().toString();
                    if (!TextUtils.isEmpty(height.remark)) {
                        remarkInput.setText(height.remark);
                        originalRecord.fifth = height.remark;
                        editedRecord.fifth = height.remark;
                    }
                    break;
                case 5000:
                    GrowStatisticRecord.WeightAndHeightAndHead weightAndHeight = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.WeightAndHeightAndHead.class);
                    // Only the combined type (5000) seeds both records' time directly; the other
                    // types get their time from `onTimePicked` after the switch.
                    originalRecord.first = weightAndHeight.recordsTime;
                    editedRecord.first = weightAndHeight.recordsTime;
                    recordDate = DateUtils2.parseDate(weightAndHeight.recordsTime, "yyyy-MM-dd HH:mm:ss");
                    // Weight is formatted with `formatThousandths`, and height and head
                    // circumference with `formatTenths`; `save` reverses this with
                    // `parseThousands` and `parseTenths`.
                    weightInput.setText(DecimalFormats.formatThousandths(weightAndHeight.weight, null));
                    heightInput.setText(DecimalFormats.formatTenths(weightAndHeight.height, null));
                    headCircumferenceInput.setText(DecimalFormats.formatTenths(weightAndHeight.headCircumference, null));

                    originalRecord.second = weightInput.getText().toString();
                    originalRecord.third = heightInput.getText().toString();
                    originalRecord.fourth = headCircumferenceInput.getText().toString();

                    if (!TextUtils.isEmpty(weightAndHeight.remark)) {
                        remarkInput.setText(weightAndHeight.remark);
                        originalRecord.fifth = weightAndHeight.remark;
                        editedRecord.fifth = weightAndHeight.remark;
                    }
                    break;
            }
        }

        // This always runs, even without a record, so the date text and both records'
        // time fields are never empty. A record of an unknown type falls back to the current time.
        onTimePicked(dateText, recordDate);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aju:
                showTimePicker(dateText);
                break;
            case R.id.a_o:
                MotherRouter.openActivityDetail(getContext(), 5745L, getPageInfo());
                break;
        }
    }

    @Override
    protected void onTimePicked(TextView view, Date date) {
        // The first call, made from `loadRecord`, fixes the loaded time as the baseline. A later
        // pick only changes `editedRecord.first`, so choosing a different time makes
        // `hasUnsavedChanges` true.
        String dateStr = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        if (TextUtils.isEmpty(originalRecord.first)) {
            originalRecord.first = dateStr;
        }
        editedRecord.first = dateStr;
        view.setText(dateStr);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // This is true when the string forms of the two snapshots differ, so it relies on
        // `GrowthInfo.toString` covering every edited field.
        return !originalRecord.toString().equals(editedRecord.toString());
    }

    @Override
    public void save() {
        super.save();

        // At least one of the three measures must be filled; a remark or time change alone is
        // rejected.
        if (TextUtils.isEmpty(editedRecord.third) && TextUtils.isEmpty(editedRecord.second) && TextUtils.isEmpty(editedRecord.fourth)) {
            ToastUtils.showToast(R.string.aw);
            return;
        }

        // 身高数据做校验, 40-150
        if (!TextUtils.isEmpty(editedRecord.third)) {
            // Bounds are inclusive: 40 and 150 pass, while 39.9 shows the "too low" message and
            // stops the save.
            double height = Double.parseDouble(editedRecord.third);
            if (height < 40) {
                ToastUtils.showToast(getResources().getString(R.string.av, 40));
                return;
            }

            if (height > 150) {
                ToastUtils.showToast(getResources().getString(R.string.au, 150));
                return;
            }
        }

        // 体重数据做校验 1-50
        if (!TextUtils.isEmpty(editedRecord.second)) {
            // Weight passes from 1 to 50 inclusive; for example, 0.8 is rejected before any
            // network call.
            double weight = Double.parseDouble(editedRecord.second);
            if (weight < 1) {
                ToastUtils.showToast(getResources().getString(R.string.b4, 1));
                return;
            }

            if (weight > 50) {
                ToastUtils.showToast(getResources().getString(R.string.b3, 50));
                return;
            }
        }

        // 头围数据做校验 30-60
        if (!TextUtils.isEmpty(editedRecord.fourth)) {
            // Head circumference passes from 30 to 60 inclusive; for example, 61 shows the
            // upper-limit message and returns.
            double headCircumference = Double.parseDouble(editedRecord.fourth);
            if (headCircumference < 30) {
                ToastUtils.showToast(getResources().getString(R.string.at, 30));
                return;
            }

            if (headCircumference > 60) {
                ToastUtils.showToast(getResources().getString(R.string.as, 60));
                return;
            }
        }

        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        if (child != null) {
            int[] ymd = child.getYmd();
            // When the first element of `getYmd()` is 5 or more, only a notice is shown; the
            // method does not return, so the save still goes ahead.
            if (ymd[0] >= 5) {
                ToastUtils.showToast(R.string.ay);
            }
        }

        showLoading();
        // `recordId` is passed so the existing record is targeted. The remark comes straight from
        // the input rather than from `editedRecord.fifth`, and empty measure strings go through
        // the same parse helpers as filled ones.
        GrowService.getInstance().addGrowRecordWithValues(
                Long.valueOf(childId),
                editedRecord.first,
                DecimalFormats.parseThousands(editedRecord.second),
                DecimalFormats.parseTenths(editedRecord.third),
                DecimalFormats.parseTenths(editedRecord.fourth),
                remarkInput.getText().toString(),
                recordId,
                new ResultCallback<ResultGrowRecord>() {
                    @Override
                    public void onSuccess(int code, ResultGrowRecord data, boolean isOffline) {
                        // On success, `save` awards point entry 82, shows a toast and notifies the
                        // base class. The combined type reports 0 instead of its own code 5000.
                        hideLoading();
                        PointRepository.getInstance().addPoints(new int[]{82});
                        ToastUtils.showToast("保存成功");
                        if (recordType.getTypeCode() != 5000) {
                            onRecordSaved(recordType.getTypeCode());
                        } else {
                            onRecordSaved(0);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // On failure, the loading state is cleared and the server message is
                        // shown. `editedRecord` is kept unchanged, so the user can try again.
                        hideLoading();
                        ToastUtils.showToast(msg);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id that `bindViews` looks up, or `findViewById`
        // returns null.
        return R.layout.hx;
    }
}
