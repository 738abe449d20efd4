/*
 * Collects a new child's profile and submits it through AddNewChildPresenter. The profile covers
 * relation, name, birth date, gender and region, plus an optional gestational week, delivery mode,
 * height, weight, care hospital and scanned booklet code. onClick sends each row to a picker,
 * dialog or child activity. Those pickers and onActivityResult write their choices back into the
 * fragment's fields and view texts, which save() later reads. Changes to relation, name, birth
 * date or gender recolor the save button through updateSaveButton, but save() checks every rule
 * again itself and stops at the first failure with a toast. When docked is true, gender and birth
 * date edits open the bound-info dialog instead; a set inoculationBindingId does the same for the
 * region row.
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
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.relate.AddNewChildPresenter;
import com.evrodor.module.child.ui.ScanQRActivity;
import com.evrodor.module.child.widget.BirthModelPicker;
import com.evrodor.module.child.widget.BirthdayPicker;
import com.evrodor.module.child.widget.GestationalWeekPicker;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.grow.widget.WatcherDecimalEditText;
import com.evrodor.module.hospital.ui.SelectAddChildCareHospitalActivity;
import com.evrodor.module.child.ui.BaseChildFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddChildFragment extends BaseChildFragment implements View.OnClickListener {

    /**
     * Request codes handed to the started activities; onActivityResult uses them to tell a scanner
     * result from a care hospital result.
     */
    public static final int REQUEST_SCAN_QR = 1102;
    public static final int REQUEST_CARE_HOSPITAL = 1103;

    /**
     * -1 means no gender chosen yet; setVisibleState stores 1 for male and 0 for female, and both
     * updateSaveButton and save() treat -1 as missing.
     */
    protected int gender = -1;

    /**
     * Null until onBirthDateSelected sets it; isNewborn parses it with the pattern yyyy-MM-dd, and
     * it is sent unchanged to the presenter and to the region chooser bundle.
     */
    protected String birthDate;

    /**
     * Read from the "regionId" argument with -1 as the default; passed to the care hospital picker
     * and to addNewChild.
     */
    protected long regionId;

    protected String childNameText;

    protected RoundRectTextView maleButton;
    protected RoundRectTextView femaleButton;
    protected KeyTextView birthDateView;
    protected RoundRectTextView optionButton;
    protected RoundRectTextView saveButton;
    protected SelectRelationView relationView;
    protected WatcherDecimalEditText heightEdit;
    protected WatcherDecimalEditText weightEdit;

    private AddNewChildPresenter addChildPresenter;

    // 为 true 时基础信息不可修改，点击会弹出已绑定提示
    protected boolean docked = false;
    protected KeyTextView regionView;
    protected KeyTextView prematureView;
    protected GestationalWeekPicker prematureDialog;
    protected BirthdayPicker birthDatePicker;
    /**
     * Set only by the gestational week picker; before any pick it keeps the int default 0, which
     * is the only value for which isNewborn can return true.
     */
    protected int prematureType;
    /**
     * Stays null until a delivery mode is picked and is passed as is to addNewChild, so an
     * unpicked mode reaches the presenter as null.
     */
    protected Integer birthModel;
    protected Integer weightValue;
    protected Integer heightValue;
    /**
     * -1 means no binding; any other value makes a click on the region row show the bound dialog
     * instead of opening the region chooser.
     */
    protected long inoculationBindingId = -1;

    protected KeyTextView childNameView;
    protected KeyTextView birthModelView;
    protected KeyTextView hospitalView;
    protected KeyTextView qrCodeView;
    /**
     * Null until a care hospital comes back in onActivityResult; also handed to the hospital
     * activity as the current selection when it is reopened.
     */
    private Long hospitalId;
    /**
     * Filled only from a successful scan result; used to prefill the scanner and sent on save, so
     * it stays null if nothing was ever scanned.
     */
    private String qrCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists; saveChild depends on it being set by the
        // time the save button can be pressed.
        addChildPresenter = new AddNewChildPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gh;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        setTitleText("添加宝宝");

        regionView = (KeyTextView) contentView.findViewById(R.id.ig);
        regionView.setOnClickListener(this);
        // getValueView can return null, hence the guard; the value text is capped in width and
        // kept to one line with a trailing ellipsis so a long area path cannot push the row out of
        // shape.
        TextView regionValueView = regionView.getValueView();
        if (regionValueView != null) {
            regionValueView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.ks));
            regionValueView.setMaxLines(1);
            regionValueView.setEllipsize(TextUtils.TruncateAt.END);
        }
        birthDateView = (KeyTextView) contentView.findViewById(R.id.fh);
        relationView = (SelectRelationView) contentView.findViewById(R.id.a93);
        childNameView = (KeyTextView) contentView.findViewById(R.id.a95);
        maleButton = (RoundRectTextView) contentView.findViewById(R.id.ii);
        femaleButton = (RoundRectTextView) contentView.findViewById(R.id.ij);
        hospitalView = (KeyTextView) contentView.findViewById(R.id.gy);
        qrCodeView = (KeyTextView) contentView.findViewById(R.id.gx);
        prematureView = (KeyTextView) contentView.findViewById(R.id.pz);
        saveButton = (RoundRectTextView) contentView.findViewById(R.id.aec);
        optionButton = (RoundRectTextView) contentView.findViewById(R.id.l7);
        heightEdit = (WatcherDecimalEditText) contentView.findViewById(R.id.mg);
        weightEdit = (WatcherDecimalEditText) contentView.findViewById(R.id.ml);
        birthModelView = (KeyTextView) contentView.findViewById(R.id.zq);

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        birthDateView.setOnClickListener(this);
        prematureView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        relationView.setOnClickListener(this);
        birthModelView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);

        // Only the name text, the relation listener, the gender buttons and the birth date picker
        // lead to updateSaveButton; height and weight edits only refresh the parsed cached values.
        childNameView.addTextWatcher(saveStateWatcher);
        relationView.setOnRelationListener(relationListener);
        heightEdit.setOnTextChangedListener(this::updateHeight);
        weightEdit.setOnTextChangedListener(this::updateWeight);

        Bundle bundle = getArguments();
        // The region is read here and again in onAttachedHook, so the region text is filled in
        // whichever of the two runs with arguments present.
        regionId = bundle.getLong("regionId", -1);

        optionButton.setVisibility(View.GONE);
        saveButton.setText(R.string.ax);

        showRegion(regionId);
    }


    /**
     * Height goes through parseTenths and weight through parseThousands, the same helpers
     * saveChild applies to the raw field texts at submit time.
     */
    private void updateHeight(String height) {
        heightValue = DecimalFormats.parseTenths(height);
    }

    private void updateWeight(String weight) {
        weightValue = DecimalFormats.parseThousands(weight);
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        Bundle bundle = getArguments();
        if (bundle != null) {
            regionId = bundle.getLong("regionId", -1);
            showRegion(regionId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Gender and birth date clicks pass through isEditable, so while docked they show the
        // bound dialog and change nothing; the other rows open regardless of docked.
        if (id == R.id.ii) {
            if (isEditable()) {
                setVisibleState(true);
            }
        } else if (id == R.id.ij) {
            if (isEditable()) {
                setVisibleState(false);
            }
        } else if (id == R.id.fh) {
            if (isEditable()) {
                showBirthDatePicker();
            }
        } else if (id == R.id.pz) {
            showPrematureDialog();
        } else if (id == R.id.aec) {
            // The event is tracked before save(), so it is recorded even when validation then
            // stops the save.
            Analytics.trackEventWithValue("newgrowth_addbaby_save_c", null);
            save();
        } else if (id == R.id.ig) {
            // The region row is locked once a binding id is set; otherwise the current relation,
            // relation name, birth date and name are packed into a bundle for the listener so the
            // chooser can hand them on, while gender is not included.
            if (inoculationBindingId != -1) {
                showBoundDialog();
            } else if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("relationId", type);
                bundle.putString("relationName", relationName);
                bundle.putString("childBirth", birthDate);
                bundle.putString("childName", childNameView.getText());
                listener.chooseInoculationPoint(bundle);
            }
        } else if (id == R.id.zq) {
            showBirthModelDialog();
        } else if (id == R.id.gx) {
            openQrScanner();
        } else if (id == R.id.gy) {
            // Passes the current hospitalId, null if none was chosen yet, along with the region so
            // the hospital list can be scoped to it.
            SelectAddChildCareHospitalActivity.start(this, hospitalId, regionId, REQUEST_CARE_HOSPITAL);
        }
    }

    /**
     * Returns false and shows the bound dialog when docked, so each caller simply skips its edit.
     */
    private boolean isEditable() {
        if (docked) {
            showBoundDialog();
            return false;
        }
        return true;
    }

    protected void showRegion(long regionId) {
        regionView.setText(ChildInfoFormatter.areaPath(regionId));
    }

    private void showBirthDatePicker() {
        // The picker is built once and reused; before each opening it is seeded with the shown
        // date text so it starts at the current choice, and the isShowing check stops a second
        // show on a quick double tap.
        if (birthDatePicker == null) {
            birthDatePicker = new BirthdayPicker(getActivity());
            birthDatePicker.setOnBirthdayChooseListener((date, showText) -> AddChildFragment.this.onBirthDateSelected(date, showText));
        }
        if (!birthDatePicker.isShowing()) {
            birthDatePicker.setBirthday(birthDateView.getText());
            birthDatePicker.show();
        }
    }

    /**
     * Keeps the machine date for validation and saving while the row shows the display text, then
     * recolors the save button because the birth date is a required field.
     */
    private void onBirthDateSelected(String date, String showText) {
        this.birthDate = date;
        birthDateView.setText(showText);
        updateSaveButton();
    }

    private void showPrematureDialog() {
        // The gestational week dialog is reused across clicks; its result updates prematureType
        // and the row text without recoloring, since this field is optional.
        if (prematureDialog == null) {
            prematureDialog = new GestationalWeekPicker(getActivity());
            prematureDialog.setOnGestationalWeekListener(this::onPrematureSelected);
        }
        prematureDialog.show();
    }

    private void onPrematureSelected(int type, String text) {
        prematureType = type;
        prematureView.setText(text);
    }

    private void showBirthModelDialog() {
        // A new picker is made on every click; the chosen int is both stored in birthModel and
        // turned into row text through ChildInfoFormatter.deliveryModeText.
        BirthModelPicker picker = new BirthModelPicker(getActivity());
        picker.setOnBirthModelListener(new BirthModelPicker.OnBirthModelListener() {
            @Override
            public void onBirthModelSelected(int birthModelValue) {
                birthModelView.setText(ChildInfoFormatter.deliveryModeText(Integer.valueOf(birthModelValue)));
                birthModel = birthModelValue;
            }
        });
        picker.show();
    }

    protected void showBoundDialog() {
        IconTextDialog.present(getActivity(), "由于宝宝已与接种信息绑定，暂不支持相关信息修改哦~", null);
    }

    /**
     * Marks the chosen button with a fixed color and resets the other to the neutral resource
     * color, then recolors the save button since gender is required.
     */
    protected void setVisibleState(boolean male) {
        if (male) {
            gender = 1;
            maleButton.setRectColor(0xFF5394F5);
            femaleButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c2));
        } else {
            gender = 0;
            femaleButton.setRectColor(0xFFFF6666);
            maleButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c2));
        }
        updateSaveButton();
    }

    private TextWatcher saveStateWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    private SelectRelationView.OnRelationChangeListener relationListener = new SelectRelationView.OnRelationChangeListener() {
        @Override
        public void onRelationChange(int relation, String relateName) {
            // Stores the choice in the inherited type and relationName fields, marks it in the
            // view, and recolors the save button.
            type = relation;
            relationName = relateName;
            relationView.setCurrentRelation(AddChildFragment.this.type);
            updateSaveButton();
        }
    };

    /**
     * Changes only the color: one color while the relation (type -1), the trimmed name, the birth
     * date or the gender is missing, another once all four are set. The button stays clickable and
     * save() repeats its own checks; because of the trim, a name of only spaces counts as missing
     * here.
     */
    private void updateSaveButton() {
        String relate = childNameView.getText().trim();
        if (type == -1 || TextUtils.isEmpty(relate) || TextUtils.isEmpty(birthDate) || gender == -1) {
            saveButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
        } else {
            saveButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
        }
    }

    /**
     * True only when prematureType is 0, a birth date is set and the first element of the date
     * difference up to now is below 2; for example, prematureType 2 returns false without looking
     * at the date.
     */
    protected boolean isNewborn() {
        if (prematureType == 0) {
            if (!TextUtils.isEmpty(birthDate)) {
                Date birthday = DateUtils2.parseDate(birthDate, "yyyy-MM-dd");
                Date now = new Date();
                int[] dateDifference = DateUtils2.getDateDifference(birthday, now);
                return dateDifference[0] < 2;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The dialog text asks whether to go on without a gestational week; the given callback decides
     * what confirming does.
     */
    protected void showConfirmDialog(DialogListener.DialogCallback callback) {
        IconTextDialog confirmDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity()).setText("添加宝宝出生孕周，将更好地评估宝宝生长发育，确定不添加吗？").setCallback(callback).build();
        confirmDialog.show();
    }

    /**
     * 打开二维码扫描界面
     */
    public void openQrScanner() {
        // Opens the scanner for types 1 and 2, prefilled with any current code; the result arrives
        // in onActivityResult under REQUEST_SCAN_QR.
        Bundle extras = new Bundle();
        extras.putString("title", "输入儿保手册条码");
        extras.putString("tips", "将纸质接种本上的条码对准框内");
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        ScanQRActivity.start(this, types, qrCode, REQUEST_SCAN_QR, extras);
    }

    /**
     * Finishes the host activity only while still attached, because getActivity returns null after
     * detach.
     */
    public void onSupplement() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Checks run in a fixed order: relation, birth date, name present, name passing
     * StringUtils.isChineseOrLetter, then gender. The first failing check shows its toast and
     * returns without saving.
     */
    protected void save() {
        if (type < 0) {
            ToastUtils.showToast(R.string.fn);
            return;
        }

        if (TextUtils.isEmpty(birthDate)) {
            ToastUtils.showToast(R.string.fi);
            return;
        }

        String childName = childNameView.getText();
        if (TextUtils.isEmpty(childName)) {
            ToastUtils.showToast(R.string.fk);
            return;
        }

        if (!StringUtils.isChineseOrLetter(childName)) {
            ToastUtils.showToast(R.string.iu);
            return;
        }

        if (gender == -1) {
            ToastUtils.showToast(R.string.og);
            return;
        }

        // Height is optional, so an empty field skips the check; otherwise it must be within 40 to
        // 150 inclusive. For example, "39.9" fails the lower bound and "150" passes, and each
        // message is formatted with its bound.
        String heightString = heightEdit.getText().toString();
        if (!TextUtils.isEmpty(heightString)) {
            double height = Double.parseDouble(heightString);
            if (height < 40) {
                ToastUtils.showToast(getResources().getString(R.string.av, 40));
                return;
            }

            if (height > 150) {
                ToastUtils.showToast(getResources().getString(R.string.au, 150));
                return;
            }
        }

        // Weight is optional in the same way and must be within 1 to 50 inclusive; for example,
        // "0.8" is rejected with the lower bound message.
        String weightString = weightEdit.getText().toString();
        if (!TextUtils.isEmpty(weightString)) {
            double weight = Double.parseDouble(weightString);
            if (weight < 1) {
                ToastUtils.showToast(getResources().getString(R.string.b4, 1));
                return;
            }

            if (weight > 50) {
                ToastUtils.showToast(getResources().getString(R.string.b3, 50));
                return;
            }
        }

        // When isNewborn holds, the save waits for the confirm dialog, and declining it leaves the
        // form unsaved and still editable.
        if (isNewborn()) {
            showConfirmDialog(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    saveChild();
                    return super.onConfirm();
                }
            });
        } else {
            saveChild();
        }
    }

    private void saveChild() {
        // The loading state is shown before the request; height and weight are reparsed from the
        // current field texts, so the submitted numbers match what the fields show.
        showLoading();
        addChildPresenter.addNewChild(birthDate, childNameView.getText(), gender, type,
                regionId, prematureType, DecimalFormats.parseThousands(weightEdit.getText().toString()),
                DecimalFormats.parseTenths(heightEdit.getText().toString()), birthModel, hospitalId, qrCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK with a non-null hospital changes the selection; a cancelled pick keeps
        // any previous hospital id and text.
        if (requestCode == REQUEST_CARE_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                Hospital hospital = (Hospital) intent.getSerializableExtra("data");
                if (hospital != null) {
                    hospitalId = hospital.getId();
                    hospitalView.setText(hospital.getName());
                }
            }
        }
        //条码扫描
        else if (requestCode == REQUEST_SCAN_QR) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful scan replaces both the stored code and the shown text.
                qrCode = intent.getStringExtra("QRCode");
                qrCodeView.setText(qrCode);
            }
        }
    }
}
