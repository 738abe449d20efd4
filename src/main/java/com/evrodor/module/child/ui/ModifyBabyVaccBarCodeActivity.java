/*
 * Lets the user enter or scan a child's vaccination certificate barcode and submit it. onCreate
 * looks up the child from the "childId" extra, then loadRegionConfig asks RegionInfoLoader for the
 * region's vaccNo, which picks the input mode passed to setupViews. In mode 1 only a scanned code
 * shown in vBarcode is accepted, mode 3 allows typing or scanning into vBarInput, and any other
 * value allows typing only. The confirm button's color and the submit check both go through
 * isValidBarCode, and a valid code is sent with ChildApi.updateBarCode and then stored on the
 * local Child.
 */
package com.evrodor.module.child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.region.RegionInfoLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.child.model.ChildFilter;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Modify or enter vacc bar code.
 */
@Route(path = "/child/activity/modify_vacc_barcode")
public class ModifyBabyVaccBarCodeActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener {

    /* child info */
    private Child child;
    /* display bar code in text */
    private TextView vBarcode;
    /* manual input vacc bar code */
    private KeyTextView vBarInput;

    /* confirm button */
    private RoundRectTextView vConfirm;

    /**
     * Input mode taken from the region's vaccNo; set in setupViews and read again by onClick and
     * onActivityResult to know which view holds the code.
     */
    private int vaccType;

    /**
     * Placeholder that covers the page while region info loads and shows the unsupported or error
     * state; it is hidden once setupViews has run.
     */
    private EmptyView emptyView;

    /**
     * activity 跳转 Request Code
     */
    private static final int SCAN_REQUEST_CODE = 0x0381;

    /**
     * 检查区域接种证条码规则
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c4);

        // Falls back to -1 when the extra is missing; if getChild then finds no child, the
        // activity finishes at once, before any view is set up.
        long childId = getIntent().getLongExtra("childId", -1);

        child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        emptyView = showEmptyView();
        setTitle(R.string.d_);
        loadRegionConfig();
    }

    private void loadRegionConfig() {
        // Resets to the empty layout on every call, including retries from the error state.
        emptyView.showEmptyLayout();
        RegionInfoLoader.loadRegionInfo(child.getRegionId(), new RegionInfoLoader.RegionInfoListener() {
            @Override
            public void onRegionInfo(Long rid, int reid, int stdid, int baby, int vaccNo) {
                // A vaccNo of -1 means the region has no barcode rule, so the views are never
                // wired and the page stays on a fixed message.
                if (vaccNo != -1) {
                    setupViews(vaccNo);
                    emptyView.hide();
                } else {
                    emptyView.setEmptyStatus("该地区儿童暂时无法修改接种证条码~");
                }
            }

            @Override
            public void onRegionInfoFailed(String msg) {
                // Tapping retry calls this method again and starts a fresh load.
                emptyView.showErrorStatus(msg, v -> loadRegionConfig());
            }
        });
    }

    /**
     * Must run only after region info arrives: vConfirm and vBarInput stay null until here, and
     * the updateSubmitColor call at the end needs vConfirm.
     */
    private void setupViews(int vaccType) {
        this.vaccType = vaccType;
        vBarInput = findViewById(R.id.vy);
        vConfirm = findViewById(R.id.aec);
        TextView vDelIcon = findViewById(R.id.f2);
        ImageView vBarcodeImage = findViewById(R.id.uq);

        vDelIcon.setTypeface(TypefaceUtil.load(this, "asset:fonts/Untitled_Regular.ttf", 0));

        BarcodeUtils.createBarcode(
                getResources().getString(R.string.ry),
                getResources().getDimensionPixelSize(R.dimen.l1),
                getResources().getDimensionPixelSize(R.dimen.c2),
                vBarcodeImage
        );

        vConfirm.setOnClickListener(this);

        TextView helpInfo = findViewById(R.id.tt);
        TextView manualTip = findViewById(R.id.ts);
        // In mode 1 the text field is cleared and disabled, and the read-only vBarcode label holds
        // the code and opens the scanner when tapped; an existing code is shown there in the e6
        // color.
        if (vaccType == 1) {
            helpInfo.setText(getResources().getString(R.string.o_));
            manualTip.setText(getResources().getString(R.string.o9));
            vBarcode = findViewById(R.id.aal);
            vBarcode.setVisibility(View.VISIBLE);
            vBarcode.setOnClickListener(this);
            vBarInput.setText("");
            vBarInput.setHint("");
            vBarInput.setEnabled(false);
            if (!TextUtils.isEmpty(child.getImuno())) {
                vBarcode.setText(child.getImuno());
                vBarcode.setTextColor(getResources().getColor(R.color.e6));
            }
        } else if (vaccType == 3) {
            helpInfo.setText(getResources().getString(R.string.o8));
            manualTip.setText(getResources().getString(R.string.o7));
            // Mode 3 shows a separate scan button and also keeps the field editable, with this
            // activity as its watcher.
            RoundRectTextView scanQRButton = findViewById(R.id.aak);
            scanQRButton.setVisibility(View.VISIBLE);
            scanQRButton.setOnClickListener(this);

            vBarInput.setText(child.getImuno());
            vBarInput.addTextWatcher(this);
        } else {
            helpInfo.setText(getResources().getString(R.string.ib));
            manualTip.setText(getResources().getString(R.string.ia));
            vBarInput.setText(child.getImuno());
            vBarInput.addTextWatcher(this);
        }

        //根据条码内容，更改提交按钮颜色
        updateSubmitColor(child.getImuno());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than the Editable, so the trimmed text drives the color; for
        // example " 12345678901 " becomes 11 characters and counts as valid.
        String code = vBarInput.getText().trim();
        updateSubmitColor(code);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.aec) {
            String code = "";
            // In mode 1 the code comes from the scanned label, otherwise from the typed field.
            if (vaccType == 1) {
                code = vBarcode.getText().toString().trim();
            } else {
                code = vBarInput.getText().trim();
            }
            // An empty code returns silently, while a non-empty code of the wrong length shows the
            // rx toast.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (!isValidBarCode(code)) {
                ToastUtils.showToast(R.string.rx);
                return;
            }

            // Final copy for the callback, which stores exactly the submitted code on the local
            // child.
            final String barCode = code;
            ChildApi.updateBarCode(child.getId(), code, new TypedApiCallback<ResultModifyChildInfo>() {

                @Override
                public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                    saveBarCode(response);
                    ToastUtils.showToast(R.string.k7);
                    finish();
                }

                // Still updates the local record when the response lands after the activity began
                // finishing, but skips the toast and the finish call.
                @Override
                public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                    saveBarCode(response);
                }

                // Stores the new code on the cached child, persists it with saveSelf and sends a
                // child info event with code 3002.
                public void saveBarCode(ApiResponse<ResultModifyChildInfo> typedApiResponse) {
                    child.setImuno(barCode);
                    child.saveSelf();
                    child.sentChildInfoEvent(3002);
                }

                @Override
                public void onError(ApiException error) {
                    super.onError(error);
                }
            });
        } else if (v.getId() == R.id.aak || v.getId() == R.id.aal) {
            // Both the mode 3 scan button and the mode 1 label launch the scanner.
            launchScan();
        }
    }

    /**
     * Opens ScanQRActivity with the id list [1] and an aiming tip that is passed both in the
     * filter and as the "tips" extra; the result comes back to onActivityResult under
     * SCAN_REQUEST_CODE.
     */
    public void launchScan() {
        ChildFilter childFilter = new ChildFilter();
        List<Integer> params = new ArrayList<Integer>();
        params.add(1);
        childFilter.ids = params;
        childFilter.code = "将纸质接种本上的条码对准框内";
        Bundle extras = new Bundle();
        extras.putString("tips", childFilter.code);
        ScanQRActivity.start(this, childFilter.ids, childFilter.name, SCAN_REQUEST_CODE, extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests and from cancelled scans.
        if (requestCode != SCAN_REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        String result = data.getStringExtra("QRCode");
        // A scan that StringUtils.isAlphanumeric rejects is replaced by an empty string, which
        // then fails isValidBarCode and leaves the button in the c7 color.
        if (!StringUtils.isAlphanumeric(result)) {
            result = "";
        }
        // Only modes 1 and 3 display the result, but every mode still updates the button color.
        if (vaccType == 1) {
            vBarcode.setText(result);
            vBarcode.setTextColor(getResources().getColor(R.color.e6));
        } else if (vaccType == 3) {
            vBarInput.setText(result);
        }
        updateSubmitColor(result);
    }

    /**
     * e0 marks a code that would be submitted, c7 one that onClick would reject or ignore.
     */
    private void updateSubmitColor(String barcode) {
        boolean valid = isValidBarCode(barcode);
        if (valid) {
            vConfirm.setRectColor(ContextCompat.getColor(this, R.color.e0));
        } else {
            vConfirm.setRectColor(ContextCompat.getColor(this, R.color.c7));
        }
    }

    /**
     * A code is valid when it is non-empty and has 10 to 18 characters inclusive: 9 characters
     * fail, 10 and 18 pass, and 19 fail. The characters themselves are not checked here.
     */
    private boolean isValidBarCode(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return false;
        }
        int len = barcode.length();
        return len >= 10 && len <= 18;
    }
}
