/*
 * Edits a child's birth height. The field is prefilled by formatting the stored value with
 * DecimalFormats.formatTenths. Each text change recolours the save button: e0 when the value is
 * within 40–150, c7 otherwise. Submitting checks the same bounds with toasts, converts the text
 * with parseTenths and sends it through ChildInfoService.updateBornHeight, closing on success.
 * start() is the launcher that supplies the "childId" extra.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildInfoService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.widget.WatcherDecimalEditText;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.NumberUtils;

public class ModifyBabyHeightActivity extends ActionBarActivity{
    protected WatcherDecimalEditText heightInput;
    private RoundRectTextView saveButton;

    /**
     * -1 when the extra is missing; the child lookup then finds nothing, so the field stays empty.
     */
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c1);
        setTitle(R.string.xr);
        childId = getIntent().getLongExtra("childId", -1);
        heightInput = (WatcherDecimalEditText) findViewById(R.id.mg);
        saveButton = findViewById(R.id.aec);
        // Attached before the prefill, so setting the stored value also runs the colour check.
        heightInput.setOnTextChangedListener((s) -> updateSaveButton(s));

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            heightInput.setText(DecimalFormats.formatTenths(child.getBornHeight(), null));
        }

        // Runs after the prefill, so the button shows c7 until the next text change.
        saveButton.setRectColor(getResources().getColor(R.color.c7));
        saveButton.setOnClickListener(v -> submitHeight(v));
    }

    /**
     * Reads the field rather than s; bounds are inclusive, so 40 and 150 give e0 while 39.9 or
     * 150.5 give c7.
     */
    private void updateSaveButton(String s) {
        String field = heightInput.getText().toString();
        if (!TextUtils.isEmpty(field)) {
            double height = NumberUtils.toDouble(field);
            if (height < 40 || height > 150) {
                saveButton.setRectColor(getResources().getColor(R.color.c7));
            } else {
                saveButton.setRectColor(getResources().getColor(R.color.e0));
            }
        } else {
            saveButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }

    /**
     * Same bounds as updateSaveButton: below 40 shows the av message with 40, above 150 shows au
     * with 150, and an empty field asks for a height.
     */
    private void submitHeight(View view) {
        String field = heightInput.getText().toString();
        if (!TextUtils.isEmpty(field)) {
            double height = NumberUtils.toDouble(field);
            if (height < 40) {
                ToastUtils.showToast(getResources().getString(R.string.av, 40));
            } else if (height > 150) {
                ToastUtils.showToast(getResources().getString(R.string.au, 150));
            } else {
                // The text is converted with parseTenths into the Integer that the request sends.
                Integer newHeightInt = DecimalFormats.parseTenths(field);
                showLoading();
                // On success the activity closes; on failure it stays open with the server's
                // error.
                ChildInfoService.getInstance().updateBornHeight(childId, newHeightInt, new ResultCallback<ResultModifyChildInfo>() {
                    @Override
                    public void onSuccess(int requestCode, ResultModifyChildInfo jsonData, boolean cacheData) {
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onFail(int requestCode, String error) {
                        hideLoading();
                        ToastUtils.showToast(error);
                    }
                });
            }
        } else {
            ToastUtils.showToast("请输入身高");
        }
    }

    /**
     * Launches this screen for one child; onCreate reads the id back from the "childId" extra.
     */
    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyHeightActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }
}
