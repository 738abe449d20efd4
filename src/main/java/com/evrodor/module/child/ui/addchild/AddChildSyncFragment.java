/*
 * Builds the sync variant of the add-child form, which sends relation, birthday, phone and,
 * optionally, an SMS verification code to a SyncChildPresenter2 to sync a child record. The base
 * class inflates, reads arguments and validates. This class hides the child code and validation
 * rows and fills the phone from the arguments or the logged-in account. On submit it shows an
 * agreement dialog whose confirm sends the sync request. In switch mode the phone and verification
 * rows give way to the code field and the base's direct-entry submit. The cached verification
 * token is cleared on destroy under the same code type, 5, that getCodeType reports.
 */
package com.evrodor.module.child.ui.addchild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.child.relate.AddChildPresenter;
import com.evrodor.module.child.relate.SyncChildPresenter2;
import com.evrodor.module.child.widget.ConfirmDialog;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.module.hospital.ui.SelectAddChildVaccinationHospitalActivity;
import com.evrodor.yeemiao.R;

/**
 * 儿童信息补充界面
 */
public class AddChildSyncFragment extends BaseAddChildFragment {

    /**
     * The same object the base class keeps as its presenter, held here with its concrete type so
     * syncWithChildNo can call the sync methods; it is assigned during the base's onViewInflated,
     * before loadArguments runs.
     */
    private SyncChildPresenter2 syncPresenter;

    @Override
    protected AddChildPresenter createPresenter() {
        return createSyncPresenter();
    }

    /**
     * Overrides must still assign syncPresenter, because syncWithChildNo reads that field directly
     * rather than the base's presenter.
     */
    protected SyncChildPresenter2 createSyncPresenter() {
        syncPresenter = new SyncChildPresenter2(this);
        return syncPresenter;
    }

    private KeyTextView hospitalView;

    /**
     * Hospital chosen through REQUEST_HOSPITAL, null until a hospital comes back; it is passed to
     * the picker as the current selection and is separate from the base's vaccinationHospitalId.
     */
    private Long hospitalId;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        setTipText("用编码或条码同步");
        setValidationVisible(false);
        // Hidden directly instead of through setCodeVisible, so codeVisible stays false and
        // neither checkChildCode nor updateSubmitState asks for a code in normal mode.
        codeView.setVisibility(View.GONE);

        // This is the same view id the base binds as its vaccination hospital view; with a
        // standard single click listener this one, set later, wins, so picks return under
        // REQUEST_HOSPITAL and land in hospitalId.
        hospitalView = (KeyTextView) view.findViewById(R.id.a4c);
        hospitalView.setOnClickListener(v -> {
            openHospitalPicker(v);
        });

        TextView verifyTipView = (TextView) view.findViewById(R.id.aej);
        verifyTipView.setVisibility(View.VISIBLE);
        HelpLinkUtils.showNoSmsHelp(getActivity(),verifyTipView);
    }

    /**
     * Handled only by this class's onActivityResult, after the base has checked its own request
     * codes.
     */
    public static final int REQUEST_HOSPITAL = 7002;

    private void openHospitalPicker(View v) {
        SelectAddChildVaccinationHospitalActivity.start(this, hospitalId, regionId, REQUEST_HOSPITAL);
    }

    @Override
    protected void loadArguments() {
        // The base reads the shared arguments and sets the mode and birthday first; the phone is
        // applied afterwards, on every run of loadArguments (inflation and attach).
        super.loadArguments();
        Bundle args = getArguments();
        if (args != null) {
            applyPhone(args.getString("phoneNumber"));
        }
    }

    @Override
    protected String getPhone() {
        // Reads the field rather than the account, so the verify code request, checkPhone and
        // token matching all use what is currently typed.
        return phoneView.getText();
    }

    @Override
    protected void showConfirmDialog() {
        // Short-circuit order: the first failing check shows its own toast and stops, and the
        // dialog appears only when all six pass.
        if (checkRelation() && checkBirthday() && checkChildCode() && checkPhone() && checkValidationCode() && checkVerifyCode()) {
            // Built once with the agreement text from AppConfig and reused on later submits.
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(getActivity(), AppConfig.getInstance().getScanCodeAgreement());
                confirmDialog.setConfirmListener(v -> {
                    onConfirmClick(v);
                });
            }
            confirmDialog.show();
        }
    }

    private void onConfirmClick(View v) {
        // A null child number asks for a plain sync; the base passes a real number here after the
        // relate-children screen returns one.
        syncWithChildNo(null);
    }

    @Override
    protected void syncWithChildNo(String childNo) {
        String phone = phoneView.getText();
        // verifyCodeVisible starts true and is set true again by onExitSwitchMode; loginPhone
        // equals phone here because getPhone reads the same field.
        if (verifyCodeVisible) {
            String loginPhone = getPhone();
            String verifyCode = verifyCodeView.getText();
            syncPresenter.syncChildWithPhone(childId, regionId, birthDate, phone, type, childNo, loginPhone, verifyCode, verifyToken);
        } else {
            syncPresenter.syncChild(childId, regionId, birthDate, phone, type, childNo);
        }
    }

    protected void applyPhone(String phoneNumber) {
        phoneView.setVisibility(View.VISIBLE);
        // With no phoneNumber argument, or an empty one, the logged-in account's number is used
        // instead.
        if (StringUtils.isEmpty(phoneNumber)) {
            phoneNumber = AccountManager.getInstance().getUser().getPhoneNumber();
        }
        // Only a number that passes isPhoneLength is filled in, with a 20-character limit;
        // otherwise the field keeps its text and only its text colour changes.
        if (StringUtils.isPhoneLength(phoneNumber)) {
            phoneView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            phoneView.setText(phoneNumber);
        } else {
            phoneView.setTextColor(ContextCompat.getColor(getApp(), R.color.e4));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses code type 5, the value getCodeType gives the verify code button, so a token from
        // this screen is not reused after it closes.
        VerifyCodeManager.getInstance().clearCachedToken(5);
    }

    @Override
    protected void onSwitchClicked() {
        if (listener != null) {
            // Manual entry gets buildNavArguments, which carries the form state but not the phone
            // number.
            listener.onManualInput(buildNavArguments());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the picker's intent is read for a Serializable Hospital under
                // "data"; a null hospital leaves the current choice.
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    hospitalId = hospital.getId();
                    hospitalView.setText(hospital.getName());
                }
            }
        }
    }

    @Override
    protected void onEnterSwitchMode() {
        // Turning verification off lets checkPhone and checkVerifyCode pass; the aei view is the
        // one the base binds as barcodeHintView.
        setVerifyCodeVisible(false);
        setValidationVisible(false);
        phoneView.setVisibility(View.GONE);
        codeView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.e5).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.aei)).setVisibility(View.VISIBLE);
        submitButton.setText(R.string.ax);
        switchView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onExitSwitchMode() {
        // Restores the sync layout: verification on, phone shown, code field and the e5 view
        // hidden; the validation row stays hidden in both modes.
        setVerifyCodeVisible(true);
        setValidationVisible(false);
        phoneView.setVisibility(View.VISIBLE);
        codeView.setVisibility(View.GONE);
        rootView.findViewById(R.id.e5).setVisibility(View.GONE);
        submitButton.setText(R.string.pa);
        switchView.setVisibility(View.VISIBLE);
    }

    @Override
    public Bundle createArguments() {
        // Sent by the base through chooseInoculationPoint when the area row is clicked; it adds
        // the account's phone to the keys loadArguments reads back.
        Bundle args = new Bundle();
        args.putInt("relationId", type);
        args.putString("relationName", relationName);
        args.putString("childBirth", birthDate);
        args.putLong("regionId", regionId);
        args.putInt("regionType", regionType);
        args.putString("phoneNumber", AccountManager.getInstance().getUser().getPhoneNumber());
        return args;
    }

    @Override
    protected int getCodeType() {
        // Read once by the base in loadArguments and passed to the verify code button.
        return 5;
    }

    @Override
    Bundle buildNavArguments() {
        // Uses the same keys as createArguments minus the phone, so the receiving screen's
        // loadArguments restores relation, birthday and region.
        Bundle args = new Bundle();
        args.putInt("relationId", type);
        args.putString("relationName", relationName);
        args.putString("childBirth", birthDate);
        args.putLong("regionId", regionId);
        args.putInt("regionType", regionType);
        return args;
    }
}
