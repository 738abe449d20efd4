/*
 * Fragment for recording a diaper event with a time and an optional remark, either as a new entry
 * or as an edit of an existing record decoded from record.extra. initView picks the starting time
 * and routes it through onTimePicked, which keeps beginTimeValue (minute precision) and the time
 * view in step; the picker later calls the same method. save sends beginTimeValue and the typed
 * remark to GrowService. hasUnsavedChanges compares them with the stored record or, for a new
 * entry, with the starting time.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * 记录大便
 *
 */
public class DiaperRecordFragment extends GrowRecordBaseFragment implements View.OnClickListener {
    private TextView timeView;
    private TextView typeDescView;
    private EditText remarkEditText;
    /**
     * Holds the starting time, taken from the record or from when the page was set up.
     * onTimePicked does not change it, so hasUnsavedChanges uses it as the baseline for a new
     * entry.
     */
    private Date beginDate;
    private String beginTimeValue;

    @Override
    public void initView(View view) {
        super.initView(view);
        timeView = (TextView) rootView.findViewById(R.id.lj);
        timeView.setOnClickListener(this);

        typeDescView = (TextView) rootView.findViewById(R.id.a8h);
        remarkEditText = (EditText) rootView.findViewById(R.id.a99);
        if (record != null) {
            GrowStatisticRecord.Diaper diaper = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.Diaper.class);
            beginDate = DateUtils2.parseDate(diaper.beginTime, "yyyy-MM-dd HH:mm");
            if (!TextUtils.isEmpty(diaper.remark)) {
                remarkEditText.setText(diaper.remark);
            }
            rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
            typeDescView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
        } else {
            beginDate = new Date();
        }
        // Going through onTimePicked sets beginTimeValue, so save and hasUnsavedChanges have a
        // value before any time is picked.
        onTimePicked(timeView, beginDate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gt;
    }

    @Override
    protected void onTimePicked(TextView targetView, Date treatmentDate) {
        // The time is kept at minute precision, the same form that is compared against
        // diaper.beginTime.
        beginTimeValue = DateUtils2.formatTimestampToMinute(treatmentDate.getTime());
        targetView.setText(DateUtils2.formatDate(treatmentDate, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lj:
                showTimePicker(timeView);
                break;
            default:
                break;
        }
    }

    @Override
    public void save() {
        super.save();
        showLoading();
        GrowService.getInstance().addGrowEvent(childId, recordType.getTypeCode(), beginTimeValue,
                remarkEditText.getText().toString(), recordId, new ResultCallback<ResultGrowRecord>() {
                    @Override
                    public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                        hideLoading();
                        ToastUtils.showToast("保存成功");
                        onRecordSaved(GrowthLog.getType(recordType.getTypeCode()));
                        // Points are added only in the success path, after the record is saved.
                        PointRepository.getInstance().addPoints(new int[]{85});
                    }

                    @Override
                    public void onFail(int code, String message) {
                        hideLoading();
                        // On failure the service's message is shown as is.
                        ToastUtils.showToast(message);
                    }
                });
    }

    @Override
    public boolean hasUnsavedChanges() {
        String remark = remarkEditText.getText().toString();
        if (record != null) {
            // The record JSON is decoded again on each call rather than kept from initView.
            GrowStatisticRecord.Diaper diaper = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.Diaper.class);
            if (beginTimeValue != null && beginTimeValue.equals(diaper.beginTime)) {
                // An empty remark matches a missing or empty stored remark; otherwise the texts
                // must be equal exactly.
                if (!TextUtils.isEmpty(remark)) {
                    if (remark.equals(diaper.remark)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(diaper.remark)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return true;
            }
        } else {
            // For a new entry, a missing value counts as a change, and so does a time whose minute
            // differs from the start. For example, a page opened at 10:05 with 10:30 picked
            // reports a change. Any typed remark also counts.
            if (TextUtils.isEmpty(beginTimeValue) || !beginTimeValue.equals(DateUtils2.formatTimestampToMinute(beginDate.getTime()))) {
                return true;
            }
            if (!TextUtils.isEmpty(remark)) {
                return true;
            }
            return false;
        }
    }
}
