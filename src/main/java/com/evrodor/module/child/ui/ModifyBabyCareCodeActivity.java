/*
 * Sets a child's care-book barcode using only the scanner. The child comes from the "childId"
 * extra, and the activity closes at once if it is not found. Tapping the input opens
 * ScanQRActivity with the current code. onActivityResult then writes back the scanned code, or an
 * empty string if it is not alphanumeric. The save button's colour tracks whether there is a code.
 * Saving sends the code through ChildInfoService and closes the activity on success.
 */
package com.evrodor.module.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildInfoService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:儿保手册条码
 */
@Route(path = "/child/activity/modify_child_care_code")
public class ModifyBabyCareCodeActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener {

    /**
     * Matches the scanner result in onActivityResult.
     */
    private static final int SCAN_REQUEST_CODE = 0x381;
    private KeyTextView careCodeInput;
    private RoundRectTextView saveButton;
    /**
     * Loaded in onCreate; no listeners are attached when it is null, because the activity finishes
     * and returns first.
     */
    private Child child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c0);
        // -1 is used when the extra is absent; getChild then decides whether a child exists.
        long childId = getIntent().getLongExtra("childId", -1);
        child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        setTitle(R.string.cf);
        careCodeInput = (KeyTextView) findViewById(R.id.vy);
        saveButton = (RoundRectTextView) findViewById(R.id.aec);
        saveButton.setOnClickListener(this);
        // The field is disabled but still gets a click listener; its text is replaced from the
        // scan result rather than typed.
        careCodeInput.setEnabled(false);
        careCodeInput.setText(child.getChildCareBarCode());
        careCodeInput.addTextWatcher(this);
        careCodeInput.setOnClickListener(this);
        // Colours the button for the stored code before any edit.
        refreshSaveButton(child.getChildCareBarCode());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims before colouring, so a code of only spaces leaves the button in c7.
        refreshSaveButton(careCodeInput.getText().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aec) {
            // An empty code shows the fj toast and sends no request.
            if (TextUtils.isEmpty(careCodeInput.getText())) {
                ToastUtils.showToast(R.string.fj);
                return;
            }
            showLoading();
            // On success: toast and close. On failure: the screen stays open and shows the
            // server's error.
            ChildInfoService.getInstance().updateChildCareBarCode(child.getId(), careCodeInput.getText(), new ResultCallback<ResultModifyChildInfo>() {
                @Override
                public void onSuccess(int requestCode, ResultModifyChildInfo jsonData, boolean cacheData) {
                    hideLoading();
                    ToastUtils.showToast(R.string.k7);
                    finish();
                }

                @Override
                public void onFail(int requestCode, String error) {
                    hideLoading();
                    ToastUtils.showToast(error);
                }
            });
        } else if (v.getId() == R.id.vy) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "输入儿保手册条码");
            bundle.putString("tips", "将纸质接种本上的条码对准框内");
            List<Integer> barFormat = new ArrayList<>();
            // Barcode formats 1 and 2 are passed to the scanner as given.
            barFormat.add(1);
            barFormat.add(2);
            ScanQRActivity.start(this, barFormat, child.getChildCareBarCode(), SCAN_REQUEST_CODE, bundle);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            String barCode = data.getStringExtra("QRCode");
            // Non-alphanumeric results are blanked; for example, "AB-12" becomes "", which greys
            // the button and makes save show the empty-code toast.
            if (!StringUtils.isAlphanumeric(barCode)) {
                barCode = "";
            }
            careCodeInput.setText(barCode);
            refreshSaveButton(barCode);
        }
    }

    /**
     * e0 marks a non-empty code and c7 an empty one.
     */
    private void refreshSaveButton(String code) {
        if (!TextUtils.isEmpty(code)) {
            saveButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
        } else {
            saveButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
        }
    }
}
