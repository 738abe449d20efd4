/*
 * Collects a child's relation, name, birth date, gender, region, vaccination and care hospitals
 * and, depending on a scan-status argument, a booklet code, then submits them through
 * AddVaccineePresenter.addVaccinee. The fragment's arguments serve as its saved state.
 * loadArguments fills fields and views from them on inflate and on attach, and createArguments
 * writes the current entries back over a copy before the region chooser opens, so the form can be
 * rebuilt with entries kept. The fragment itself watches the name and birth date texts; these
 * watchers, the relation listener and the gender buttons recolor the save button. submit() checks
 * every rule again, and for scan statuses 1 to 3 it also deals with a missing or badly sized code
 * before saving.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.relate.AddVaccineePresenter;
import com.evrodor.module.child.ui.ScanQRActivity;
import com.evrodor.module.child.widget.BirthdayPicker;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.hospital.ui.SelectAddChildCareHospitalActivity;
import com.evrodor.module.hospital.ui.SelectAddChildVaccinationHospitalActivity;
import com.evrodor.module.child.ui.BaseChildFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddNonDockingChildFragment extends BaseChildFragment implements TextWatcher, View.OnClickListener {

    /**
     * Request codes passed to the started activities; onActivityResult tells the three kinds of
     * result apart by these values.
     */
    public static final int REQUEST_VACCINATION_HOSPITAL = 9001;
    public static final int REQUEST_SCAN_QR = 9002;
    public static final int REQUEST_CARE_HOSPITAL = 9003;

    // 条码录入方式：1、2、3 时显示条码项，其余隐藏
    private int scanStatus;
    private String qrCode;
    private String birthDate;
    /**
     * -1 until the arguments supply a region; passed to both hospital pickers and to addVaccinee.
     */
    private long regionId = -1;
    private int gender = -1;
    /**
     * Both hospital ids stay null until picked; the care hospital can also be filled by the first
     * vaccination hospital pick, as onActivityResult shows.
     */
    private Long vaccinationHospitalId = null;
    private Long careHospitalId = null;
    // 未填条码时只提示一次
    private boolean showQrPrompt = true;

    private KeyTextView regionView;
    private SelectRelationView relationView;
    private KeyTextView birthDateView;
    private KeyTextView vaccinationHospitalView;
    private KeyTextView careHospitalView;
    private RoundRectTextView maleButton;
    private RoundRectTextView femaleButton;
    private RoundRectTextView saveButton;
    private TextView scanHintView;
    private KeyTextView qrCodeView;

    private BirthdayPicker birthDatePicker;
    private KeyTextView childNameView;

    private AddVaccineePresenter addChildPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.gi;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChildPresenter = new AddVaccineePresenter(this);
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);

        regionView = (KeyTextView) contentView.findViewById(R.id.ig);
        // The value view can be null, hence the guard; long area paths are cut to one line with a
        // trailing ellipsis inside a capped width.
        TextView regionValueView = regionView.getValueView();
        if (regionValueView != null) {
            regionValueView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.ks));
            regionValueView.setMaxLines(1);
            regionValueView.setEllipsize(TextUtils.TruncateAt.END);
        }
        relationView = (SelectRelationView) contentView.findViewById(R.id.a93);
        birthDateView = (KeyTextView) contentView.findViewById(R.id.fh);
        childNameView = (KeyTextView) contentView.findViewById(R.id.a95);
        vaccinationHospitalView = (KeyTextView) contentView.findViewById(R.id.a4c);
        careHospitalView = (KeyTextView) contentView.findViewById(R.id.gy);
        maleButton = (RoundRectTextView) contentView.findViewById(R.id.ii);
        femaleButton = (RoundRectTextView) contentView.findViewById(R.id.ij);
        saveButton = (RoundRectTextView) contentView.findViewById(R.id.aec);
        scanHintView = (TextView) contentView.findViewById(R.id.aeh);
        qrCodeView = (KeyTextView) contentView.findViewById(R.id.f1);

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        birthDateView.setOnClickListener(this);
        vaccinationHospitalView.setOnClickListener(this);
        careHospitalView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        relationView.setOnClickListener(this);
        regionView.setOnClickListener(this);

        // The fragment is the watcher for both views, so any change to either text goes through
        // afterTextChanged into updateSaveButton; the two other watcher methods are left empty.
        birthDateView.addTextWatcher(this);
        childNameView.addTextWatcher(this);
        relationView.setOnRelationListener(relationListener);

        // Arguments are loaded only after all views are bound, because loadArguments writes into
        // them.
        loadArguments();
        trackEvent("tianjiabaobao_feiduijie_v", null, null);
    }

    /**
     * Stores the relation in the inherited fields and recolors, without re-marking the relation
     * view.
     */
    private final SelectRelationView.OnRelationChangeListener relationListener = (relation, relateName) -> {
        type = relation;
        relationName = relateName;
        updateSaveButton();
    };

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        loadArguments();
    }

    private void loadArguments() {
        // The title is set even when there are no arguments; everything else below depends on the
        // bundle.
        setTitleRes(R.string.s1);
        Bundle bundle = getArguments();
        if (bundle != null) {
            regionId = bundle.getLong("regionId", -1);
            type = bundle.getInt("relationId", -1);
            relationName = bundle.getString("relationName");
            birthDate = bundle.getString("childBirth");
            String childName = bundle.getString("childName");
            qrCode = bundle.getString("code");
            // The status decides the code row. 1, 2 and 3 each show the row and the help link and
            // make the row clickable, with hints meaning "scan", "enter" and "enter or scan". Any
            // other value, including the default -1, hides both the row and the help text.
            scanStatus = bundle.getInt("non_docking_scan_code_status", -1);
            if (scanStatus == 1) {
                qrCodeView.setHint("请扫码");
                qrCodeView.setText(qrCode);
                qrCodeView.setVisibility(View.VISIBLE);
                scanHintView.setVisibility(View.VISIBLE);
                HelpLinkUtils.showBarcodeTypeHelp(getActivity(), scanHintView, scanStatus);
                qrCodeView.setOnClickListener(this);
            } else if (scanStatus == 3) {
                qrCodeView.setVisibility(View.VISIBLE);
                scanHintView.setVisibility(View.VISIBLE);
                HelpLinkUtils.showBarcodeTypeHelp(getActivity(), scanHintView, scanStatus);
                qrCodeView.setOnClickListener(this);
                qrCodeView.setHint("请输入或扫码");
                qrCodeView.setText(qrCode);
            } else if (scanStatus == 2) {
                qrCodeView.setVisibility(View.VISIBLE);
                scanHintView.setVisibility(View.VISIBLE);
                HelpLinkUtils.showBarcodeTypeHelp(getActivity(), scanHintView, scanStatus);
                qrCodeView.setOnClickListener(this);
                qrCodeView.setHint("请输入");
                qrCodeView.setText(qrCode);
            } else {
                qrCodeView.setVisibility(View.GONE);
                scanHintView.setVisibility(View.GONE);
            }

            // A stored gender of -1 leaves the buttons untouched; otherwise setVisibleState
            // restores the choice and recolors. For example, a bundle written by createArguments
            // with gender 0 restores the female button.
            int gender = bundle.getInt("gender", -1);
            if (gender != -1) {
                setVisibleState(gender == 1);
            }

            regionView.setText(ChildInfoFormatter.areaPath(regionId));
            relationView.setCurrentRelation(this.type);
            childNameView.setText(childName);
            // A stored birth date is parsed as yyyy-MM-dd and shown in the lunar-calendar format
            // from ChildInfoFormatter; when it is null the row keeps its current text.
            if (birthDate != null) {
                Date date = DateUtils2.parseDate(birthDate, "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                birthDateView.setText(ChildInfoFormatter.formatLunarBirthday(calendar));
            }
        }
    }

    private void showBirthDatePicker() {
        // The picker is built once and reused, seeded with the shown text before each opening, and
        // skipped while it is already showing.
        if (birthDatePicker == null) {
            birthDatePicker = new BirthdayPicker(getActivity());
            birthDatePicker.setOnBirthdayChooseListener((date, showText) -> AddNonDockingChildFragment.this.onBirthDateSelected(date, showText));
        }
        if (!birthDatePicker.isShowing()) {
            birthDatePicker.setBirthday(birthDateView.getText());
            birthDatePicker.show();
        }
    }

    /**
     * No direct recolor call here; the watcher registered on birthDateView in onViewInflated calls
     * updateSaveButton when setText changes the row.
     */
    private void onBirthDateSelected(String date, String showText) {
        this.birthDate = date;
        birthDateView.setText(showText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSaveButton();
    }

    /**
     * Changes only the color: the ready color once birth date, trimmed name, gender and relation
     * are all set, otherwise the other color. submit() still runs its own checks on every press.
     */
    protected void updateSaveButton() {
        boolean isFill;
        isFill = !TextUtils.isEmpty(birthDate)
                && !TextUtils.isEmpty(childNameView.getText().trim())
                && gender != -1
                && type != -1;
        if (isFill) {
            saveButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
        } else {
            saveButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unlike the docked form, these rows have no lock and always respond.
        if (id == R.id.ii) {
            setVisibleState(true);
        } else if (id == R.id.ij) {
            setVisibleState(false);
        } else if (id == R.id.fh) {
            showBirthDatePicker();
        } else if (id == R.id.a4c) {
            // Each hospital picker receives its current id, possibly null, and the region so the
            // list can be scoped.
            SelectAddChildVaccinationHospitalActivity.start(this, vaccinationHospitalId, regionId, REQUEST_VACCINATION_HOSPITAL);
        } else if (id == R.id.gy) {
            SelectAddChildCareHospitalActivity.start(this, careHospitalId, regionId, REQUEST_CARE_HOSPITAL);
        } else if (id == R.id.aec) {
            Analytics.onEvent("tianjiabaobao_feiduijie_tianjia_c");
            submit();
        } else if (id == R.id.ig) {
            // Hands the chooser a snapshot of the current entries so the form can be rebuilt with
            // them afterwards.
            if (listener != null) {
                listener.chooseInoculationPoint(createArguments());
            }
        } else if (id == R.id.aex) {
            // This branch only records an analytics event.
            Analytics.onEvent("tianjiabaobao_feiduijie_erweima_c");
        } else if (id == R.id.f1) {
            // Clicking the code row opens the scanner; loadArguments attaches this listener only
            // for statuses 1 to 3.
            onSupplement();
        }
    }

    @Override
    public Bundle createArguments() {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        bundle.putInt("relationId", type);
        bundle.putString("relationName", relationName);
        bundle.putString("childBirth", birthDate);
        bundle.putString("childName", childNameView.getText());
        bundle.putInt("gender", gender);
        bundle.putString("code", qrCode);
        return bundle;
    }

    /**
     * Stores 1 for male and 0 for female, marks the chosen button with a fixed color, resets the
     * other, and recolors the save button.
     */
    private void setVisibleState(boolean male) {
        if (male) {
            gender = 1;
            maleButton.setRectColor(0xFF46BB81);
            femaleButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c2));
        } else {
            gender = 0;
            femaleButton.setRectColor(0xFFFF6666);
            maleButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c2));
        }
        updateSaveButton();
    }

    /**
     * Checks run in a fixed order: relation, name present, name passing
     * StringUtils.isChineseOrLetter, birth date, then gender. The first failure shows its toast
     * and returns without saving.
     */
    protected void submit() {
        String childName = childNameView.getText();
        if (type < 0) {
            ToastUtils.showToast(R.string.g5);
            return;
        }
        if (TextUtils.isEmpty(childName)) {
            ToastUtils.showToast(R.string.g3);
            return;
        }
        if (!StringUtils.isChineseOrLetter(childName)) {
            ToastUtils.showToast(R.string.iy);
            return;
        }
        if (TextUtils.isEmpty(birthDate)) {
            ToastUtils.showToast(R.string.g2);
            return;
        }

        if (gender == -1) {
            ToastUtils.showToast(R.string.oh);
            return;
        }

        // For statuses 1 to 3, an empty code while showQrPrompt is still true opens the prompt;
        // any other code, including an empty one after the prompt, goes through isIdLengthValid.
        // For other statuses the save goes ahead with a null code, even if a code was set.
        if (scanStatus == 1 || scanStatus == 2 || scanStatus == 3) {
            if (TextUtils.isEmpty(qrCode) && showQrPrompt) {
                confirmWithoutCode(childName, qrCode);
            } else if (!ChildInfoFormatter.isIdLengthValid(qrCode)) {
                ToastUtils.showToast(R.string.rx);
            } else {
                saveChild(childName, qrCode);
            }
        } else {
            saveChild(childName, null);
        }
    }

    /**
     * setCancelable(false) forces a button choice. The cancel button ("not now") saves with the
     * current code, while confirming only closes the dialog so a code can be added. showQrPrompt
     * is cleared right after showing, so a later submit goes straight to the length check.
     */
    private void confirmWithoutCode(String childName, String qrCode) {
        IconTextDialog confirmDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                .setText("继续添加条码")
                .setConfirmText(R.string.e9)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onCancel() {
                        saveChild(childName, qrCode);
                        return super.onCancel();
                    }
                })
                .setCancelText("暂不添加")
                .setCancelable(false)
                .build();
        confirmDialog.show();
        showQrPrompt = false;
    }

    /**
     * 打开二维码扫描界面
     */
    public void onSupplement() {
        // Opens the scanner with the types allowed by the current status, prefilled with any code
        // already entered; the result comes back under REQUEST_SCAN_QR.
        Bundle extras = new Bundle();
        extras.putString("title", "输入接种证条码");
        extras.putString("tips", "将纸质接种本上的条码对准框内");
        ScanQRActivity.start(this, getScanTypes(), qrCode, REQUEST_SCAN_QR, extras);
    }

    /**
     * Maps the status to scanner types: 3 gives [1, 2], 1 gives [1], 2 gives [2], and any other
     * status gives an empty list.
     */
    private List<Integer> getScanTypes() {
        List<Integer> types = new ArrayList<>();
        if (scanStatus == 3) {
            types.add(1);
            types.add(2);
        } else if (scanStatus == 1) {
            types.add(1);
        } else if (scanStatus == 2) {
            types.add(2);
        }
        return types;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_VACCINATION_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) intent.getSerializableExtra("data");
                if (hospital != null) {
                    vaccinationHospitalId = hospital.getId();
                    vaccinationHospitalView.setText(hospital.getName());
                    // A vaccination pick also fills the care hospital when none is set. For
                    // example, picking hospital A first sets both to A; picking care hospital B
                    // afterwards keeps A for vaccination, and a later vaccination change leaves B
                    // in place.
                    if (careHospitalId == null) {
                        careHospitalId = hospital.getId();
                        careHospitalView.setText(hospital.getName());
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CARE_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) intent.getSerializableExtra("data");
                if (hospital != null) {
                    careHospitalId = hospital.getId();
                    careHospitalView.setText(hospital.getName());
                }
            }
        }
        //条码扫描
        else if (requestCode == REQUEST_SCAN_QR) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful scan replaces the stored code and the row text; submit() later
                // checks its length.
                qrCode = intent.getStringExtra("QRCode");
                qrCodeView.setText(qrCode);
            }
        }
    }

    private void saveChild(String name, String code) {
        // The hospital ids can be null, and the code is null for statuses outside 1 to 3 or when
        // the user chose to save without one.
        addChildPresenter.addVaccinee(birthDate, name, gender, regionId, vaccinationHospitalId, type, code, careHospitalId);
    }

}
