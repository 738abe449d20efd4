/*
 * Collects a baby's archive record through a form and hands it to subclasses. onClick dispatches
 * by view id to the birth date picker, the region picker, the nation wheel, the boy/girl toggle,
 * or submission. Each picker writes its choice both to the visible text and to state:
 * babyBirthday, regionId, and the nation code in nationView's tag. Submission reads that state
 * rather than the displayed text. check tests the fields in order and rejects at the first failing
 * one. Only when every check passes is the abstract submit called with the collected values.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.NationManager;
import com.evrodor.yeemiao.manager.PlaceManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBNation;
import com.evrodor.common.util.LunarDate;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.AreaPicker;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import ics.datepicker.DatePickerDialog;
import ics.datepicker.SimpleWheelDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 档案录入
 */

public abstract class InputArchiveActivity extends ActionBarActivity implements View.OnClickListener {

    @BindView(R.id.name)
    EditText nameView;
    @BindView(R.id.birth)
    TextView birthView;
    @BindView(R.id.nation)
    TextView nationView;
    @BindView(R.id.father_name)
    EditText fatherNameView;
    @BindView(R.id.mother_name)
    EditText motherNameView;
    @BindView(R.id.contact_tel)
    EditText telView;
    @BindView(R.id.point)
    TextView pointView;
    @BindView(R.id.address)
    EditText addrView;
    @BindView(R.id.ckboy)
    CheckedTextView ckBoy;
    @BindView(R.id.ckgirl)
    CheckedTextView ckGirl;
    @BindView(R.id.submit)
    RoundRectTextView okBtn;

    /**
     * Built lazily on the first birth click and reused afterwards.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Built on the first nation click; the nation list is loaded at that point and not reloaded
     * later.
     */
    private SimpleWheelDialog nationDialog;

    /**
     * Written only by setRegionText. null means no region is chosen, and check also rejects -1.
     */
    protected Long regionId;

    /**
     * The yyyy-MM-dd date passed to check and submit. birthView shows this date plus a lunar
     * suffix, so the view text itself is never submitted.
     */
    protected String babyBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_archive);
        ButterKnife.bind(this);
        setTitle(R.string.put_on_record);

    }

    @Override
    protected void addToStack() {
        // Supplies the fixed key "archive" to the base class's addToStack.
        addToStack("archive");
    }

    @OnClick({R.id.ckboy, R.id.ckgirl, R.id.birth, R.id.nation, R.id.point, R.id.submit})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.birth:
                showDateChooseDialog();
                break;
            case R.id.submit:
                // Text fields are read raw; birth and region come from the state fields instead of
                // their views.
                String name = nameView.getText().toString();
                String nation = nationView.getText().toString();
                String fn = fatherNameView.getText().toString();
                String mn = motherNameView.getText().toString();
                String ct = telView.getText().toString();
                String addr = addrView.getText().toString();
                // Any state other than boy checked, including neither box checked, gives 0.
                int sex = ckBoy.isChecked() ? 1 : 0;

                // nation is validated as the displayed name, but submit receives the code stored
                // in the tag.
                if (check(name, babyBirthday, nation, fn, mn, ct, regionId, addr)) {
                    String nationCode = (String) nationView.getTag();
                    submit(name, babyBirthday, nationCode, fn, mn, ct, regionId, addr, sex);
                }
                break;

            case R.id.point:
                // Opens with the current regionId preselected.
                AreaPicker.show(this, false, regionId, new AreaPicker.AreaPickerListener() {
                    @Override
                    public void onPicked(DBArea province, DBArea city, DBArea area) {
                        // Picking the area already held changes nothing, and a null area clears
                        // the region.
                        if (area != null) {
                            if (!area.getId().equals(regionId)) {
                                setRegionText(area.getId());
                            }
                        } else {
                            setRegionText(null);
                        }
                    }
                });
                break;
            case R.id.ckboy:
                // Setting one box and clearing the other makes the pair behave as a single
                // exclusive choice.
                ckBoy.setChecked(true);
                ckGirl.setChecked(false);
                break;
            case R.id.ckgirl:
                ckGirl.setChecked(true);
                ckBoy.setChecked(false);
                break;
            case R.id.nation:
                if (nationDialog == null) {
                    nationDialog = new SimpleWheelDialog(this, "请选择民族");
                    // values[i] and nations.get(i) share indices, so the pos reported by the wheel
                    // maps straight back to the nation whose code is stored.
                    final List<DBNation> nations = NationManager.getDefault().loadAll();
                    final String[] values = new String[nations.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = nations.get(i).getName();
                    }
                    nationDialog.setSelectListener(new SimpleWheelDialog.OnSelectListener() {
                        @Override
                        public void onSelect(SimpleWheelDialog simplePicker, int pos) {
                            nationView.setTag(nations.get(pos).getCode());
                            nationView.setText(nations.get(pos).getName());
                        }
                    });
                    nationDialog.setDataAdapter(new SimpleWheelDialog.DataAdapter() {

                        @Override
                        public String[] getValues() {
                            return values;
                        }
                    });
                }

                nationDialog.show();
                break;
        }
    }

    private void showDateChooseDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            // The picker spans from 18 years before the moment it is first built up to that
            // moment. These bounds are set once and do not move on later opens.
            calendar.add(Calendar.YEAR, -18);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    setBirthText(calendar);
                }
            });
        }

        // Skipped while the dialog is showing, so a repeat tap does not reset the chosen date.
        if (!datePickerDialog.isShowing()) {
            Calendar calendar = Calendar.getInstance();
            String bDate = birthView.getText().toString();
            // An empty view starts the picker at today; otherwise it starts at the date parsed
            // from the view text.
            if (TextUtils.isEmpty(bDate)) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(TimeUtils.parse(bDate, "yyyy-MM-dd"));
            }
            datePickerDialog.setDate(calendar.getTime());
            datePickerDialog.show();
        }
    }

    protected void setBirthText(Calendar calendar) {
        LunarDate lunarDate = new LunarDate(calendar);
        // babyBirthday and the displayed date use the same yyyy-MM-dd formatting, so the submitted
        // date matches what the user sees.
        babyBirthday = TimeUtils.format(calendar.getTime(), "yyyy-MM-dd");
        // The suffix is LunarDate's string with its first five characters removed.
        birthView.setText(String.format("%1$s(农历:%2$s)", TimeUtils
                .format(calendar.getTime(), "yyyy-MM-dd"), lunarDate.toString().substring(5)));
    }

    protected void setRegionText(Long areaID) {
        if (areaID == null) {
            regionId = null;
            pointView.setText("");
        } else {
            // An id unknown to PlaceManager clears the selection just as a null id does, so
            // regionId is only ever set to the id of an area that was found.
            DBArea area = PlaceManager.getDefault().getAreaById(areaID);
            if (area != null) {
                regionId = area.getId();
                pointView.setText(area.getPath());
            } else {
                regionId = null;
                pointView.setText("");
            }
        }
    }

    protected boolean check(String name, String birth, String nation, String fatherName, String
            motherName, String contactTel, Long regionId, String address) {
        // Fields are checked in form order, and the method returns false at the first failure.
        if (StringUtils.isEmpty(name)) {
            ToastMaster.shortToast(R.string.enter_baby_name);
        } else if (StringUtils.isEmpty(birth)) {
            ToastMaster.shortToast(R.string.enter_baby_birthday);
        } else if (StringUtils.isEmpty(nation)) {
            ToastMaster.shortToast(R.string.enter_nation_name);
        } else if (StringUtils.isEmpty(fatherName)) {
            ToastMaster.shortToast(R.string.enter_father_name);
        } else if (StringUtils.isEmpty(motherName)) {
            ToastMaster.shortToast(R.string.enter_mother_name);
        } else if (!StringUtils.validatePhoneNumber(contactTel)) {
        } else if (regionId == null || regionId == -1) {
            ToastMaster.shortToast(R.string.enter_point_name);
        } else if (StringUtils.isEmpty(address)) {
            ToastMaster.shortToast(R.string.enter_address);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Called only after check passes. nation here is the code from nationView's tag, not the
     * displayed name, and sex is 1 for boy and 0 otherwise.
     */
    protected abstract void submit(String name, String birth, String nation, String fatherName,
                                   String motherName, String contactTel, Long regionId, String address, int sex);
}
