/*
 * Lets the user add or edit a medicine's name, effect and dosage and send them through
 * GrowService. When start passes a Medicine as the "medicine" extra, the three fields are
 * pre-filled, the title changes to the edit title, and that medicine's id goes with the
 * submission. Without the extra, the id sent is null. Tapping the submit view runs submit, which
 * checks the input, shows a loading state, and either closes the screen on success or shows the
 * failure message.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Medicine;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class EditMedicineDetailActivity extends ActionBarActivity implements View.OnClickListener {
    EditText nameInput;
    EditText effectInput;
    EditText dosageInput;
    Medicine medicine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        setTitle("新增药品");
        nameInput = (EditText) findViewById(R.id.a0s);
        effectInput = (EditText) findViewById(R.id.anf);
        dosageInput = (EditText) findViewById(R.id.lz);
        // medicine stays null when the screen opens without the extra, and submit uses that null
        // to decide between sending a null id and the existing medicine's id.
        medicine = (Medicine) getIntent().getSerializableExtra("medicine");
        if (medicine != null) {
            nameInput.setText(medicine.drugName);
            effectInput.setText(medicine.effect);
            dosageInput.setText(medicine.dosage);
            setTitle("修改药品");
        }

        findViewById(R.id.aaf).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.aaf) {
            submit();
        }
    }

    private void submit() {
        String name = nameInput.getText().toString();
        String effect = effectInput.getText().toString();
        String dosage = dosageInput.getText().toString();
        // All three fields are required, and any empty one stops the submission with a toast
        // before anything is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(effect) || TextUtils.isEmpty(dosage)) {
            ToastUtils.showToast("请填写完整");
        } else {
            showLoading();
            // Both callbacks call hideLoading, so the loading state opened just above is closed
            // whichever way the request ends.
            GrowService.getInstance().deleteGrowItem(medicine != null ? Long.valueOf(medicine.id) : null, name, dosage, effect, new ResultCallback() {
                @Override
                public void onSuccess(int code, Object content, boolean hasError) {
                    // The content is cast to Void, so the success path uses no payload and only
                    // closes the screen.
                    handleSuccess(code, (Void) content, hasError);
                }

                public void handleSuccess(int code, Void content, boolean hasError) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onFail(int code, String msg) {
                    hideLoading();
                    ToastUtils.showToast(msg);
                }
            });
        }
    }

    /**
     * medicine may be null, which opens the screen in add mode.
     */
    public static void start(Activity owner, Medicine medicine) {
        Intent intent = new Intent(owner, EditMedicineDetailActivity.class);
        intent.putExtra("medicine", medicine);
        owner.startActivity(intent);
    }
}
