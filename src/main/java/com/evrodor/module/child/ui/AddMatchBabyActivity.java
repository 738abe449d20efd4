/*
 * Provides the shared screen for relating a baby record to the account, with subclasses supplying
 * the code type, the submit step and the switch to another match mode. onCreate inflates the
 * layout and calls initViews, which binds views, reads intent extras and lets the subclass set
 * phone and code visibility. Every text change recolors the submit button. A submit click runs the
 * check chain, shows a confirm dialog and then calls the subclass's submitSync, which ends in
 * syncBaby. syncBaby calls relateChildV3 when SMS verification is visible and relateChildV2
 * otherwise. RelationResponseListener then binds the child, shows a dialog, or opens a selection
 * screen whose result re-enters syncBaby. The visibility flags, birthDate, relationId, syncType
 * and verifyCode are the state these steps share.
 */
package com.evrodor.module.child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.LunarDate;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.utils.ViewUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.ValidationCode;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.router.MainNavigator;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.manager.UserManager;
import com.evrodor.module.child.widget.SyncConfirmDialog;
import com.evrodor.module.login.manager.PhoneVCodeGenerator;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

import ics.datepicker.SimplePickerDialog;
import ics.datepicker.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 匹配宝宝页面
 */
public abstract class AddMatchBabyActivity extends AddBabyActivity implements TextWatcher, View.OnClickListener, VCodeButton.OnVCodeTokenListener {

    /**
     * Intent extra keys shared with subclasses; the child id and region id are read with the
     * literal keys "childId" and "regionId" instead.
     */
    protected static final String EXTRA_CHILD_BIRTH = "child_birth";
    protected static final String EXTRA_PHONE_NUMBER = "phone_number";
    protected static final String EXTRA_CHILD_FCHILDNO = "child_fchildno";
    protected static final String EXTRA_REGION_TYPE = "region_type";
    protected static final String EXTRA_RELATION_ID = "relation_id";
    protected static final String EXTRA_RELATION_NAME = "relation_name";
    /**
     * Request code for the screen that lets the user pick one of several matched children.
     */
    private static final int REQUEST_CODE_SELECT_CHILD = 11232;

    /**
     * -1 means none for all three; in syncBaby a childId of -1 is sent as a null id.
     */
    protected long regionId = -1;
    protected int regionType = -1;
    protected long childId = -1;

    TextView relationView;
    TextView birthView;
    EditText phoneInput;
    TextView qrCodeView;
    EditText codeInput;
    EditText validateCodeInput;
    VCodeButton vCodeButton;
    private ValidationCode localValidateCodeButton;
    private EditText localValidateCodeInput;
    com.evrodor.module.child.widget.SyncConfirmDialog confirmDialog;

    RoundRectTextView submitButton;
    TextView switchTipView;

    View switchTipLayout;

    /**
     * Remembers the last sync type so a re-sync after child selection reuses it.
     */
    private int syncType = 0;

    /**
     * Starts true, so a valid phone and a code of at least 4 characters are required until a
     * subclass hides this; it also makes syncBaby use the V3 call.
     */
    private boolean validateCodeVisible = true;
    /**
     * Starts false: the local captcha comparison is skipped until a subclass shows it.
     */
    private boolean localCodeVisible = false;
    /**
     * Starts false: an empty code field does not block submit until setCodeInputVisible(true).
     */
    private boolean codeInputVisible = false;

    private int codeType;
    /**
     * Holds the SMS token or verify code received from vCodeButton; it is sent only with the V3
     * call.
     */
    private String verifyCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds every view by id.
        setContentView(R.layout.activity_add_match_baby);
        setTitle(R.string.sync_baby_info);

        initViews();
        Analytics.onEvent("e003");
    }

    protected void initViews() {
        relationView = (TextView) findViewById(R.id.relation);
        birthView = (TextView) findViewById(R.id.birth);
        phoneInput = (EditText) findViewById(R.id.pnum);
        qrCodeView = (TextView) findViewById(R.id.qcode);
        codeInput = (EditText) findViewById(R.id.code);
        validateCodeInput = (EditText) findViewById(R.id.validate_code);
        vCodeButton = (VCodeButton) findViewById(R.id.validate_code_btn);
        localValidateCodeButton = (ValidationCode) findViewById(R.id.local_validate_code_btn);
        localValidateCodeInput = (EditText) findViewById(R.id.local_validate_code);
        submitButton = (RoundRectTextView) findViewById(R.id.submit);
        switchTipView = (TextView) findViewById(R.id.switch_tip);
        switchTipLayout = findViewById(R.id.switch_tip_layout);

        // Every input, including the birth and relation text views that code sets directly, reruns
        // updateSubmitButton on each change.
        phoneInput.addTextChangedListener(this);
        birthView.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        relationView.addTextChangedListener(this);
        validateCodeInput.addTextChangedListener(this);
        localValidateCodeInput.addTextChangedListener(this);

        relationView.setOnClickListener(this);
        birthView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        vCodeButton.setOnClickListener(this);
        switchTipLayout.setOnClickListener(this);

        // Extras are read after the listeners are attached, so setting preset texts below already
        // recolors the submit button.
        childId = getIntent().getLongExtra("childId", -1);
        String childBirth = getIntent().getStringExtra(EXTRA_CHILD_BIRTH);
        String childFchildNo = getIntent().getStringExtra(EXTRA_CHILD_FCHILDNO);

        regionId = getIntent().getLongExtra("regionId", -1);
        regionType = getIntent().getIntExtra(EXTRA_REGION_TYPE, -1);
        // The subclass hook runs here, before relationId is read and before codeType is set.
        onPhoneNumberLoaded(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));

        relationId = getIntent().getIntExtra(EXTRA_RELATION_ID, -1);
        relationName = getIntent().getStringExtra(EXTRA_RELATION_NAME);

        loadRegion(regionId);

        codeType = getCodeType();

        vCodeButton.setOnVcodeTokenListener(this);
        vCodeButton.setCodeType(codeType);

        // The preset birth extra is parsed as yyyy-MM-dd and shown with its lunar date through
        // setBirthDate.
        if (childBirth != null) {
            setBirthDate(DateUtils2.parseDate(childBirth, "yyyy-MM-dd"));
        }
        if (childFchildNo != null) {
            codeInput.setText(childFchildNo);
        }

        // A preset relation is shown only when both a non-negative id and a name were passed.
        if (relationId >= 0 && relationName != null) {
            relationView.setText(relationName);
        }

        final View recordBtn = findViewById(R.id.add_record_baby_btn);
        // Hidden until the server asks for it.
        recordBtn.setVisibility(View.GONE);

        // Asked only when the account has fewer than 5 children. A null or 0 answer keeps the
        // button hidden; any other value is stored as the view tag, which onClick reads as the
        // record type. Errors leave it hidden.
        if (getUser().getChildCount() < 5) {
            AdvertisementApi.checkAddRecordEntry(this, regionId, new TypedApiCallback<Integer>() {
                @Override
                public void onSuccess(ApiResponse<Integer> response) {
                    if (response.getData() == null || response.getData() == 0) {
                        recordBtn.setVisibility(View.GONE);
                    } else {
                        recordBtn.setVisibility(View.VISIBLE);
                        recordBtn.setTag(response.getData());
                        recordBtn.setOnClickListener(AddMatchBabyActivity.this);
                    }

                }

                @Override
                public void onError(ApiException error) {
                }
            });
        }
    }

    /**
     * Default does nothing; subclasses use it to set phone, SMS-code and captcha visibility.
     */
    protected void onPhoneNumberLoaded(String phone) {
    }

    /**
     * The flag and the layout change together, because the checks read the flag and not the view.
     */
    protected void setLocalCodeVisible(boolean visible) {
        this.localCodeVisible = visible;
        findViewById(R.id.local_validate_code_layout).setVisibility(localCodeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the SMS-code block also shows and highlights its hint, and the flag decides both
     * validation and which API call syncBaby uses.
     */
    protected void setValidateCodeVisible(boolean visible) {
        this.validateCodeVisible = visible;
        TextView suggestCode = (TextView) findViewById(R.id.suggest_validate_code);
        suggestCode.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            ViewUtils.highlightSuggestTip(this, suggestCode);
        }
        findViewById(R.id.validate_code_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCodeInputVisible(boolean visible) {
        // Acts only on an actual change of state.
        if (codeInputVisible != visible) {
            codeInputVisible = visible;
            findViewById(R.id.rl_code).setVisibility(codeInputVisible ? View.VISIBLE : View.GONE);
        }
    }


    protected DatePickerDialog datePicker;
    protected String birthDate;

    private void showDatePicker() {
        // Built once and reused. The allowed range runs from now back 18 years; for example,
        // opened on 10 March it spans 10 March eighteen years earlier up to today.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this);
            Calendar c = Calendar.getInstance();
            datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
            c.add(Calendar.YEAR, -18);
            datePicker.getDatePicker().setMinDate(c.getTimeInMillis());
            datePicker.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Calendar calendar) {
                    setBirthDate(calendar.getTime());
                }
            });
        }

        // A second tap while the dialog is open does nothing, so the date being picked is not
        // reset.
        if (datePicker.isShowing()) {
            return;
        }
        Calendar c = Calendar.getInstance();
        String birth = birthView.getText().toString();
        // Preselects the current birth text, or today when nothing is chosen yet.
        if (TextUtils.isEmpty(birth)) {
            Date now = new Date();
            c.setTime(now);
        } else {
            c.setTime(DateUtils2.parseDate(birth, "yyyy-MM-dd"));
        }
        datePicker.setDate(c.getTime());
        datePicker.show();
    }

    protected void setSyncTip(String tip) {
        switchTipView.setText(tip);
    }

    private void setBirthDate(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        LunarDate lunarCalendar = new LunarDate(c);
        // birthDate keeps the plain yyyy-MM-dd form used by the checks and the API. The view shows
        // that date plus the lunar text with its first five characters dropped.
        birthDate = DateUtils2.formatDate(c.getTime(), "yyyy-MM-dd");
        birthView.setText(String.format("%1$s(农历:%2$s)", DateUtils2.formatDate(c.getTime(), "yyyy-MM-dd"), lunarCalendar.toString().substring(5)));
    }


    @Override
    public void onVCodeToken(String phone, String token) {
        // Accepts the token only when it was issued for the number now in the field. Otherwise it
        // removes the stored token for this codeType, resets the button and clears verifyCode, so
        // a token for another number is never submitted.
        if (phoneInput.getText().toString().equals(phone)) {
            this.verifyCode = token;
        } else {
            PhoneVCodeGenerator.getInstance().removeToken(codeType);
            vCodeButton.reset();
            this.verifyCode = null;
        }
    }

    @Override
    public void onVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to a watched field recolors the submit button.
        updateSubmitButton();

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onCheckChanged(com.rey.material.widget.b_2 checkBox, boolean checked) {
        // Recomputes the submit button color.
        updateSubmitButton();
    }

    /**
     * Only changes the button color; clicks are still accepted, and the onClick checks are what
     * block submission. For example, with a relation and a birth date set but SMS visible and the
     * code "12", isMinLength4 fails and the button turns gray.
     */
    private void updateSubmitButton() {
        boolean submitEnable = true;
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String validateCode = validateCodeInput.getText().toString();

        if (relationId < 0 || TextUtils.isEmpty(birthDate)
                || (codeInputVisible && TextUtils.isEmpty(code))
                || (validateCodeVisible && !StringUtils.isPhoneNumber(phone))
                || (validateCodeVisible && !StringUtils.isMinLength4(validateCode))
                || (localCodeVisible && !localValidateCodeInput.getText().toString().equals(localValidateCodeButton.getCodeString()))) {
            submitEnable = false;
        }

        if (submitEnable) {
            submitButton.setRectColor(getResources().getColor(R.color.theme_color));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        }
    }


    /**
     * Created lazily on the first sync and reused for later calls.
     */
    private RelationResponseListener relationListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.validate_code_btn:
                String phone = phoneInput.getText().toString();
                // Requests an SMS code for whatever text is in the phone field.
                vCodeButton.requestCode(phone);
                break;
            case R.id.relation:
                final SimplePickerDialog dialog = new SimplePickerDialog(this, "请选择我与宝宝的关系");
                // The picker lists the relation names in index order, so the chosen index maps
                // back to its key through keyAt.
                String[] values = new String[relations.size()];
                for (int i = 0; i < relations.size(); i++) {
                    values[i] = relations.valueAt(i);
                }
                dialog.setDataAdapter(new SimplePickerDialog.StringAdapter(values));
                dialog.setSelectListener(new SimplePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(SimplePickerDialog listDialog, int index) {
                        // Out-of-range indexes are ignored, leaving the previous relation in
                        // place.
                        if (index >= 0 && index < relations.size()) {
                            relationId = relations.keyAt(index);
                            relationName = relations.valueAt(index);
                            relationView.setText(relationName);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.birth:
                showDatePicker();
                break;
            case R.id.submit:
                // The checks run in this order and stop at the first failure, each with its own
                // toast. The confirm dialog, built once with the scan-code agreement, calls
                // submitSync on confirm.
                if (checkRelation() && checkBirthday() && checkCodeInput() && checkPhoneNumber() && checkLocalCode() && checkValidateCode()) {
                    if (confirmDialog == null) {
                        confirmDialog = new SyncConfirmDialog(this, AppConfig.getInstance().getScanCodeAgreement());
                        confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitSync();
                            }
                        });
                    }
                    confirmDialog.show();
                }
                break;
            case R.id.switch_tip_layout:
                switchToPhoneMatch();
                break;

            case R.id.add_record_baby_btn:
                // The tag is the server value stored in initViews: 1 opens the archive screen and
                // 2 opens the maternity-archive match screen.
                int recordType = (int) v.getTag();
                String phoneNumber = phoneInput.getText().toString();
                // An invalid or locked (disabled) phone is passed on as null.
                if (!StringUtils.isPhoneNumber(phoneNumber) || !phoneInput.isEnabled()) {
                    phoneNumber = null;
                }
                if (recordType == 1) {
                    AddArchiveActivity.start(this, regionId, birthDate, phoneNumber);
                } else if (recordType == 2) {
                    AddMatchMaternityArchiveActivity.start(this, regionId, regionType, birthDate, phoneNumber);
                }
                break;
        }
    }

    protected abstract int getCodeType();

    /**
     * The checks below repeat the conditions of updateSubmitButton one at a time, so the user gets
     * a specific message.
     */
    private boolean checkLocalCode() {
        if (localCodeVisible && !localValidateCodeInput.getText().toString().equals(localValidateCodeButton.getCodeString())) {
            ToastUtils.showToast(R.string.enter_right_validate_code);
            return false;
        }
        return true;
    }

    private boolean checkValidateCode() {
        if (validateCodeVisible && !StringUtils.isMinLength4(validateCodeInput.getText().toString())) {
            ToastUtils.showToast(R.string.enter_right_validate_code);
            return false;
        }
        return true;
    }

    private boolean checkBirthday() {
        if (TextUtils.isEmpty(birthDate)) {
            ToastUtils.showToast(R.string.enter_baby_birthday);
            return false;
        }
        return true;
    }

    private boolean checkRelation() {
        if (relationId < 0) {
            ToastUtils.showToast(R.string.enter_baby_relation);
            return false;
        }
        return true;
    }

    protected boolean checkCodeInput() {
        if (codeInputVisible && StringUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.showToast("请输入儿童编码或者条形码");
            return false;
        }
        return true;
    }

    protected boolean checkPhoneNumber() {
        if (validateCodeVisible && !StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.showToast(R.string.enter_phone_num_error);
            return false;
        }
        return true;
    }


    protected abstract void submitSync();

    protected abstract void switchToPhoneMatch();

    protected void syncBaby(String phone, String fchildNo, int syncType) {
        // Shows progress and disables submit until the listener answers, so a second tap cannot
        // start a parallel request.
        showProgress("正在同步中，请耐心等待...");
        this.syncType = syncType;
        submitButton.setClickable(false);
        if (relationListener == null) {
            relationListener = new RelationResponseListener();
        }
        // A childId of -1 is sent as null.
        Long bid = childId == -1 ? null : childId;
        // With SMS verification, V3 sends the typed phone, the SMS code and verifyCode along with
        // the phone argument; otherwise V2 sends only the shared fields.
        if(validateCodeVisible){
            String phoneNumber=phoneInput.getText().toString();
            String validateCode=validateCodeInput.getText().toString();
            ChildApi.relateChildV3(this, regionId, fchildNo, phone, birthDate, relationId, bid, syncType,phoneNumber, validateCode,verifyCode,relationListener, false);
        }else{
            ChildApi.relateChildV2(this, regionId, fchildNo, phone, birthDate, relationId, bid, syncType,relationListener, false);
        }

    }

    private class RelationResponseListener extends ApiListener<RelateBabyResponse> {

        @Override
        public void onSuccess(RelateBabyResponse response) {
            // Re-enables submit before any dialog or follow-up step.
            submitButton.setClickable(true);
            final List<RelateBabyResponse.RelateBabyItem> items=response.getData();

            String inputPhone = phoneInput.getText().toString();
            String userPhone = getUser().getPhoneNumber();
            // When the entered number differs from the account's number, the user info is
            // reloaded.
            if (!inputPhone.equals(userPhone)) {
                UserManager.getInstance().loadUserInfo();
            }
            if (response.isChildHasRelated()) {
                // The matched child's id comes from the first item, or -1 when the list is empty.
                long childId = -1;
                if (items != null && items.size() > 0) {
                    childId = items.get(0).id;
                }
                // Already in the account: after confirmation it switches to that child and opens
                // the main screen on tab 0. Otherwise the child is bound, and progress is hidden
                // when binding finishes.
                if (getUser().hasChild(childId)) {
                    hideProgress();
                    ConfirmDialog.present(AddMatchBabyActivity.this, "您已同步该宝宝", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            if (items != null && items.size() > 0) {
                                getUser().switchChild(items.get(0).id);
                                MainNavigator.open(AddMatchBabyActivity.this, 0, false);
                            }
                        }
                    });
                } else {
                    bindChild(childId, false, new ChildCallback() {
                        @Override
                        public void onDone() {
                            hideProgress();
                        }
                    });
                }
            } else {
                Analytics.onEvent("e004");
                // A single match with non-zero status is bound only after the user confirms the
                // dialog, which first resets the child state; a match with status 0 is bound
                // directly.
                if (items != null && items.size() == 1) {
                    final RelateBabyResponse.RelateBabyItem item = items.get(0);
                    if (item.status != 0) {
                        hideProgress();
                        ConfirmDialog.present(AddMatchBabyActivity.this, "当前宝宝被门诊迁出，请与门诊联系处理", new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                resetChildState();
                                bindChild(item.id, false, new ChildCallback() {
                                    @Override
                                    public void onDone() {
                                        hideProgress();
                                    }
                                });
                            }
                        });
                    } else {
                        bindChild(item.id, false, new ChildCallback() {
                            @Override
                            public void onDone() {
                                hideProgress();
                            }
                        });
                    }
                } else if (items != null && items.size() > 1) {
                    hideProgress();
                    RelateChildCompleteActivity.start(AddMatchBabyActivity.this, items, REQUEST_CODE_SELECT_CHILD);
                } else {
                    hideProgress();
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            // Hides progress, leaves error reporting to the base listener, and re-enables submit.
            hideProgress();
            super.onError(error);
            submitButton.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful child-selection result is handled here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_CHILD) {
                String fchildno = data.getStringExtra("SelectedChildNo");
                // A non-empty selected code re-runs syncBaby with the stored syncType and a null
                // phone; an empty code shows a failure dialog.
                if (fchildno != null && fchildno.length() > 0) {
                    syncBaby(null, fchildno, syncType);
                    return;
                } else {
                    ConfirmDialog.present(this, "同步失败,无法获取儿童编码", null);
                }
            }
        }
    }
}
