/*
 * Edits or creates an expense record through the decimal input form of its base class. initView
 * fills the form from the stored expense JSON, or with the current time for a new record. submit
 * sends the amount, time and remark to GrowService, and hasChanges compares the inputs against
 * what initView loaded.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.yeemiao.R;

import java.util.Date;

public class ExpenseEditPage extends DecimalInputFragment {
    @Override
    public void initView(View view) {
        super.initView(view);
        this.titleView.setText("花销产生时间");
        this.hintView.setText("花销金额");
        this.valueEditText.setHint("输入金额");
        this.tipView.setText("元");
        // For an existing record the fields come from its extra JSON; the time string is parsed
        // with the same minute pattern the form uses.
        if (this.record != null) {
            GrowStatisticRecord.Expense expense = GsonUtils.fromJsonClass(this.record.extra, GrowStatisticRecord.Expense.class);
            this.selectedDate = DateUtils2.parseDate(expense.recordsTime, "yyyy-MM-dd HH:mm");
            this.valueEditText.setText(String.valueOf(expense.amount));
            if (!TextUtils.isEmpty(expense.remark)) {
                this.extraEditText.setText(expense.remark);
            }

            this.rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
            ((TextView) this.rootView.findViewById(R.id.a8h)).setText(!TextUtils.isEmpty(this.recordType.getTypeDesc()) ? this.recordType.getTypeDesc() : "");
        } else {
            this.selectedDate = new Date();
        }

        this.bindTime(this.timeView, this.selectedDate);
    }

    @Override
    public void submit() {
        super.submit();
        if (this.validateValue()) {
            this.showLoading();
            // Sent only after validateValue passes; the loading indicator is hidden on both
            // success and failure.
            GrowService.getInstance().addGrowMeasurement(this.childId, this.recordType.getTypeCode(), this.recordType.getTypeDesc(), this.timeMillisText, this.value, this.extraEditText.getText().toString(), this.parentId, new ResultCallback() {
                @Override
                public void onSuccess(int code, Object data, boolean fromCache) {
                    onSaveSuccess(code, (ResultGrowRecord) data, fromCache);
                }

                public void onSaveSuccess(int code, ResultGrowRecord record, boolean finish) {
                    hideLoading();
                    ToastUtils.showToast("保存成功");
                    // On success the page closes with the growth log type derived from the record
                    // type code.
                    finishWithType(GrowthLog.getType(recordType.getTypeCode()));
                }

                @Override
                public void onFail(int code, String error) {
                    hideLoading();
                    ToastUtils.showToast(error);
                }
            });
        }

    }

    @Override
    public boolean hasChanges() {
        String extraText = this.extraEditText.getText().toString();
        if (this.record != null) {
            GrowStatisticRecord.Expense expense = GsonUtils.fromJsonClass(this.record.extra, GrowStatisticRecord.Expense.class);
            // A null time text always counts as a change.
            if (this.timeMillisText == null || !this.timeMillisText.equals(expense.recordsTime)) {
                return true;
            }

            if (this.getInputValue() != expense.amount) {
                return true;
            }

            if (!TextUtils.isEmpty(extraText)) {
                if (!extraText.equals(expense.remark)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(expense.remark)) {
                return true;
            }
        } else {
            // For a new record the reference time is selectedDate formatted to the minute, so
            // picking any other minute counts as a change.
            if (this.timeMillisText == null || !this.timeMillisText.equals(DateUtils2.formatTimestampToMinute(this.selectedDate.getTime()))) {
                return true;
            }

            // An input value of -1.0 is treated as no amount entered; any other value, or any
            // remark text, counts as a change.
            if (this.getInputValue() != -1.0D || !TextUtils.isEmpty(extraText)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected String getEmptyHint() {
        return "请输入金额";
    }

    @Override
    protected String getTooSmallHint() {
        return "输入金额过低，请重新输入";
    }

    /**
     * Limits handed to the base class: two decimal digits here and six integer digits below, so an
     * amount such as 123456.78 fits.
     */
    @Override
    protected int getDecimalDigits() {
        return 2;
    }

    @Override
    protected int getMaxIntegerDigits() {
        return 6;
    }
}
