/*
 * Lets the user create or edit one medicine entry: the medicine, its dosage, a remark and a time.
 * initView fills the form, either from the existing record's extra JSON or with the current time.
 * The medicine comes back from MedicineListActivity through onActivityResult, and the time from
 * the inherited picker through onTimePicked. recordTime is shared state: onTimePicked sets it,
 * save() sends it, and hasUnsavedChanges() compares it. initView therefore ends by calling
 * onTimePicked, so recordTime is set before either of the other two runs.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.Medicine;
import com.evrodor.yeemiao.R;

import java.util.Date;

public class MedicineRecordFragment extends GrowRecordBaseFragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to accept the result of MedicineListActivity.
     */
    private static final int REQUEST_MEDICINE = 10000;

    private TextView dateView;
    private TextView medicineView;
    private EditText dosageInput;
    private EditText remarkInput;

    @Override
    public void initView(View view) {
        super.initView(view);
        dateView = rootView.findViewById(R.id.ady);
        medicineView = rootView.findViewById(R.id.zc);
        dosageInput = rootView.findViewById(R.id.ai1);
        remarkInput = rootView.findViewById(R.id.a99);
        dateView.setOnClickListener(this);
        medicineView.setOnClickListener(this);

        // A non-null record means an existing entry is being edited. Its extra field holds the
        // saved medicine as JSON.
        if (record != null) {
            GrowStatisticRecord.Medicine medicine = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.Medicine.class);
            // Parsed at minute precision, the form in which save() sends recordTime.
            recordDate = DateUtils2.parseDate(medicine.recordsTime, "yyyy-MM-dd HH:mm");
            // Copying the saved values into a Medicine lets save() pass its medicine check when
            // editing, without a new pick.
            this.medicine = new Medicine();
            this.medicine.dosage = medicine.dosage;
            this.medicine.drugName = medicine.drugName;
            if (!TextUtils.isEmpty(medicine.remark)) {
                remarkInput.setText(medicine.remark);
            }
        } else {
            recordDate = new Date();
        }


        // Fills the name and dosage only when they have text, so an empty stored value leaves the
        // view as the layout defines it.
        if (medicine != null) {
            if (!TextUtils.isEmpty(medicine.drugName)) {
                medicineView.setText(medicine.drugName);
            }
            if (!TextUtils.isEmpty(medicine.dosage)) {
                dosageInput.setText(medicine.dosage);
            }
        }
        // Sets recordTime and the date text from recordDate. Without this call recordTime would
        // stay null, and hasUnsavedChanges() would report a change on an untouched form.
        onTimePicked(dateView, recordDate);
    }

    private String recordTime;
    private Medicine medicine;
    private Date recordDate;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ady) {
            showTimePicker(dateView);
        } else if (id == R.id.zc) {
            startActivityForResult(new Intent(getActivity(), MedicineListActivity.class), REQUEST_MEDICINE);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hh;
    }

    @Override
    protected void onTimePicked(TextView dateView, Date date) {
        // recordTime keeps the formatTimestampToMinute form, which save() sends and
        // hasUnsavedChanges() compares. The view shows the same instant as "yyyy-MM-dd HH:mm".
        recordTime = DateUtils2.formatTimestampToMinute(date.getTime());
        dateView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void save() {
        // The parent's save() runs before the checks. The request is only sent once a medicine is
        // chosen and the dosage is non-empty; each missing value stops with a toast.
        super.save();
        if (medicine == null) {
            ToastUtils.showToast("请选择药品");
            return;
        }
        String dosage = dosageInput.getText().toString();
        if (TextUtils.isEmpty(dosage)) {
            ToastUtils.showToast("请输入用量");
            return;
        }
        showLoading();
        GrowService.getInstance().updateGrowNote(childId, recordTime, medicine.drugName, dosage, remarkInput.getText().toString(), recordId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int tag, Void result, boolean append) {
                hideLoading();
                ToastUtils.showToast("添加成功");
                // Passes the record type code on to onRecordSaved once the server accepts the
                // entry.
                onRecordSaved(recordType.getTypeCode());
            }

            @Override
            public void onFail(int errCode, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_MEDICINE replaces medicine. A cancelled pick keeps the
        // earlier selection and the name shown.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MEDICINE) {
            medicine = (Medicine) data.getSerializableExtra("medicine");
            medicineView.setText(medicine.drugName);
        }
    }

    @Override
    public boolean hasUnsavedChanges() {

        String medicineNameText = medicineView.getText().toString();
        String dosageText = dosageInput.getText().toString();
        String content = remarkInput.getText().toString();
        if (record != null) {
            GrowStatisticRecord.Medicine oldRecord = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.Medicine.class);

            // Compares the strings directly, so a stored recordsTime counts as unchanged only if
            // it has the exact text form that formatTimestampToMinute produces.
            if (recordTime == null || !recordTime.equals(oldRecord.recordsTime)) {
                return true;
            }
            // An empty view and an empty or null stored value count as equal. For example, view ""
            // with stored drugName null gives no change, but view "" with a stored name gives a
            // change.
            if (!TextUtils.isEmpty(medicineNameText)) {
                if (!medicineNameText.equals(oldRecord.drugName)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(oldRecord.drugName)) {
                    return true;
                }
            }

            if (!TextUtils.isEmpty(dosageText)) {
                if (!dosageText.equals(oldRecord.dosage)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(oldRecord.dosage)) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(content)) {
                if (!content.equals(oldRecord.remark)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(oldRecord.remark)) {
                    return true;
                }
            }
        } else {
            // For a new entry, any change from the initial state counts: a moved time or any text
            // in the name, dosage or remark field.
            if (recordTime == null) {
                return true;
            }
            // recordDate is never updated by the picker, so it stays the initial time. If the form
            // opened at 10:05 and the picker set 10:30, the two strings differ and this returns
            // true.
            if (!recordTime.equals(DateUtils2.formatTimestampToMinute(recordDate.getTime()))) {
                return true;
            }
            if (!TextUtils.isEmpty(medicineNameText)) {
                return true;
            }
            if (!TextUtils.isEmpty(dosageText)) {
                return true;
            }
            if (!TextUtils.isEmpty(content)) {
                return true;
            }
        }
        return false;
    }
}
