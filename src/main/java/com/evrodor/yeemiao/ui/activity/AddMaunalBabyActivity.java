/*
 * Lets the user enter a baby by hand: a birthday from a date dialog, a name, a gender from two
 * mutually exclusive checked views, and optionally a vaccination point from a wheel of hospitals
 * loaded for the region given in the launch intent. Each text change on the birth, name or point
 * view recolors the submit button. It turns blue once a birthday has been picked and the trimmed
 * name is non-empty. On submit, the birthday is checked first, then the name. Only when both pass
 * are name, birthday, gender, region and chosen point id handed to FamilyRelationActivity.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.child.ui.AddBabyActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.common.util.LunarDate;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.common.widget.RoundRectTextView;

import ics.datepicker.DatePickerDialog;
import ics.datepicker.SimpleWheelDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Clicks reach onClick through the generated binder, which calls it with the tapped view.
 */
public class AddMaunalBabyActivity extends AddBabyActivity implements View.OnClickListener {


    @BindView(R.id.birth)
    TextView birth;
    @BindView(R.id.relname)
    TextView relname;
    @BindView(R.id.point)
    TextView iPoint;
    @BindView(R.id.ckboy)
    CheckedTextView ckBoy;
    @BindView(R.id.ckgirl)
    CheckedTextView ckGirl;
    @BindView(R.id.submit)
    RoundRectTextView okBtn;

    /**
     * Created on the first tap of the birth view and reused afterwards, so the date range and
     * listener are set up only once.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Holds just the yyyy-MM-dd text. It stays null until a date is picked, which keeps the button
     * gray and blocks addBaby.
     */
    private String babyBirthday;
    /**
     * Stays -1 when the intent carries no region id. It is passed unchanged to the hospital query
     * and to the next screen.
     */
    private long regionId = -1;
    private static final String REGION_ID = "region_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_maunal_baby);
        setTitle(R.string.add_baby_info);
        this.initUI();
    }

    public void initUI() {
        // Binding must come before any view field is used, including in showLeftCityText.
        ButterKnife.bind(this);
        regionId = getIntent().getLongExtra(REGION_ID, -1);
        showLeftCityText(regionId);
    }

    private void showDateChooseDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar now = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            // The range ends today and starts the same day 18 years earlier. For example, opened
            // in year N, the earliest selectable day falls in year N-18.
            now.add(Calendar.YEAR, -18);
            datePickerDialog.getDatePicker().setMinDate(now.getTimeInMillis());
            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    LunarDate lunarDate = new LunarDate(calendar);
                    babyBirthday = TimeUtils.format(calendar.getTime(), "yyyy-MM-dd");
                    // The visible text carries a lunar suffix after the date, so babyBirthday, not
                    // this text, is what gets submitted.
                    birth.setText(String.format("%1$s(农历:%2$s)", TimeUtils.format(calendar.getTime(), "yyyy-MM-dd"), lunarDate.toString().substring(5)));
                }
            });
        }

        // Skipping this while the dialog is showing keeps a repeated tap from resetting the date
        // the user is scrolling to.
        if (!datePickerDialog.isShowing()) {
            Calendar now = Calendar.getInstance();
            String bDate = birth.getText().toString();
            // With nothing displayed yet, the dialog opens on today. Otherwise it reopens on the
            // date parsed from the displayed text.
            if (TextUtils.isEmpty(bDate)) {
                now.setTime(new Date());
            } else {
                now.setTime(TimeUtils.parse(bDate, "yyyy-MM-dd"));
            }
            datePickerDialog.setDate(now.getTime());
            datePickerDialog.show();
        }
    }

    @OnTextChanged({R.id.birth, R.id.relname, R.id.point})
    public void afterTextChanged(Editable s) {
        String name = relname.getText().toString().trim();
        // Gender and point do not affect the color. For example, a name of "  " trims to empty and
        // keeps the button gray.
        if (!StringUtils.isEmpty(babyBirthday) && !TextUtils.isEmpty(name))
            okBtn.setRectColor(getResources().getColor(R.color.blue_theme));
        else
            okBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
    }

    @OnClick({R.id.ckboy, R.id.ckgirl, R.id.birth, R.id.point, R.id.submit})
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.birth:
                this.showDateChooseDialog();
                break;
            case R.id.submit:
                this.addBaby();
                break;
            case R.id.point://请选择
                // Asks for page 1 with a page size of 9999 so the region's points arrive in one
                // list for the wheel.
                API.getHospitalList(this, null, null, regionId, null, null, 1, 9999, new ResponseListener<HospitalListResponse>() {
                    @Override
                    public void onSuccess(final HospitalListResponse response) {
                        SimpleWheelDialog dialog = new SimpleWheelDialog(AddMaunalBabyActivity.this, "请选择接种点");
                        if (null != response.getData() && response.getData().size() != 0) {
                            // The wheel's labels are built in list order, so the index passed to
                            // onSelect addresses the same entry in response.getData().
                            final String[] values = new String[response.getData().size()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = response.getData().get(i).getName();
                            }
                            dialog.setSelectListener(new SimpleWheelDialog.OnSelectListener() {
                                @Override
                                public void onSelect(SimpleWheelDialog simplePicker, int index) {
                                    // The hospital id is kept as the view's tag. addBaby reads it
                                    // back as a Long, and it stays null if nothing is chosen.
                                    iPoint.setTag(response.getData().get(index).getId());
                                    iPoint.setText(response.getData().get(index).getName());
                                }
                            });
                            dialog.setDataAdapter(new SimpleWheelDialog.DataAdapter() {
                                @Override
                                public String[] getValues() {
                                    return values;
                                }
                            });
                        } else {
                            // With no points, the wheel shows one message entry and has no select
                            // listener, so choosing it leaves iPoint unchanged.
                            dialog.setDataAdapter(new SimpleWheelDialog.DataAdapter() {
                                @Override
                                public String[] getValues() {
                                    return new String[]{"没有找到相关接种单位"};
                                }
                            });
                        }

                        dialog.show();
                    }
                }, true);
                break;
            case R.id.ckboy:
                // Each tap checks one view and unchecks the other. At submit, gender is 1 only
                // when ckBoy is checked and 0 otherwise, including when neither was tapped.
                this.ckBoy.setChecked(true);
                this.ckGirl.setChecked(false);
                break;
            case R.id.ckgirl:
                this.ckGirl.setChecked(true);
                this.ckBoy.setChecked(false);
                break;
        }

    }

    private void addBaby() {
        // Checks run in order: birthday, then empty name, then allowed characters. Only the first
        // failure is shown.
        if (TextUtils.isEmpty(babyBirthday)) {
            ToastMaster.shortToast(R.string.enter_baby_birthday);
        } else {
            // Unlike afterTextChanged, the name is not trimmed here, so surrounding spaces reach
            // the character check.
            String name = relname.getText().toString();
            if (StringUtils.isEmpty(name)) {
                ToastMaster.shortToast(R.string.enter_baby_name);
            } else if (!StringUtils.isChineseCharacterOrLetter(name)) {
                ToastMaster.shortToast(R.string.incorrect_baby_name_character);
            } else {
                int gender = ckBoy.isChecked() ? 1 : 0;
                // Null when no point was chosen. It is passed on as is.
                Long hospitalId = (Long) iPoint.getTag();
                FamilyRelationActivity.launchByManualBaby(this, name, babyBirthday, gender, regionId, hospitalId);
            }
        }
    }

    /**
     * The only entry point that sets REGION_ID. Without it, initUI falls back to -1.
     */
    public static void launch(Context context, long regionId) {
        Intent intent = new Intent(context, AddMaunalBabyActivity.class);
        intent.putExtra(REGION_ID, regionId);
        context.startActivity(intent);
    }

}
