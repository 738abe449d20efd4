/*
 * Collects the remaining details for adding a child (a type, a relation, optional vaccination and
 * care hospitals and, depending on a scan-status argument, a barcode) and passes them, with the
 * name, birth and region from the fragment arguments, to AddBabyFormPresenter. The type buttons
 * and the relation view set selectedType and relationType, and onSupplement recolours the submit
 * button once both are set. The hospital pickers and the scanner are started for a result, and
 * onActivityResult writes their answers back into the fields and labels. The submit listener
 * checks the fields in a fixed order and, when the barcode row is shown, may first prompt once
 * about a missing code.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.relate.AddBabyFormPresenter;
import com.evrodor.module.child.ui.ScanQRActivity;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.hospital.ui.SelectAddChildCareHospitalActivity;
import com.evrodor.module.hospital.ui.SelectAddChildVaccinationHospitalActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class AddBabyAdviseFragment extends BaseFragment implements AddBabyAdviseActivity.Resettable {
    public static final int REQUEST_CODE_VACCINATION_HOSPITAL = 9001;
    public static final int REQUEST_CODE_CARE_HOSPITAL = 9002;
    /**
     * Request code for the scanner. onActivityResult tells it apart from the two hospital request
     * codes.
     */
    static final int REQUEST_CODE_SCAN = 897;
    /**
     * -1 means no type has been chosen yet. selectFirstType stores 1 and selectSecondType stores
     * 0.
     */
    private int selectedType = -1;
    /**
     * -1 means no relation has been chosen yet. Otherwise it holds the type passed to
     * onRelationSelected.
     */
    private int relationType = -1;
    private RoundRectTextView typeOneButton;
    private RoundRectTextView typeTwoButton;
    private TextView qrCodeText;
    private RoundRectTextView submitButton;
    private String childName;
    private long regionId;
    private String childBirth;
    private TextView vaccinationHospitalText;
    /**
     * null until a hospital is picked. It is passed to the picker as the current choice and to the
     * presenter on submit.
     */
    private Long vaccinationHospitalId = null;
    private TextView careHospitalText;
    /**
     * Stays null until the care picker returns, or until a vaccination hospital is picked while
     * this is still null.
     */
    private Long careHospitalId = null;
    private AddBabyFormPresenter presenter;
    /**
     * Comes from the "non_docking_scan_code_status" argument. Only 1, 2 and 3 show the barcode
     * row, and each of them picks its own hint and scan types.
     */
    private int scanCodeStatus;
    private View qrCodeRow;
    private View qrCodeDivider;
    private String qrCode;
    /**
     * Cleared after the missing-barcode prompt has been shown, so a second submit with an empty
     * code skips the prompt and goes on to the length check.
     */
    private boolean needsAddPrompt = true;

    /**
     * Re-reads the arguments and the barcode row visibility each time the fragment is attached.
     */
    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        updateScanSection();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        trackEvent("qianzhiguanlian2_v", null, null);
        presenter = new AddBabyFormPresenter(this);
        typeOneButton = view.findViewById(R.id.ii);
        typeTwoButton = view.findViewById(R.id.ij);
        SelectRelationView selectRelationView = view.findViewById(R.id.a93);
        selectRelationView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.jc));
        selectRelationView.setOnRelationListener(this::onRelationSelected);
        typeOneButton.setOnClickListener(this::selectFirstType);
        typeTwoButton.setOnClickListener(this::selectSecondType);
        vaccinationHospitalText = view.findViewById(R.id.e3);
        vaccinationHospitalText.setOnClickListener(this::chooseVaccinationHospital);
        careHospitalText = view.findViewById(R.id.dx);
        careHospitalText.setOnClickListener(this::chooseCareHospital);
        qrCodeRow = view.findViewById(R.id.e1);
        qrCodeText = view.findViewById(R.id.dz);
        qrCodeDivider = view.findViewById(R.id.e0);
        qrCodeText.setOnClickListener(this::onScanClicked);
        submitButton = view.findViewById(R.id.a11);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("qianzhiguanlian_done_c");
                // The checks run in order: type, relation, then the barcode (only when a barcode
                // row is shown). The first check that fails shows its toast and nothing is
                // submitted.
                if (selectedType == -1) {
                    ToastUtils.showToast(R.string.og);
                } else if (relationType == -1) {
                    ToastUtils.showToast(R.string.fn);
                } else if (scanCodeStatus == 1 || scanCodeStatus == 2 || scanCodeStatus == 3) {
                    // An empty code on the first submit opens the prompt instead of submitting.
                    // The prompt's cancel button submits without a code.
                    if(TextUtils.isEmpty(qrCode) && needsAddPrompt) {
                        showAddBarcodePrompt();
                    } else {
                        // Once a code is present, or the prompt has already been shown, the code
                        // must pass the length check before the presenter is called.
                        if (!ChildInfoFormatter.isIdLengthValid(qrCode)) {
                            ToastUtils.showToast(R.string.rx);
                        } else {
                            presenter.addBabyFromForm(childBirth, childName, selectedType, regionId, vaccinationHospitalId, relationType,qrCode,careHospitalId);
                        }
                    }
                } else {
                    // With no barcode row, qrCode is normally still null here and is passed on as
                    // it is.
                    presenter.addBabyFromForm(childBirth, childName, selectedType, regionId, vaccinationHospitalId, relationType,qrCode,careHospitalId);
                }
            }
        });
        updateScanSection();
    }

    /**
     * Called by SelectRelationView. The key argument is not used, only the type is kept.
     */
    private void onRelationSelected(int type, String key) {
        relationType = type;
        onSupplement();
    }

    /**
     * Stores type 1, swaps the two button styles and re-checks whether submit can be enabled.
     */
    private void selectFirstType(View view) {
        selectedType = 1;
        applyFirstTypeStyle();
        onSupplement();
    }

    private void selectSecondType(View view) {
        selectedType = 0;
        applySecondTypeStyle();
        onSupplement();
    }

    /**
     * Both pickers get the current choice and regionId. The result comes back through
     * onActivityResult with the matching request code.
     */
    private void chooseVaccinationHospital(View view) {
        SelectAddChildVaccinationHospitalActivity.start(this, vaccinationHospitalId, regionId, REQUEST_CODE_VACCINATION_HOSPITAL);
    }

    private void chooseCareHospital(View view) {
        SelectAddChildCareHospitalActivity.start(this, careHospitalId, regionId, REQUEST_CODE_CARE_HOSPITAL);
    }

    private void onScanClicked(View view) {
        openScanner();
    }

    /**
     * Reads the child data from the arguments. If there are no arguments, scanCodeStatus keeps its
     * int default of 0 and the row is hidden. If the key is missing, getInt returns -1, which also
     * hides the row.
     */
    private void updateScanSection() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            childName = arguments.getString("childName");
            regionId = arguments.getLong("regionId");
            childBirth = arguments.getString("childBirth");
            scanCodeStatus = arguments.getInt("non_docking_scan_code_status", -1);
        }
        // Each shown status gets its own hint. For example, status 3 uses R.string.cu, and
        // getScanTypes returns [1, 2] for it.
        if (scanCodeStatus == 1) {
            qrCodeRow.setVisibility(View.VISIBLE);
            qrCodeText.setVisibility(View.VISIBLE);
            qrCodeDivider.setVisibility(View.VISIBLE);
            qrCodeText.setHint(R.string.cv);
        } else if (scanCodeStatus == 2) {
            qrCodeRow.setVisibility(View.VISIBLE);
            qrCodeText.setVisibility(View.VISIBLE);
            qrCodeDivider.setVisibility(View.VISIBLE);
            qrCodeText.setHint(R.string.ct);
        } else if (scanCodeStatus == 3) {
            qrCodeRow.setVisibility(View.VISIBLE);
            qrCodeText.setVisibility(View.VISIBLE);
            qrCodeDivider.setVisibility(View.VISIBLE);
            qrCodeText.setHint(R.string.cu);
        } else {
            qrCodeRow.setVisibility(View.GONE);
            qrCodeText.setVisibility(View.GONE);
            qrCodeDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gg;
    }

    /**
     * Part of AddBabyAdviseActivity.Resettable. It asks the presenter to create the child from the
     * argument data alone, without the type, relation, hospitals or code chosen here.
     */
    @Override
    public void reset() {
        presenter.createChild(childBirth, childName, regionId);
    }

    /**
     * The button colour only signals whether it is ready. Submitting is still guarded by the
     * checks in the click listener.
     */
    private void onSupplement() {
        if (selectedType != -1 && relationType != -1) {
            submitButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
        } else {
            submitButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
        }
    }

    /**
     * The chosen button is filled with its own colour and white text. The other button is reset to
     * white with a border.
     */
    private void applyFirstTypeStyle() {
        typeOneButton.setRectColor(getResources().getColor(R.color.ch));
        typeOneButton.setTextColor(0xffffffff);
        typeOneButton.setBorderColor(getResources().getColor(R.color.ch));

        typeTwoButton.setRectColor(0xffffffff);
        typeTwoButton.setTextColor(getResources().getColor(R.color.bz));
        typeTwoButton.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        typeTwoButton.setBorderColor(getResources().getColor(R.color.c1));
    }

    private void applySecondTypeStyle() {
        typeTwoButton.setRectColor(getResources().getColor(R.color.dc));
        typeTwoButton.setTextColor(0xffffffff);
        typeTwoButton.setBorderColor(getResources().getColor(R.color.dc));

        typeOneButton.setRectColor(0xffffffff);
        typeOneButton.setTextColor(getResources().getColor(R.color.bz));
        typeOneButton.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        typeOneButton.setBorderColor(getResources().getColor(R.color.c1));
    }

    /**
     * 打开扫码界面
     */
    public void openScanner() {
        // The current text of the barcode label is passed as the starting value, so a code that
        // was already scanned is sent back to the scanner. The title and tips strings label the
        // scan screen.
        Bundle extras = new Bundle();
        extras.putString("title", "输入接种证条码");
        extras.putString("tips", "将纸质接种本上的条码对准框内");
        ScanQRActivity.start(this, getScanTypes(), qrCodeText.getText().toString(), REQUEST_CODE_SCAN, extras);
    }

    /**
     * Only the cancel callback is overridden, so only cancel submits. The dialog cannot be
     * dismissed any other way because it is set as not cancelable.
     */
    private void showAddBarcodePrompt() {
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                .setText(getString(R.string.e9)).setConfirmText("继续添加条码")
                .setCallback(new DialogListener.DialogCallback(){
                    @Override
                    public boolean onCancel() {
                        presenter.addBabyFromForm(childBirth, childName, selectedType, regionId, vaccinationHospitalId, relationType,qrCode,careHospitalId);
                        return super.onCancel();
                    }
                })
                .setCancelText("暂不添加")
                .setCancelable(false)
                .build();
        dialog.show();

        // Set as soon as the dialog is shown, whatever the user then picks.
        needsAddPrompt = false;
    }

    /**
     * Maps the status to accepted code types: 1 gives [1], 2 gives [2], 3 gives [1, 2], and any
     * other status gives an empty list.
     */
    private List<Integer> getScanTypes() {
        List<Integer> codeTypes = new ArrayList<>();
        if(scanCodeStatus == 3) {
            codeTypes.add(1);
            codeTypes.add(2);
        }else if(scanCodeStatus == 1) {
            codeTypes.add(1);
        }else if(scanCodeStatus == 2) {
            codeTypes.add(2);
        }
        return codeTypes;
    }

    /**
     * Results that are not RESULT_OK leave every field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned code is stored and shown. Submit reads it from the field, not from
                // the label.
                qrCode = data.getStringExtra("QRCode");
                qrCodeText.setText(qrCode);
            }
        } else if (requestCode == REQUEST_CODE_VACCINATION_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    vaccinationHospitalId = hospital.getId();
                    vaccinationHospitalText.setText(hospital.getName());
                    // The first vaccination pick also fills the care hospital. For example,
                    // picking hospital 12 while careHospitalId is null sets both ids to 12, and
                    // later vaccination picks leave the care hospital alone.
                    if (careHospitalId == null) {
                        careHospitalId = hospital.getId();
                        careHospitalText.setText(hospital.getName());
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CARE_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) data.getSerializableExtra("data");
                if (hospital != null) {
                    careHospitalId = hospital.getId();
                    careHospitalText.setText(hospital.getName());
                }
            }
        }
    }
}
