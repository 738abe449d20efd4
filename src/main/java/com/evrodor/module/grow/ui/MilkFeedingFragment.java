/*
 * Form for adding or editing a bottle-milk record, with a time, a required total amount and an
 * optional remark. When editing, initView fills the form from the record's JSON extra; otherwise
 * it starts from the current time. Both paths end in onTimePicked, so the displayed time and the
 * minute key used for saving stay in step. save sends that key, the parsed amount and the remark
 * through the base class's saveRecord. hasUnsavedChanges compares the form either against the
 * saved record or against an empty form.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.yeemiao.R;

import java.util.Date;

public class MilkFeedingFragment extends GrowRecordSaveFragment implements View.OnClickListener {


    private TextView dateView;
    private EditText amountEdit;
    private EditText remarkEdit;
    private Date date;
    private String dateKey;


    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        dateView = (TextView) this.rootView.findViewById(R.id.oj);
        dateView.setOnClickListener(this);
        TextView bottleTypeView = (TextView) this.rootView.findViewById(R.id.a8h);

        amountEdit = (EditText) this.rootView.findViewById(R.id.ai1);
        remarkEdit = (EditText) this.rootView.findViewById(R.id.a99);
        // Edit mode: the stored beginTime is parsed with minute precision, matching the pattern
        // this form displays. The type row is shown only when editing.
        if (record != null) { //编辑
            GrowStatisticRecord.BottleMilk saved = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.BottleMilk.class);
            date = DateUtils2.parseDate(saved.beginTime, "yyyy-MM-dd HH:mm");
            amountEdit.setText(String.valueOf(saved.total));
            if (!TextUtils.isEmpty(saved.remark)) {
                remarkEdit.setText(saved.remark);
            }
            this.rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
            bottleTypeView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
        } else {
            date = new Date();
        }
        onTimePicked(dateView, date);
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        // After a 50 ms delay the form is reset to the current time with empty fields, whichever
        // record initView loaded.
        runOnAppDelayed(new Runnable() {
            @Override
            public void run() {
                date = new Date();
                onTimePicked(dateView, date);
                amountEdit.setText("");
                remarkEdit.setText("");
            }
        }, 50);
    }

    @Override
    protected void onTimePicked(TextView textView, Date date) {
        if (textView.getId() == R.id.oj) {
            // dateKey is the value save stores and hasUnsavedChanges compares. The date field is
            // not updated here because the parameter shadows it.
            dateKey = DateUtils2.formatTimestampToMinute(date.getTime());
            textView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oj) {
            showTimePicker(dateView);
        }
    }

    @Override
    public void save() {
        super.save();
        // The amount must be non-empty. parseLong then requires whole-number text.
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            ToastUtils.showToast("请填写喂食总量");
            return;
        }
        saveRecord(recordType.getTypeCode(), dateKey, Long.valueOf(Long.parseLong(amountEdit.getText().toString())), null, remarkEdit.getText().toString(), null, childId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gz;
    }

    @Override
    public boolean hasUnsavedChanges() {
        String remark = remarkEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        if (record != null) {
            GrowStatisticRecord.BottleMilk saved = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.BottleMilk.class);
            // Editing: any difference in time, amount or remark counts as a change. An empty
            // amount always counts as a change, and an empty remark matches the saved one only if
            // that is empty too.
            if (dateKey == null || !dateKey.equals(saved.beginTime)) {
                return true;
            }
            if (TextUtils.isEmpty(amount) || Long.parseLong(amount) != saved.total) {
                return true;
            }
            if (!TextUtils.isEmpty(remark)) {
                if (!remark.equals(saved.remark)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(saved.remark)) {
                return true;
            }
        } else {
            // New record: the time counts as changed once dateKey no longer equals the minute key
            // of the date set at start, for example after the picker chose another minute. Any
            // typed amount or remark also counts.
            if (dateKey == null || !dateKey.equals(DateUtils2.formatTimestampToMinute(date.getTime()))) {
                return true;
            }
            if (!TextUtils.isEmpty(amount) || !TextUtils.isEmpty(remark)) {
                return true;
            }
        }
        return false;
    }


}
