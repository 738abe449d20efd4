/*
 * Drives an add-child screen that links a child by a scanned code plus an on-screen validation
 * code. It also has a fallback "no entry" mode, in which the user picks a type and hospitals and
 * the child is created directly. Arguments are read by onSupplement, scan and hospital-picker
 * results arrive in onActivityResult, and each input change funnels into updateDoneButtonColor.
 * The done button checks relationId, then either calls presenter.addBaby in no-entry mode or shows
 * a confirm dialog whose confirm calls presenter.syncBaby. Sync failures come back through
 * showSyncFailDialog, and a second failure offers a switch into no-entry mode.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.ValidationCode;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.child.relate.AddBabyPresenter;
import com.evrodor.module.child.ui.ScanQRActivity;
import com.evrodor.module.child.widget.ConfirmDialog;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.child.widget.TipDialog;
import com.evrodor.module.hospital.ui.SelectAddChildVaccinationHospitalActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class AddBabyAdviseBarcodeActivity extends AddBabyAdviseBaseActivity {

    /**
     * These request codes are checked in onActivityResult after the base class handles its own
     * code, so they must stay distinct from the base's child-selection code.
     */
    public static final int REQUEST_SELECT_HOSPITAL = 0x1772;
    public static final int REQUEST_SELECT_VACCINATION_HOSPITAL = 0x1773;
    static final int REQUEST_SCAN_BARCODE = 0x1771;
    protected ValidationCode validationCode;
    protected EditText codeInput;
    private long regionId;
    private String childName;
    private String childBirth;
    private ConfirmDialog validationDialog;
    /**
     * True only when the last scan returned type 1; together with a non-empty qrCode it makes
     * syncBaby send relate type 2 instead of 1.
     */
    private boolean isBarcodeType;
    /**
     * The code that will be synced; it is null after a type 3 scan, and both the done button and
     * the button-color check test it.
     */
    private String qrCode;
    /**
     * Read from the arguments; the value 1 shows the switch-to-phone link and sends type 1 scans
     * through ChildApi.decodeChildCode.
     */
    private int regionType;
    private AddBabyPresenter presenter;

    private SelectRelationView relationView;
    /**
     * -1 means no relation is chosen; the done button refuses to proceed while it stays -1.
     */
    private int relationId = -1;
    private TextView qrCodeText;

    private View normalGroupA;
    private View normalGroupB;
    private View syncFailView;
    private View noEntryGroupA;
    private View noEntryGroupB;
    /**
     * Counts failures reported to showSyncFailDialog since the last exit from no-entry mode; the
     * dialog appears from the second failure on.
     */
    private int syncFailCount;
    private RoundRectTextView typeOneButton;
    private RoundRectTextView typeZeroButton;
    private View hospitalLayout;
    private TextView hospitalNameView;
    private View vaccinationLayout;
    private TextView vaccinationHospitalView;
    private RoundRectTextView doneButton;
    private View switchPhoneView;
    private OnSwitchPhoneMatchListener switchPhoneMatchListener;

    private boolean noEntryMode;
    /**
     * -1 until a type button is tapped, then 1 or 0; addBaby receives it as the type in no-entry
     * mode.
     */
    private int selectedType = -1;
    /**
     * Both ids stay null until a hospital is picked; the first pick of hospitalId also fills
     * vaccinationHospitalId if that is still null.
     */
    private Long hospitalId = null;
    private Long vaccinationHospitalId = null;

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        onSupplement();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        trackEvent("qianzhiguanlian2_v", null, null);

        presenter = new AddBabyPresenter(this);

        relationView = view.findViewById(R.id.a93);
        relationView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.jc));
        // Each relation pick re-evaluates the done button, so its color tracks whether the form is
        // ready.
        relationView.setOnRelationListener((relation, relationName) -> {
            relationId = relation;
            updateDoneButtonColor();
        });
        syncFailView = view.findViewById(R.id.agh);

        normalGroupA = view.findViewById(R.id.yc);
        normalGroupB = view.findViewById(R.id.yb);
        validationCode = view.findViewById(R.id.ya);
        codeInput = view.findViewById(R.id.y_);
        // The same watcher is attached to qrCodeText below, so both the typed validation code and
        // a newly scanned code refresh the button color.
        codeInput.addTextChangedListener(textWatcher);

        noEntryGroupA = view.findViewById(R.id.acg);
        noEntryGroupB = view.findViewById(R.id.ace);
        typeOneButton = view.findViewById(R.id.ii);
        typeZeroButton = view.findViewById(R.id.ij);
        typeOneButton.setOnClickListener(view1 -> {
            selectedType = 1;
            applyTypeOneStyle();
            updateDoneButtonColor();
        });
        typeZeroButton.setOnClickListener(view12 -> {
            selectedType = 0;
            applyTypeZeroStyle();
            updateDoneButtonColor();
        });

        hospitalLayout = view.findViewById(R.id.e4);
        hospitalNameView = view.findViewById(R.id.e3);
        // Passes the current selection and regionId to the picker; the result comes back under
        // REQUEST_SELECT_HOSPITAL.
        hospitalNameView.setOnClickListener(view13 -> SelectAddChildVaccinationHospitalActivity.start(AddBabyAdviseBarcodeActivity.this, hospitalId, regionId, REQUEST_SELECT_HOSPITAL));

        vaccinationLayout = view.findViewById(R.id.dy);
        vaccinationHospitalView = view.findViewById(R.id.dx);
        vaccinationHospitalView.setOnClickListener(view14 -> SelectAddChildVaccinationHospitalActivity.start(AddBabyAdviseBarcodeActivity.this, vaccinationHospitalId, regionId, REQUEST_SELECT_VACCINATION_HOSPITAL));

        qrCodeText = view.findViewById(R.id.dz);
        qrCodeText.setOnClickListener(view15 -> openBarcodeScanner());

        qrCodeText.addTextChangedListener(textWatcher);

        doneButton = view.findViewById(R.id.a11);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("qianzhiguanlian_done_c");
                // This check comes before the mode branch, so both modes require a relation.
                if (relationId == -1) {
                    ToastUtils.showToast(R.string.fn);
                    return;
                }
                if (noEntryMode) {

                    if (selectedType == -1) {
                        ToastUtils.showToast(R.string.og);
                        return;
                    }

                    // No validation code is needed in this mode; qrCode is null when the mode was
                    // entered by a type 3 scan, but keeps its value when the mode was entered from
                    // the sync-failure dialog.
                    presenter.addBaby(childBirth, childName, selectedType, regionId, hospitalId, relationId, qrCode, vaccinationHospitalId);
                } else {

                    String validationString = codeInput.getText().toString();
                    if (StringUtils.isEmpty(qrCode)) {
                        ToastUtils.showToast("请输入儿童编码或者条形码");
                    } else if (!validationString.equals(validationCode.getCodeString())) {
                        ToastUtils.showToast(R.string.g0);
                    } else {
                        // The dialog is created once and reused; its confirm listener calls
                        // syncBabyByCode, which reads the fields as they are at confirm time.
                        if (validationDialog == null) {
                            validationDialog = new ConfirmDialog(getActivity(), AppConfig.getInstance().getScanCodeAgreement());
                            validationDialog.setConfirmListener(v1 -> syncBabyByCode());
                        }
                        validationDialog.show();
                    }
                }
            }
        });

        switchPhoneView = view.findViewById(R.id.aes);
        view.findViewById(R.id.iy)
                .setOnClickListener(view16 -> new TipDialog(view16.getContext(), "找到您的宝宝接种证上面的条形码,然后点击扫码图标对其进行扫描。").show());

        // Loading the arguments here, after all views are bound, ensures relationView and
        // switchPhoneView exist when onSupplement touches them.
        onSupplement();
    }


    @Override
    public void reset() {
        // reset comes from the Resettable interface; it creates a child from the stored name,
        // birth date and region without any code.
        presenter.createChild(childBirth, childName, regionId);
    }

    /**
     * Depends on views bound in onViewInflated, since it always touches switchPhoneView. A missing
     * relationId argument keeps the current selection. Because noEntryMode starts false,
     * exitNoEntryMode does nothing on the first call and only restores the normal layout when
     * coming back from no-entry mode.
     */
    private void onSupplement() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            childName = bundle.getString("childName");
            regionId = bundle.getLong("regionId");
            childBirth = bundle.getString("childBirth");
            regionType = bundle.getInt("regionType");
            relationId = bundle.getInt("relationId", relationId);
            relationView.setCurrentRelation(relationId);
        }
        exitNoEntryMode();
        updateSwitchPhoneVisibility();
    }

    /**
     * Only region type 1 shows the link; any other value hides it, including 0 when the argument
     * is absent.
     */
    private void updateSwitchPhoneVisibility() {
        if (regionType == 1) {
            switchPhoneView.setVisibility(View.VISIBLE);
            switchPhoneView.setOnClickListener(view -> submitPhoneMatch());
        } else {
            switchPhoneView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the current name, birth date, region and relation to the host through the listener;
     * nothing happens if no listener is set.
     */
    private void submitPhoneMatch() {
        if (switchPhoneMatchListener != null) {
            switchPhoneMatchListener.onSwitchPhoneMatch(childName, childBirth, regionId, relationId);
        }
    }

    private void syncBabyByCode() {
        // For example, a type 1 scan with qrCode "123" gives 2, while a type 2 scan or an empty
        // qrCode gives 1.
        int relateType = isBarcodeType && !TextUtils.isEmpty(qrCode) ? 2 : 1;
        presenter.syncBaby(regionId, childBirth, relationId, qrCode, relateType);
    }

    /**
     * Gives the button the ready color only when every input its mode needs is present. No-entry
     * mode needs a type and a relation; normal mode needs a relation, a non-empty qrCode and a
     * matching validation code.
     */
    private void updateDoneButtonColor() {
        if (noEntryMode) {
            if (selectedType != -1 && relationId != -1) {
                doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
            } else {
                doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
            }
        } else {
            if (relationId != -1 && !StringUtils.isEmpty(qrCode) && codeInput.getText().toString().equals(validationCode.getCodeString())) {
                doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
            } else {
                doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ge;
    }

    /**
     * Shared by codeInput and qrCodeText; it only refreshes the done button and does not store the
     * text.
     */
    private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateDoneButtonColor();
        }
    };

    /**
     * Offers scan result types 1, 2 and 3 and prefills the scanner with the label's current text;
     * the result returns to onActivityResult under REQUEST_SCAN_BARCODE.
     */
    public void openBarcodeScanner() {
        Bundle extras = new Bundle();
        extras.putString("title", "输入接种证条码");
        extras.putString("tips", "将纸质接种本上的条码对准框内");
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        ScanQRActivity.start(AddBabyAdviseBarcodeActivity.this, types, qrCodeText.getText().toString(), REQUEST_SCAN_BARCODE, extras);

    }

    /**
     * The guard makes repeated calls harmless, for example from both a type 3 scan and the failure
     * dialog. It swaps the code-entry groups for the type and hospital fields, hides the failure
     * hint and the switch-to-phone link, and relabels the done button.
     */
    private void enterNoEntryMode() {
        if (!noEntryMode) {
            noEntryMode = true;
            syncFailView.setVisibility(View.GONE);
            noEntryGroupA.setVisibility(View.VISIBLE);
            noEntryGroupB.setVisibility(View.VISIBLE);
            hospitalLayout.setVisibility(View.VISIBLE);
            hospitalNameView.setVisibility(View.VISIBLE);
            vaccinationLayout.setVisibility(View.VISIBLE);
            vaccinationHospitalView.setVisibility(View.VISIBLE);
            normalGroupA.setVisibility(View.GONE);
            normalGroupB.setVisibility(View.GONE);
            switchPhoneView.setVisibility(View.GONE);
            doneButton.setText(R.string.ax);
            updateDoneButtonColor();
        }
    }

    /**
     * Also resets syncFailCount, so the failure dialog again waits for a second failure. The
     * switch-to-phone link is restored through updateSwitchPhoneVisibility, so the region type
     * still decides whether it shows.
     */
    private void exitNoEntryMode() {
        if (noEntryMode) {
            noEntryMode = false;
            syncFailCount = 0;
            syncFailView.setVisibility(View.GONE);
            noEntryGroupA.setVisibility(View.GONE);
            noEntryGroupB.setVisibility(View.GONE);
            hospitalLayout.setVisibility(View.GONE);
            hospitalNameView.setVisibility(View.GONE);
            vaccinationLayout.setVisibility(View.GONE);
            vaccinationHospitalView.setVisibility(View.GONE);
            normalGroupA.setVisibility(View.VISIBLE);
            normalGroupB.setVisibility(View.VISIBLE);
            doneButton.setText(R.string.pf);
            updateSwitchPhoneVisibility();
            updateDoneButtonColor();
        }
    }

    @Override
    protected void onChildNoSelected(String childNo) {
        int relateType = isBarcodeType && !TextUtils.isEmpty(qrCode) ? 2 : 1;
        presenter.syncBaby(regionId, childBirth, relationId, childNo, relateType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles its own request code first; the branches below handle only this
        // class's codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                int type = data.getIntExtra("type", 0);
                // Type 3 means the user chose not to enter a code; the code is cleared before the
                // label is set, so the text watcher sees the cleared value.
                if (type == 3) {
                    qrCode = null;
                    isBarcodeType = false;
                    qrCodeText.setText("暂不录入");
                    enterNoEntryMode();
                } else {
                    isBarcodeType = type == 1;
                    String code = data.getStringExtra("QRCode");
                    // Any scan other than type 3 leaves no-entry mode, so a later scan undoes a
                    // type 3 choice.
                    exitNoEntryMode();
                    Analytics.trackEventWithValue("tianjiabaobao_tianjiatiaoma_c", 1);
                    // In region type 1, barcodes are sent to ChildApi.decodeChildCode and only the
                    // decoded value is stored; on a null or empty response, qrCode keeps its
                    // previous value.
                    if (isBarcodeType && regionType == 1) {
                        ChildApi.decodeChildCode(getActivity(), regionId, code, new TypedApiCallback<String>() {

                            @Override
                            public void onSuccess(ApiResponse<String> response) {
                                if (response != null && !StringUtils.isEmpty(response.getData())) {
                                    qrCode = response.getData();
                                    qrCodeText.setText(qrCode);
                                } else {
                                    ToastUtils.showToast("扫码失败，没找对应的码");
                                }
                            }
                        });
                    } else {
                        // qrCode is set before the label, so the watcher's button check sees the
                        // new code.
                        qrCode = code;
                        qrCodeText.setText(code);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    hospitalId = hospital.getId();
                    hospitalNameView.setText(hospital.getName());
                    // Picking a hospital first also fills the vaccination hospital; once that is
                    // set, later hospital picks leave it unchanged.
                    if (vaccinationHospitalId == null) {
                        vaccinationHospitalId = hospital.getId();
                        vaccinationHospitalView.setText(hospital.getName());
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_VACCINATION_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    vaccinationHospitalId = hospital.getId();
                    vaccinationHospitalView.setText(hospital.getName());
                }
            }
        }
    }

    /**
     * Does nothing when detached or when the activity is finishing. The first failure only shows
     * the hint view; from the second on, a non-cancelable dialog is also shown, and its confirm
     * switches to no-entry mode. For example, a count of 1 gives only the hint, while counts of 2
     * and 3 also show the dialog.
     */
    public void showSyncFailDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        syncFailView.setVisibility(View.VISIBLE);
        syncFailCount++;
        if (syncFailCount > 1) {
            Analytics.onEvent("tianjiabaobao_failtanchuang_s");
            IconTextDialog failDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                    .setText("请先手动输入宝宝姓名并保存，稍后进入宝宝详情页重新点击同步")
                    .setTitle("同步失败了")
                    .setConfirmText("先保存信息")
                    .setCancelText("取消")
                    .setCancelable(false)
                    .setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            Analytics.onEvent("tianjiabaobao_failtanchuang_xianbaocun_c");
                            enterNoEntryMode();
                            return super.onConfirm();
                        }

                        @Override
                        public boolean onCancel() {
                            Analytics.onEvent("tianjiabaobao_failtanchuang_quxiao_c");
                            return super.onCancel();
                        }
                    })
                    .build();

            failDialog.show();
        }
    }

    public void setSwitchPhoneMatchListener(OnSwitchPhoneMatchListener switchPhoneMatchListener) {
        this.switchPhoneMatchListener = switchPhoneMatchListener;
    }

    /**
     * Highlights the type 1 button and gives the type 0 button the unselected style;
     * applyTypeZeroStyle is the mirror image, so after a tap only the tapped button looks
     * selected.
     */
    private void applyTypeOneStyle() {
        typeOneButton.setRectColor(getResources().getColor(R.color.ch));
        typeOneButton.setTextColor(Color.WHITE);
        typeOneButton.setBorderColor(getResources().getColor(R.color.ch));

        typeZeroButton.setRectColor(Color.WHITE);
        typeZeroButton.setTextColor(getResources().getColor(R.color.bz));
        typeZeroButton.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        typeZeroButton.setBorderColor(getResources().getColor(R.color.c1));
    }

    private void applyTypeZeroStyle() {
        typeZeroButton.setRectColor(getResources().getColor(R.color.dc));
        typeZeroButton.setTextColor(Color.WHITE);
        typeZeroButton.setBorderColor(getResources().getColor(R.color.dc));

        typeOneButton.setRectColor(Color.WHITE);
        typeOneButton.setTextColor(getResources().getColor(R.color.bz));
        typeOneButton.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        typeOneButton.setBorderColor(getResources().getColor(R.color.c1));
    }

    /**
     * The host implements this to move the user to phone-based matching with the details already
     * entered.
     */
    public interface OnSwitchPhoneMatchListener {
        void onSwitchPhoneMatch(String name, String birthday, long regionId, int relationId);
    }
}
