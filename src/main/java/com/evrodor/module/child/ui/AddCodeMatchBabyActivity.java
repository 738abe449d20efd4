/*
 * Runs the screen that syncs a baby by child code, barcode or QR scan, on top of the shared
 * match-baby base. The base's onCreate calls initViews, which calls onPhoneNumberLoaded here to
 * pick between SMS verification and the local captcha. A scan sets the code field, either with the
 * raw text or with the server's parsed result when regionType is 1. It also sets scanned, and
 * submitSync then uses that to send syncType 2 instead of 1. The start methods write the intent
 * extras that the base initViews reads back.
 */
package com.evrodor.module.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dtr.zxing.activity.CaptureActivity;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.utils.ViewUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

/**
 * 条形码/二维码/编码同步
 */
@Route(path = "/child/activity/add/match")
public class AddCodeMatchBabyActivity extends AddMatchBabyActivity {


    /**
     * Request code for the capture screen; it differs from the base's child-selection code, so
     * each onActivityResult branch only reacts to its own result.
     */
    private static final int REQUEST_CODE_SCAN = 1;


    /**
     * Logs an analytics event, then opens the capture screen for a result; the scanned text comes
     * back in onActivityResult under REQUEST_CODE_SCAN.
     */
    private View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Analytics.onEvent("e0384");
            CaptureActivity.startForResult(AddCodeMatchBabyActivity.this, REQUEST_CODE_SCAN, new Bundle());
        }

    };

    /**
     * Becomes true once a usable scan result arrives; submitSync reads it to choose sync type 2.
     */
    protected boolean scanned = false;

    @Override
    protected void initViews() {
        // Must run first: the base binds phoneInput, qrCodeView and switchTipLayout, and already
        // calls onPhoneNumberLoaded, before anything below touches them.
        super.initViews();

        // The flag starts false in the base, so this shows the code row and makes an empty code
        // block both the submit colour and checkCodeInput.
        setCodeInputVisible(true);
        phoneInput.setHint("请输入您要绑定的手机号");
        qrCodeView.setOnClickListener(scanClickListener);

        setSyncTip("用手机号同步");

        // With regionType 2, the entry that switches to phone matching is hidden.
        if (regionType == 2) {
            switchTipLayout.setVisibility(View.GONE);
        }

        TextView suggestChildNo = (TextView) findViewById(R.id.suggest_child_no);
        suggestChildNo.setVisibility(View.VISIBLE);
        ViewUtils.highlightSuggest(this, suggestChildNo);
    }

    @Override
    protected int getCodeType() {
        // The base passes this to vCodeButton.setCodeType and uses it as the key when it discards
        // an SMS token.
        return 4;
    }

    @Override
    protected void onPhoneNumberLoaded(String phoneNumber) {
        // Counts the account's children that are already synchronized; for example, 3 children
        // with 2 synchronized gives 2, which selects the SMS branch below.
        int codeBindCount = 0;
        for (Child baby : getUser().getAllChildren()) {
            if (baby.isSynchronized()) {
                codeBindCount++;
            }
        }

        if (codeBindCount >= 2) {
            setValidateCodeVisible(true);
            phoneInput.setVisibility(View.VISIBLE);
            // A valid preset number is locked in place: it becomes plain text with a 20-character
            // limit, is disabled and uses the description colour, so the user can only verify that
            // number.
            if (StringUtils.isPhoneNumber(phoneNumber)) {
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                phoneInput.setEnabled(false);
                phoneInput.setText(phoneNumber);
                phoneInput.setTextColor(getResources().getColor(R.color.theme_text_descr_color));
            } else {
                phoneInput.setTextColor(getResources().getColor(R.color.theme_text_color));
            }
            setLocalCodeVisible(false);
        } else {
            // With fewer than two synchronized children, no phone or SMS code is asked for, and
            // the local captcha must match instead.
            phoneInput.setVisibility(View.GONE);
            setValidateCodeVisible(false);
            setLocalCodeVisible(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs first so the base can still handle its child-selection result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                if (resultCode == RESULT_OK) {
                    // A missing intent or an empty "QRCode" extra ends silently, and scanned stays
                    // unchanged.
                    if (data == null) {
                        return;
                    }
                    String code = data.getStringExtra("QRCode");
                    if (StringUtils.isEmpty(code)) {
                        return;
                    }
                    Analytics.onEvent("e0385");
                    if (regionType == 1) {
                        // In regionType 1 the scanned text goes to the server, and the decoded
                        // code it returns fills codeInput; an empty answer shows a toast.
                        ApiClient.parseQrCode(this, regionId, code, new TypedApiCallback<String>() {
                            @Override
                            public void onSuccess(ApiResponse<String> response) {
                                if (response != null && !StringUtils.isEmpty(response.getData())) {
                                    AddCodeMatchBabyActivity.this.codeInput.setText(response.getData());
                                } else {
                                    ToastUtils.showToast("扫码失败，没找对应的码");
                                }
                            }
                        });
                    } else {
                        codeInput.setText(code);
                    }

                    // Set as soon as the scan is accepted, before any parse request has answered.
                    scanned = true;
                }
                break;
        }
    }

    /**
     * No child, birth date or code is preset, and relationId -1 means the user must still pick a
     * relation.
     */
    public static void start(Activity context, String phoneNumber, Long regionId, int regionType) {
        start(context, phoneNumber, -1, null, null, regionId, regionType, -1, "");
    }

    public static void start(Activity context, String phoneNumber, long childId, String childBirth, String childFchildNo, Long regionId, int regionType, int relationId, String relationName) {
        Intent intent = new Intent(context, AddCodeMatchBabyActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra("childId", childId);
        intent.putExtra(EXTRA_CHILD_BIRTH, childBirth);
        intent.putExtra(EXTRA_CHILD_FCHILDNO, childFchildNo);
        // A null regionId is stored as -1, the same default initViews uses when reading
        // "regionId".
        intent.putExtra("regionId", regionId == null ? -1 : regionId.longValue());
        intent.putExtra(EXTRA_REGION_TYPE, regionType);
        intent.putExtra(EXTRA_RELATION_ID, relationId);
        intent.putExtra(EXTRA_RELATION_NAME, relationName);
        context.startActivity(intent);
    }

    @Override
    protected void submitSync() {
        String code = codeInput.getText().toString();
        // Type 2 only when a scan happened and the field is still non-empty; a typed code sends
        // type 1. The phone argument is null, and the base decides between the V3 and V2 calls.
        int syncType = 1;
        if (scanned && !TextUtils.isEmpty(code)) {
            syncType = 2;
        }
        syncBaby(null, code, syncType);
    }

    @Override
    protected void switchToPhoneMatch() {
        // Passes the current child id, birth date, typed code, region and relation to the
        // phone-match screen, then finishes so Back does not return here.
        AddPhoneMatchBabyActivity.startPhoneMatch(AddCodeMatchBabyActivity.this, childId, birthDate, codeInput.getText().toString(), regionId, regionType, relationId, relationName);
        finish();
    }
}
