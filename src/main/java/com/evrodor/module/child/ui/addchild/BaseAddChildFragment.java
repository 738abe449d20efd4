/*
 * Drives a shared add-child form: it binds region, relation, birthday, gender, name, phone, code,
 * verification and hospital fields, keeps their values in fields, and recolours the submit button
 * after every change. It has two modes. In normal mode submit goes to the subclass's
 * showConfirmDialog and syncWithChildNo. In switch mode the entered child details go to
 * presenter.submitAddChild. Picking a birthday 18 or more years back for a new child enters switch
 * mode, and a later birthday leaves it. Subclasses supply the presenter, phone source, code type,
 * argument bundles and mode-specific view changes. Results from the hospital pickers and the
 * relate-children screen come back through onActivityResult.
 */
package com.evrodor.module.child.ui.addchild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.ValidationCode;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.child.relate.AddChildPresenter;
import com.evrodor.module.child.ui.RelateChildCompleteActivity;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.widget.BirthdayPicker;
import com.evrodor.module.child.widget.ConfirmDialog;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.hospital.ui.SelectAddChildCareHospitalActivity;
import com.evrodor.module.hospital.ui.SelectAddChildVaccinationHospitalActivity;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.module.child.ui.BaseChildFragment;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 辅助填写儿童信息
 *
 */
public abstract class BaseAddChildFragment extends BaseChildFragment implements TextWatcher, View.OnClickListener, VCodeButton.VCodeTokenListener {
    /**
     * Used when opening the relate-children screen; its result carries the chosen child number to
     * syncWithChildNo.
     */
    private static final int REQUEST_RELATE_CHILD = 0x2BE0;
    public static final int REQUEST_VACCINATION_HOSPITAL = 0x1F42;
    public static final int REQUEST_CARE_HOSPITAL = 0x1F43;
    protected KeyTextView areaView;
    protected SelectRelationView relationView;
    protected KeyTextView birthdayView;
    protected KeyTextView phoneView;
    protected KeyTextView codeView;
    protected KeyTextView verifyCodeView;
    protected KeyTextView nameView;
    protected ValidationCode validationCode;
    protected KeyTextView validationInputView;
    protected TextView barcodeHintView;
    private TextView tipView;
    private RoundRectTextView maleButton;
    private RoundRectTextView femaleButton;
    private KeyTextView vaccinationHospitalView;
    private KeyTextView careHospitalView;

    protected RoundRectTextView submitButton;
    /***
     * 儿童所在地区
     */
    protected long regionId = -1;
    /**
     * 省市区级别
     */
    protected int regionType = -1;
    /**
     * 儿童出生日期
     */
    protected String birthDate;
    /**
     * 儿童id，为-1时表示新建儿童
     */
    protected long childId = -1;
    /**
     * 儿童接种点id
     */
    private Long vaccinationHospitalId;

    /**
     * Null until picked; the first vaccination hospital pick also fills it while it is still null.
     */
    private Long careHospitalId;
    /**
     * 儿童性别, -1表示未选择
     */
    protected int gender = -1;
    /***
     * 是否显示验证码输入框
     */
    protected boolean verifyCodeVisible = true;
    /***
     * 是否显示验证口令输入框
     */
    protected boolean validationVisible = false;
    /**
     * 是否显示条形码输入框
     */
    protected boolean codeVisible = false;


    /**
     * Copied from getCodeType in loadArguments and used to clear the cached token when the phone
     * no longer matches.
     */
    private int codeType;

    /**
     * Set through the VCodeButton token callbacks; while verification is shown, an empty token
     * makes checkVerifyCode fail.
     */
    protected String verifyToken;

    private VCodeButton vCodeButton;
    /***
     * 儿童模式
     */
    protected int childMode = 0;
    /***
     * 是否切换为直接填写儿童信息
     */
    protected boolean isSwitchMode = false;

    protected int isOpen;

    protected String code;

    protected View switchView;

    protected ConfirmDialog confirmDialog;

    /**
     * Set only by applyBirthday, and only when the form is not for an existing child.
     */
    protected boolean isOver18;

    protected View extraContainer;

    /**
     * 代扫接口
     */
    private AddChildPresenter<?> presenter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        AnalyticsTracker.onEvent("e003");
        // Created before loadArguments so subclasses holding their own presenter reference have it
        // before any submit.
        presenter = createPresenter();
        areaView = (KeyTextView) view.findViewById(R.id.ig);
        areaView.setOnClickListener(this);
        // Keeps a long area path on one line, capped at the ks dimension and ellipsized at the
        // end.
        TextView areaValue = areaView.getValueView();
        if (areaValue != null) {
            areaValue.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.ks));
            areaValue.setMaxLines(1);
            areaValue.setEllipsize(TextUtils.TruncateAt.END);
        }

        relationView = (SelectRelationView) view.findViewById(R.id.a93);
        birthdayView = (KeyTextView) view.findViewById(R.id.fh);
        phoneView = (KeyTextView) view.findViewById(R.id.a4b);
        codeView = (KeyTextView) view.findViewById(R.id.a73);
        verifyCodeView = (KeyTextView) view.findViewById(R.id.aoh);
        vCodeButton = (VCodeButton) view.findViewById(R.id.aoi);
        vaccinationHospitalView = (KeyTextView) view.findViewById(R.id.a4c);
        vaccinationHospitalView.setOnClickListener(v -> {
            openVaccinationHospitalPicker(v);
        });
        careHospitalView = (KeyTextView) view.findViewById(R.id.gy);
        careHospitalView.setOnClickListener(v -> {
            openCareHospitalPicker(v);
        });

        validationCode = (ValidationCode) view.findViewById(R.id.ya);
        validationInputView = (KeyTextView) view.findViewById(R.id.y_);
        nameView = (KeyTextView) view.findViewById(R.id.a95);

        maleButton = (RoundRectTextView) view.findViewById(R.id.ii);
        femaleButton = (RoundRectTextView) view.findViewById(R.id.ij);
        submitButton = (RoundRectTextView) view.findViewById(R.id.aec);
        tipView = (TextView) view.findViewById(R.id.aer);
        switchView = view.findViewById(R.id.aes);


        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        codeView.setOnClickListener(this);
        // Every text field shares this watcher, so each edit reaches afterTextChanged and
        // recolours the submit button.
        phoneView.addTextWatcher(this);
        birthdayView.addTextWatcher(this);
        codeView.addTextWatcher(this);
        verifyCodeView.addTextWatcher(this);
        validationInputView.addTextWatcher(this);
        nameView.addTextWatcher(this);

        relationView.setOnClickListener(this);
        relationView.setOnRelationListener((type, relationName) -> {
            onRelationPicked(type, relationName);
        });
        birthdayView.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        vCodeButton.setOnClickListener(this);

        switchView.setOnClickListener(this);
        // Also called from onAttachedHook, so it re-reads all arguments each time rather than
        // assuming a first run.
        loadArguments();
    }

    private void openVaccinationHospitalPicker(View v) {
        SelectAddChildVaccinationHospitalActivity.start(this, vaccinationHospitalId, regionId, REQUEST_VACCINATION_HOSPITAL);
    }

    private void openCareHospitalPicker(View v) {
        SelectAddChildCareHospitalActivity.start(this, careHospitalId, regionId, REQUEST_CARE_HOSPITAL);
    }

    private void onRelationPicked(int type, String relationName) {
        // Stores the picked relation, then recolours the submit button, since the relation is
        // required in both modes.
        this.type = type;
        this.relationName = relationName;
        updateSubmitState();
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        loadArguments();
    }


    protected void loadArguments() {
        setTitleRes(R.string.s5);
        Bundle args = getArguments();
        String birth = null;
        String name = null;
        int sex = -1;
        if (args != null) {
            // Missing keys fall back to -1; a childId of -1 marks a new child.
            childId = args.getLong("childId", -1);
            birth = args.getString("childBirth");
            regionId = args.getLong("regionId", -1);
            regionType = args.getInt("regionType", -1);
            sex = args.getInt("gender", -1);
            name = args.getString("childName");
            type = args.getInt("relationId", -1);
            relationName = args.getString("relationName");

            code = args.getString("code");

            // child_mode defaults to 0 when absent; is_open defaults to -1.
            childMode = args.getInt("child_mode");

            isOpen = args.getInt("is_open", -1);
        }
        // The area path is built from regionId even when none was passed and it is -1.
        areaView.setText(ChildInfoFormatter.areaPath(regionId));

        // Fixed before configuring the button so verify requests and token clearing use the
        // subclass's code type.
        codeType = getCodeType();

        vCodeButton.setOnVcodeTokenListener(this);
        vCodeButton.setCodeType(codeType);

        // A sex of 1 selects male; any other value except -1 selects female.
        if (sex != -1) {
            selectGender(sex == 1);
        }

        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }

        // Every load starts in the normal mode. A birthday 18 or more years back can switch it on
        // again through applyBirthday, because that call runs after this one.
        exitSwitchMode();
        if (birth != null) {
            applyBirthday(birth);
        }

        // The relation is preselected only when both its id and its name arrived.
        if (type >= 0 && relationName != null) {
            relationView.setCurrentRelation(type);
        }

        extraContainer = rootView.findViewById(R.id.agh);

        codeView.setKey(getResources().getString(R.string.dx));

        barcodeHintView = (TextView) rootView.findViewById(R.id.aei);
        HelpLinkUtils.showBarcodeHelp(getActivity(), barcodeHintView, false);
    }

    protected void setValidationVisible(boolean visible) {
        validationVisible = visible;
        // The validation row's visibility and the flag stay in step; checkValidationCode and
        // updateSubmitState read the flag.
        rootView.findViewById(R.id.yb).setVisibility(validationVisible ? View.VISIBLE : View.GONE);
    }

    protected void setVerifyCodeVisible(boolean visible) {
        verifyCodeVisible = visible;
        // The hint gets the no-SMS help link only when shown; the aoj row is toggled with it.
        TextView hintView = (TextView) rootView.findViewById(R.id.aej);
        hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            HelpLinkUtils.showNoSmsHelp(getActivity(), hintView);
        }
        rootView.findViewById(R.id.aoj).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setCodeVisible(boolean visible) {
        // Skips unchanged states; codeVisible starts false, so a first setCodeVisible(false)
        // changes nothing on screen.
        if (codeVisible != visible) {
            codeVisible = visible;
            codeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected BirthdayPicker birthdayPicker;

    private void showBirthdayPicker() {
        // Created once and reused; its choose callback funnels into applyBirthday.
        if (birthdayPicker == null) {
            birthdayPicker = new BirthdayPicker(getActivity());
            birthdayPicker.setOnBirthdayChooseListener((birthday, lunar) -> {
                onBirthdayPicked(birthday, lunar);
            });
        }
        // Preloads the current birthday text and does nothing if the picker is already open.
        if (!birthdayPicker.isShowing()) {
            birthdayPicker.setBirthday(birthdayView.getText());
            birthdayPicker.show();
        }
    }

    private void onBirthdayPicked(String birthday, String lunar) {
        applyBirthday(birthday);
    }

    protected void setTipText(String text) {
        tipView.setText(text);
    }

    private void applyBirthday(String birthday) {
        Date birthDay = DateUtils2.parseDate(birthday, "yyyy-MM-dd");
        // Parsing and reformatting normalizes the input to yyyy-MM-dd, which is what checkBirthday
        // and the presenters receive.
        birthDate = DateUtils2.formatDate(birthDay, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Cutoff is now minus 18 years: a birthday 20 years back is earlier and enters switch
        // mode, while one 5 years back is later and leaves it.
        calendar.add(Calendar.YEAR, -18);
        // For an existing child in normal mode, the mode and isOver18 are left unchanged.
        if (!isExistingChild()) {
            if (birthDay.getTime() < calendar.getTimeInMillis()) {
                isOver18 = true;
                enterSwitchMode();
            } else {
                isOver18 = false;
                exitSwitchMode();
            }
        }

        Calendar instance = Calendar.getInstance();
        instance.setTime(birthDay);
        // The view shows the formatted lunar text while birthDate keeps the yyyy-MM-dd form.
        birthdayView.setText(ChildInfoFormatter.formatLunarBirthday(instance));
    }

    @Override
    public void onTokenCached(String phone, String token) {
        // A token cached for a different number than the field holds is dropped and the button
        // reset, so a new code must be requested.
        if (getPhone().equals(phone)) {
            verifyToken = token;
        } else {
            VerifyCodeManager.getInstance().clearCachedToken(codeType);
            vCodeButton.resetButton();
            verifyToken = null;
        }
    }

    @Override
    public void onTokenUpdated(String token) {
        verifyToken = token;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    /**
     * Not an override of this class's interfaces; it only recolours the submit button like a text
     * change.
     */
    public void onCheckedChanged(com.rey.material.widget.Switch checkBox, boolean flag) {
        updateSubmitState();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ii) {
            selectGender(true);
        } else if (id == R.id.ij) {
            selectGender(false);
        } else if (id == R.id.aoi) {
            // The current phone text is handed to the button as is; its length is not checked at
            // this point.
            String phone = getPhone();
            vCodeButton.requestVCode(phone);
        } else if (id == R.id.fh) {
            showBirthdayPicker();
        } else if (id == R.id.aec) {
            // Switch mode validates the direct-entry fields and submits here; normal mode leaves
            // validation and submit to the subclass.
            if (isSwitchMode) {
                if (checkRelation() && checkBirthday() && checkRelation() && checkChildName() && checkGender()) {
                    submit();
                }
            } else {
                showConfirmDialog();
            }
        } else if (id == R.id.aes) {
            onSwitchClicked();
        } else if (id == R.id.ig) {
            if (listener != null) {
                // The subclass's createArguments supplies the form state for the region chooser.
                listener.chooseInoculationPoint(createArguments());
            }
        }
    }

    private void selectGender(boolean male) {
        // Highlights the chosen button and greys the other, then recolours submit because gender
        // is required in switch mode.
        gender = male ? 1 : 0;
        if (male) {
            maleButton.setRectColor(0xff46bb81);
            femaleButton.setRectColor(ContextCompat.getColor(YeemiaoApp.getInstance(), R.color.c2));
        } else {
            femaleButton.setRectColor(0xffff6666);
            maleButton.setRectColor(ContextCompat.getColor(YeemiaoApp.getInstance(), R.color.c2));
        }
        updateSubmitState();
    }


    protected boolean checkValidationCode() {
        // Only checked while the row is shown; the input must equal the generated code string
        // exactly.
        if (validationVisible && !validationInputView.getText().equals(validationCode.getCodeString())) {
            ToastUtils.showToast(R.string.g0);
            return false;
        }
        return true;
    }

    protected boolean checkVerifyCode() {
        if (verifyCodeVisible) {
            // The token is checked before the code length, so a code typed before any request
            // still fails.
            if (TextUtils.isEmpty(verifyToken)) {
                ToastUtils.showToast("请先获取验证码");
                return false;
            }
            if (!StringUtils.isMinLength4(verifyCodeView.getText())) {
                ToastUtils.showToast(R.string.g0);
                return false;
            }
        }
        return true;
    }

    protected boolean checkBirthday() {
        if (TextUtils.isEmpty(birthDate)) {
            ToastUtils.showToast(R.string.g2);
            return false;
        }
        return true;
    }

    protected boolean checkRelation() {
        if (type < 0) {
            ToastUtils.showToast(R.string.g2);
            return false;
        }
        return true;
    }

    protected boolean checkChildName() {
        if (TextUtils.isEmpty(nameView.getText())) {
            ToastUtils.showToast(R.string.g4);
            return false;
        }
        return true;
    }

    protected boolean checkGender() {
        if (gender == -1) {
            ToastUtils.showToast(R.string.oh);
            return false;
        }
        return true;
    }

    protected boolean checkChildCode() {
        // Required only while the code field is marked visible through setCodeVisible.
        if (codeVisible && StringUtils.isEmpty(codeView.getText())) {
            ToastUtils.showToast("请输入儿童编码或者条形码");
            return false;
        }
        return true;
    }

    protected boolean checkPhone() {
        // Skipped when verification is hidden, as in switch mode.
        if (verifyCodeVisible && !StringUtils.isPhoneLength(getPhone())) {
            ToastUtils.showToast(R.string.fy);
            return false;
        }
        return true;
    }

    protected boolean isExistingChild() {
        // Switch mode counts as a new child whatever childId holds, so applyBirthday keeps
        // re-evaluating age there.
        if (isSwitchMode) {
            return false;
        }
        return childId != -1;
    }

    protected final void exitSwitchMode() {
        // The guard makes the hook and the recolour run only on a real change of mode.
        if (isSwitchMode) {
            isSwitchMode = false;
            onExitSwitchMode();
            updateSubmitState();
        }
    }

    protected final void enterSwitchMode() {
        if (!isSwitchMode) {
            isSwitchMode = true;
            onEnterSwitchMode();
            updateSubmitState();
        }
    }

    /**
     * Hook for subclasses to change views when switch mode starts; empty by default.
     */
    protected void onEnterSwitchMode() {
    }

    /**
     * Hook for subclasses to restore their normal layout; empty by default.
     */
    protected void onExitSwitchMode() {
    }


    /**
     * 更新提交按钮状态
     */
    protected void updateSubmitState() {
        boolean enable = false;
        // Switch mode needs relation, birthday, name and gender.
        if (isSwitchMode) {
            String name = nameView.getText();
            enable = type >= 0 && !TextUtils.isEmpty(birthDate) && !TextUtils.isEmpty(name) && gender >= 0;
        } else {
            String phone = getPhone();
            String code = codeView.getText();
            String verifyCode = verifyCodeView.getText();
            // In normal mode the code, phone, verify code and validation terms count only while
            // their rows are visible.
            enable = type >= 0 && !TextUtils.isEmpty(birthDate) &&
                    (!codeVisible || !TextUtils.isEmpty(code)) &&
                    (!verifyCodeVisible || StringUtils.isPhoneLength(phone)) &&
                    (!verifyCodeVisible || StringUtils.isMinLength4(verifyCode)) &&
                    (!validationVisible || validationInputView.getText().equals(validationCode.getCodeString()));
        }

        int color = 0;
        if (enable) {
            color = ContextCompat.getColor(YeemiaoApp.getInstance(), R.color.e0);
        } else {
            color = ContextCompat.getColor(YeemiaoApp.getInstance(), R.color.c7);
        }
        // Only the colour changes; clicks still reach onClick, where the check methods
        // re-validate.
        submitButton.setRectColor(color);
    }

    protected abstract String getPhone();


    protected abstract void showConfirmDialog();


    private void submit() {

        Analytics.trackEventWithValue("tianjiabaobao_tongbu_c", "完成添加");

        String name = nameView.getText();
        // Name must be present and pass isChineseOrLetter; either failure toasts and aborts before
        // loading starts.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.g3);
            return;
        } else if (!StringUtils.isChineseOrLetter(name)) {
            ToastUtils.showToast(R.string.iy);
            return;
        }

        String code = codeView.getText();
        // A non-empty code failing isAlphanumeric is sent as null instead of blocking submission.
        if (!TextUtils.isEmpty(code)) {
            if (!StringUtils.isAlphanumeric(code)) {
                code = null;
            }
        } else {
            code = null;
        }

        showLoading();
        // Hospital ids may still be null when nothing was picked.
        presenter.submitAddChild(birthDate, name, gender, regionId, vaccinationHospitalId, type, code, careHospitalId);
    }

    public void showRelateChildren(List<RelateBabyResponse.RelatedChild> children) {
        // Its result is read in onActivityResult under REQUEST_RELATE_CHILD.
        RelateChildCompleteActivity.start(this, children, REQUEST_RELATE_CHILD);
    }



    /**
     * Called with null from a normal confirm and with a chosen child number after the
     * relate-children screen.
     */
    protected abstract void syncWithChildNo(String childNo);


    /**
     * Called once in onViewInflated, before arguments are loaded.
     */
    protected abstract AddChildPresenter<?> createPresenter();

    /**
     * Code type for the verify code button and for clearing its cached token.
     */
    protected abstract int getCodeType();

    /**
     * Bundle the subclass hands on when the user switches to manual entry.
     */
    abstract Bundle buildNavArguments();

    /**
     * Called when the switch view is clicked.
     */
    protected abstract void onSwitchClicked();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RELATE_CHILD) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty or missing child number shows a failure dialog instead of syncing.
                String childNo = data.getStringExtra("SelectedChildNo");
                if (childNo != null && childNo.length() > 0) {
                    syncWithChildNo(childNo);
                } else {
                    IconTextDialog.present(getActivity(), "同步失败,无法获取儿童编码", null);
                }


            }
        } else if (requestCode == REQUEST_VACCINATION_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    vaccinationHospitalId = hospital.getId();
                    vaccinationHospitalView.setText(hospital.getName());
                    // The first vaccination pick also sets the care hospital; later vaccination
                    // picks leave an existing care choice alone.
                    if (careHospitalId == null) {
                        careHospitalId = hospital.getId();
                        careHospitalView.setText(hospital.getName());
                    }

                }
            }
        } else if (requestCode == REQUEST_CARE_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    // A care pick changes only the care hospital.
                    careHospitalId = hospital.getId();
                    careHospitalView.setText(hospital.getName());
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gj;
    }
}
