/*
 * Abstract form fragment that collects relation, birthday, an optional certificate code, a phone
 * number and verification codes, then sends a request to relate a child record to the current
 * user. initViews binds the views and listeners, then calls initData, which reads the fragment
 * arguments and may reveal an add-record entry depending on an API check. Every watched text
 * change recolors the submit button through updateSubmitButton. Submit runs the check methods in
 * order and opens a ConfirmSyncDialog whose confirm goes to the subclass's onConfirmSync.
 * relateBaby sends the request, and RelationResponseListener routes the reply to a dialog, a sync,
 * or a child picker whose result comes back through onActivityResult. The fields birthday,
 * verifyToken, syncType and the three visibility flags are shared state across these steps.
 */
package com.evrodor.module.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.ixlefen.KeyboardUtils;
import com.evrodor.common.util.LunarDate;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.ValidationCode;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.service.AppConfigurationService;
import com.evrodor.module.base.model.service.Analytics;
import com.evrodor.module.base.model.service.PlaceService;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.navigation.HomeNavigator;
import com.evrodor.module.child.widget.ConfirmSyncDialog;
import com.evrodor.module.login.manager.PhoneVCodeGenerator;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

import ics.datepicker.SimplePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 同步宝宝信息页面
 */
public abstract class AddMatchBabyFragment extends BaseChildFragment implements TextWatcher, View.OnClickListener, VCodeButton.VCodeListener {
    // 选择孩子
    private static final int SELECT_CHILD_REQUEST_CODE = 11232;
    TextView cityNameView;
    TextView relationView;

    TextView birthView;
    // 手机号
    EditText phoneInput;
    // 预防接种证
    TextView qrCodeView;
    EditText codeInput;
    EditText validateCodeInput;
    VCodeButton validateCodeButton;
    ValidationCode localValidateCodeButton;
    EditText localValidateCodeInput;
    // 记录添加
    private View addRecordBtn;

    /**
     * Created lazily on the first birthday click and reused afterwards, so its date range is fixed
     * at first creation.
     */
    protected ics.datepicker.DatePickerDialog datePicker;
    /**
     * Birthday as "yyyy-MM-dd", written only by setBirthday; while it is empty, the submit button
     * stays gray and checkBirthday fails.
     */
    protected String birthday;
    /**
     * -1 means no region is chosen, and showRegionPath then leaves the city label untouched.
     */
    protected long regionId = -1L;
    protected int regionType = -1;

    /**
     * -1 means no known child; relateBaby sends it as a null vChildId.
     */
    protected long childId = -1L;

    RoundRectTextView submitButton;

    TextView switchTipView;
    View switchTipLayout;

    /**
     * Type passed to the last relateBaby call, reused when a child chosen in the picker screen is
     * sent again.
     */
    private int syncType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_match_baby;
    }

    /**
     * 获取手机验证码类型
     *
     * @return 验证码类型
     */
    protected abstract int getCodeType();

    /**
     * 开关切换监听
     */
    protected abstract void onSwitchTipClick();

    /**
     * 同意授权点击监听
     */
    protected abstract void onConfirmSync();

    /**
     * 显示文字提示
     *
     * @param tip 提示文字
     */
    protected void setTipText(String tip) {
        switchTipView.setText(tip);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        Analytics.onEvent("e003");
        setTitle(R.string.sync_baby_info);
        cityNameView = view.findViewById(R.id.city_name);
        // Tapping the city label opens the inoculation-point chooser, carrying the current form
        // values.
        view.findViewById(R.id.city_name).setOnClickListener(this);


        relationView = view.findViewById(R.id.relation);
        birthView = view.findViewById(R.id.birth);

        phoneInput = view.findViewById(R.id.pnum);
        qrCodeView = view.findViewById(R.id.qcode);
        codeInput = view.findViewById(R.id.code);
        validateCodeInput = view.findViewById(R.id.validate_code);
        validateCodeButton = view.findViewById(R.id.validate_code_btn);
        localValidateCodeButton = view.findViewById(R.id.local_validate_code_btn);
        localValidateCodeInput = view.findViewById(R.id.local_validate_code);
        submitButton = view.findViewById(R.id.submit);
        switchTipView = view.findViewById(R.id.switch_tip);
        switchTipLayout = view.findViewById(R.id.switch_tip_layout);

        // Each watched field ends in afterTextChanged, so the submit button's color follows the
        // form's validity after every edit.
        phoneInput.addTextChangedListener(this);
        birthView.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        relationView.addTextChangedListener(this);
        validateCodeInput.addTextChangedListener(this);
        localValidateCodeInput.addTextChangedListener(this);

        relationView.setOnClickListener(this);
        birthView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        validateCodeButton.setOnClickListener(this);
        switchTipLayout.setOnClickListener(this);
        // Runs after all views are bound, because initData writes into them.
        initData();
    }


    @Override
    public void onReload() {
        super.onReload();
        // Reloading reads the arguments again and repeats the add-record entry check.
        initData();
    }

    /**
     * Fills the form from the fragment arguments; any missing key falls back to -1 or null, and
     * those values are skipped when the views are filled.
     */
    protected void initData() {
        String childBirth = null;
        String childNo = null;

        Bundle extras = getArguments();
        if (extras != null) {
            childId = extras.getLong("childId", -1L);
            childBirth = extras.getString("childBirth");
            childNo = extras.getString("childNo");

            regionId = extras.getLong("regionId", -1L);
            regionType = extras.getInt("regionType", -1);

            // setPhoneNumber has an empty body in this class, so the phone argument has no effect
            // unless it is overridden.
            setPhoneNumber(extras.getString("phoneNumber"));

            relationId = extras.getInt("relationId", -1);
            relationName = extras.getString("relationName");
        }

        // With regionId still -1 this call does nothing.
        showRegionPath(regionId);

        // The code type comes from the subclass and is also the key onValidateResult resets when
        // the phone number has changed.
        codeType = getCodeType();
        validateCodeButton.setOnVcodeTokenListener(this);
        validateCodeButton.setCodeType(codeType);

        if (childBirth != null) {
            setBirthday(DateUtils2.parseDate(childBirth, "yyyy-MM-dd"));
        }
        if (childNo != null) {
            codeInput.setText(childNo);
        }
        // The relation is shown only when both a valid id and a name were passed in.
        if (relationId >= 0 && relationName != null) {
            relationView.setText(relationName);
        }

        // Hidden by default; it becomes visible only after the API returns a non-null, non-zero
        // type.
        addRecordBtn = rootView.findViewById(R.id.add_record_baby_btn);
        addRecordBtn.setVisibility(View.GONE);
        // The entry is checked only for users with fewer than 5 children; otherwise it stays
        // hidden.
        if (UserService.getInstance().getCurrentUser().getChildCount() < 5) {
            AdvertisementApi.checkAddRecordEntry(getActivity(), regionId, new TypedApiCallback<Integer>() {
                @Override
                public void onSuccess(ApiResponse<Integer> response) {
                    // The reply can arrive after the view is gone, so nothing is touched when
                    // rootView is null.
                    if (rootView != null) {
                        if (response.getData() != null && response.getData() != 0) {
                            addRecordBtn.setVisibility(View.VISIBLE);
                            // The tag holds the returned type, which the click handler reads to
                            // choose the archive screen (1 or 2).
                            addRecordBtn.setTag(response.getData());
                            addRecordBtn.setOnClickListener(AddMatchBabyFragment.this);
                        } else {
                            addRecordBtn.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(ApiException error) {

                }
            });
        }
    }

    /**
     * Builds "parent/child" names by walking parent ids upward; for example, a district "A" whose
     * city is "B" and whose province is also "B" gives "B/A", since the province name is already
     * contained in the path.
     */
    protected void showRegionPath(long reginId) {
        if (reginId != -1) {
            String path = "";
            DBArea area = PlaceService.getInstance().getAreaById(reginId);
            if (area != null) {
                path = area.getName();
                // 逐级向上拼接地区名称，遇到重复名称时停止
                while(true){
                    area = PlaceService.getInstance().getAreaById(area.getParentId());
                    // contains is a substring test, so a parent whose name occurs anywhere in the
                    // path also ends the walk, as does a missing parent.
                    if (area == null || path.contains(area.getName())) {
                        break;
                    }
                    path = area.getName()+"/"+path;
                }
            }
            // An unknown region id leaves the path empty and clears the label.
            cityNameView.setText(path);
        }

    }

    protected void setPhoneNumber(String phone) {

    }

    // 使用本地的图形验证码
    protected void setLocalValidateCodeVisible(boolean shown) {
        // This flag makes both updateSubmitButton and checkLocalValidateCode require the input to
        // equal the locally drawn image code.
        localValidateCodeShown = shown;
        int visibility = View.GONE;
        if (shown) {
            visibility = View.VISIBLE;
        }
        rootView.findViewById(R.id.local_validate_code_layout).setVisibility(visibility);
    }

    /**
     * 设置验证码显示状态
     *
     * @param shown 是否显示验证码
     */
    protected void setValidateCodeVisible(boolean shown) {
        // This flag controls the phone and SMS code checks, and in relateBaby the choice between
        // relateChildV3 and relateChildV2.
        needValidateCode = shown;

        TextView view = rootView.findViewById(R.id.suggest_validate_code);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            KeyboardUtils.showKeyboard(view);
        }
        View layView = rootView.findViewById(R.id.validate_code_layout);
        layView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置预防接种证号码显示状态
     *
     * @param shown 是否显示号码输入
     */
    public void setRcCodeVisible(boolean shown) {
        // Visibility changes only when the state really changes.
        if (rcCodeShown != shown) {
            rcCodeShown = shown;
            rootView.findViewById(R.id.rl_code).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Limits the picker to dates from 18 years ago up to now, both taken when the dialog is first
     * built.
     */
    private void showBirthPicker() {
        if (datePicker == null) {
            datePicker = new ics.datepicker.DatePickerDialog(getActivity());
            Calendar curCal = Calendar.getInstance();
            datePicker.getDatePicker().setMaxDate(curCal.getTimeInMillis());
            curCal.add(Calendar.YEAR, -18);
            datePicker.getDatePicker().setMinDate(curCal.getTimeInMillis());
            datePicker.setOnPickDateListener(new ics.datepicker.DatePickerDialog.OnPickDateListener() {

                @Override
                public void onPickDate(Calendar calendar) {
                    setBirthday(calendar.getTime());
                }
            });
        }
        // Seeds the picker with the date parsed from the birth label, or with today when the label
        // is empty.
        if (!datePicker.isShowing()) {
            Calendar calendar = Calendar.getInstance();
            String curBirth = birthView.getText().toString();
            if (TextUtils.isEmpty(curBirth)) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(DateUtils2.parseDate(curBirth, "yyyy-MM-dd"));
            }
            datePicker.setDate(calendar.getTime());

            datePicker.show();
        }
    }

    /**
     * Stores the yyyy-MM-dd birthday and shows it with the lunar date; substring(5) drops the
     * first five characters of the LunarDate text.
     */
    private void setBirthday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        LunarDate lunarDate = new LunarDate(cal);
        birthday = DateUtils2.formatDate(cal.getTime(), "yyyy-MM-dd");

        birthView.setText(String.format("%1$s(农历:%2$s)", DateUtils2.formatDate(cal.getTime(), "yyyy-MM-dd"), lunarDate.toString().substring(5)));
    }

    /**
     * 手机验证码校验令牌
     */
    private String verifyToken;

    private int codeType;

    private RelationResponseListener relationListener;
    /**
     * Starts true, so phone and SMS code are required until setValidateCodeVisible(false) is
     * called.
     */
    private boolean needValidateCode = true;
    private boolean localValidateCodeShown = false;

    @Override
    public void onValidateResult(String phoneNumber, String validateTokent) {
        if (phoneInput.getText().toString().equals(phoneNumber)) {
            this.verifyToken = validateTokent;
        } else {
            // 验证码失效
            PhoneVCodeGenerator.getInstance().reset(codeType);
            validateCodeButton.reset();
            verifyToken = null;
        }
    }

    @Override
    public void onTokenReceived(String token) {
        // This path stores the token without comparing phone numbers.
        this.verifyToken = token;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitButton();
    }

    /**
     * 开关状态变化时刷新提交按钮
     *
     * @param switchView 开关控件
     * @param isChecked  是否选中
     */
    public void onSwitchChanged(com.rey.material.widget.Switch switchView, boolean isChecked) {
        updateSubmitButton();
    }

    private boolean rcCodeShown = false;


    /**
     * Only recolors the button and does not block clicks; submit still runs its own checks. Each
     * optional part (certificate code, phone and SMS code, local image code) counts only while its
     * flag is set.
     */
    private void updateSubmitButton() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String validateCode = validateCodeInput.getText().toString();

        if (relationId >= 0 && !TextUtils.isEmpty(birthday) && (!rcCodeShown || !TextUtils.isEmpty(code))
                && (!needValidateCode || StringUtils.isPhoneNumber(phone)) && (!needValidateCode || StringUtils.isValidCode(validateCode))
                && (!localValidateCodeShown || localValidateCodeInput.getText().toString().equals(localValidateCodeButton.getCodeString()))) {
            submitButton.setRectColor(YeemiaoApp.getInstance().getResources().getColor(R.color.theme_color));
        } else {
            submitButton.setRectColor(YeemiaoApp.getInstance().getResources().getColor(R.color.gray_e3e3e3));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches all clicks registered in initViews and initData by view id.
        int viewId = view.getId();
        if (viewId == R.id.validate_code_btn) {
            String phoneNumber = phoneInput.getText().toString();

            // The phone is passed as typed, with no local format check first.
            validateCodeButton.sendVCode(phoneNumber);
        } else if (viewId == R.id.relation) {
            SimplePickerDialog dialog = new SimplePickerDialog(getActivity(), "请选择我与宝宝的关系");
            // The labels are listed in relationMap index order, so the picked index maps back
            // through keyAt and valueAt.
            String[] relationList = new String[relationMap.size()];
            for (int i = 0; i < relationMap.size(); i++) {
                relationList[i] = relationMap.valueAt(i);
            }
            dialog.setDataAdapter(new SimplePickerDialog.StringAdapter(relationList));
            dialog.setSelectListener(new SimplePickerDialog.OnSelectListener() {
                @Override
                public void onSelect(SimplePickerDialog dialog, int which) {
                    // Out-of-range indexes are ignored and keep the previous relation.
                    if (which >= 0 && which < relationMap.size()) {
                        relationId = relationMap.keyAt(which);
                        relationName = relationMap.valueAt(which);
                        relationView.setText(relationName);
                    }
                }
            });
            dialog.show();
        } else if (viewId == R.id.birth) {
            showBirthPicker();
        } else if (viewId == R.id.submit) {

            // 基本信息检查
            if (checkRelation() && checkBirthday() && checkRcCode() && checkPhoneNumber() && checkLocalValidateCode() && checkValidateCode()) {

                // The dialog is built once; the agreement text is read only on that first submit.
                if (confirmSyncDialog == null) {
                    String agreementContent = AppConfigurationService.getInstance().getScanCodeAgreement();
                    confirmSyncDialog = new ConfirmSyncDialog(getActivity(), agreementContent);
                    confirmSyncDialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onConfirmSync();
                        }
                    });

                }
                confirmSyncDialog.show();
            }
        } else if (viewId == R.id.switch_tip_layout) {
            onSwitchTipClick();
        } else if (viewId == R.id.add_record_baby_btn) {
            // The tag was set from the API reply in initData.
            int type = (int) view.getTag();
            String phone = phoneInput.getText().toString();
            // The phone is passed on only when it is valid and the field is editable; otherwise
            // null is sent.
            if (!StringUtils.isPhoneNumber(phone) || !phoneInput.isEnabled()) {
                phone = null;
            }
            if (type == 1) {
                AddArchiveActivity.start(getActivity(), regionId, birthday, phone);
            } else if (type == 2) {
                AddMatchMaternityArchiveActivity.start(getActivity(), regionId, regionType, birthday, phone);
            }

        } else if (viewId == R.id.city_name) {
            // Hands the current relation, birthday, code and phone to the chooser, using
            // AddBabyActivity's request code.
            ChooseInoculationPointAdrrActivity.start(getActivity(), relationId, relationName, null, birthday, codeInput.getText().toString(), phoneInput.getText().toString(), AddBabyActivity.chooseRequestCode);
        }
    }

    ConfirmSyncDialog confirmSyncDialog;

    private boolean checkLocalValidateCode() {
        if (localValidateCodeShown && !localValidateCodeInput.getText().toString().equals(localValidateCodeButton.getCodeString())) {
            ToastUtils.showToast(R.string.enter_right_validate_code);
            return false;
        }
        return true;
    }

    private boolean checkValidateCode() {
        if (needValidateCode && !StringUtils.isValidCode(validateCodeInput.getText().toString())) {
            ToastUtils.showToast(R.string.enter_right_validate_code);
            return false;
        }
        return true;
    }

    private boolean checkBirthday() {
        if (TextUtils.isEmpty(birthday)) {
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

    protected boolean checkRcCode() {
        if (rcCodeShown && StringUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.showToast("请输入儿童编码或者条形码");
            return false;
        }
        return true;
    }

    protected boolean checkPhoneNumber() {
        if (needValidateCode && !StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtils.showToast(R.string.enter_phone_num_error);
            return false;
        }
        return true;
    }

    /**
     * Shows progress and disables the submit button; the listener re-enables it on success or on
     * error. The listener instance is created once and reused.
     */
    protected void relateBaby(String codeStr, String vCode, int type) {
        showProgress("正在同步中，请耐心等待...");

        syncType = type;

        submitButton.setClickable(false);
        if (relationListener == null) {
            relationListener = new RelationResponseListener();
        }

        // Maps the -1 sentinel to null for the API.
        Long vChildId = childId == -1 ? null : childId;

        if (needValidateCode) {
            String phone = phoneInput.getText().toString();
            String code = validateCodeInput.getText().toString();

            // With validation needed, the request also carries the phone, the SMS code and
            // verifyToken.
            ChildApi.relateChildV3(getActivity(), regionId, vCode, codeStr, birthday, relationId, vChildId, type, phone, code, verifyToken, relationListener, false);
        } else {
            ChildApi.relateChildV2(getActivity(), regionId, vCode, codeStr, birthday, relationId, vChildId, type, relationListener, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A number picked on the child selection screen is sent again as vCode with a null
        // codeStr, keeping the previous syncType.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_CHILD_REQUEST_CODE) {
            String vChildNo = data.getStringExtra("SelectedChildNo");
            if (vChildNo != null && vChildNo.length() > 0) {
                relateBaby(null, vChildNo, syncType);
            } else {
                // An empty or missing number only shows a failure dialog.
                ConfirmDialog.present(getActivity(), "同步失败,无法获取儿童编码", null);
            }
        }
    }

    /**
     * Routes the relate reply: already related, exactly one child, several children, or none.
     */
    private class RelationResponseListener extends ApiListener<RelateBabyResponse> {

        @Override
        public void onSuccess(RelateBabyResponse response) {
            submitButton.setClickable(true);
            final List<RelateBabyResponse.RelatedChild> children = response.getData();
            // Children are refreshed only when the form's phone differs from the account's phone.
            if (!phoneInput.getText().toString().equals(UserService.getInstance().getCurrentUser().getPhoneNumber())) {
                UserService.getInstance().refreshChildren();
            }
            // 儿童已经绑定
            if (response.isChildHasRelated()) {
                // Stays -1 when the reply lists no children, and that value is then passed to
                // hasChild.
                long child_exist_id = -1;
                if (children != null && children.size() > 0) {
                    child_exist_id = children.get(0).id;
                }
                // 用户现存孩子列表
                if (UserService.getInstance().getCurrentUser().hasChild(child_exist_id)) {
                    hideProgress();
                    ConfirmDialog.present(getActivity(), "您已同步该宝宝", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            if (children != null && children.size() > 0) {
                                UserService.getInstance().getCurrentUser().switchChild(children.get(0).id);
                                HomeNavigator.openHome(getActivity(), false);
                            }
                        }
                    });
                } else {
                    // Otherwise the already-related child is synced to this user, and progress
                    // hides when syncing completes.
                    syncChild(child_exist_id, false, new SyncCallback() {
                        @Override
                        public void onComplete() {
                            hideProgress();
                        }
                    });
                }

            } else {
                Analytics.onEvent("e004");
                // 儿童可以被用户绑定
                if (children != null && children.size() == 1) {
                    final RelateBabyResponse.RelatedChild child = children.get(0);
                    // A non-zero status shows a warning first, and confirming resets the sync
                    // state and still syncs the child.
                    if (child.status != 0) {
                        hideProgress();
                        ConfirmDialog.present(getActivity(), "当前宝宝被门诊迁出，请与门诊联系处理", new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                resetSyncState();

                                syncChild(child.id, false, new SyncCallback() {
                                    @Override
                                    public void onComplete() {
                                        hideProgress();
                                    }
                                });
                            }
                        });
                    } else {
                        syncChild(child.id, false, new SyncCallback() {
                            @Override
                            public void onComplete() {
                                hideProgress();
                            }
                        });
                    }
                } else if (children != null && children.size() > 1) {
                    hideProgress();
                    RelateChildCompleteActivity.start(AddMatchBabyFragment.this, children, SELECT_CHILD_REQUEST_CODE);
                } else {
                    // An empty or null list only hides the progress.
                    hideProgress();
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            // Progress is hidden before the base class handles the error, and the button is
            // re-enabled afterwards.
            hideProgress();
            super.onError(error);
            submitButton.setClickable(true);
        }
    }
}
