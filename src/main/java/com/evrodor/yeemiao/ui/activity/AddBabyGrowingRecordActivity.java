/*
 * Lets the user enter or edit one height and weight entry for a child on a chosen date, then sends
 * it to the server. onCreate resolves the child from the intent, loads its stored entries through
 * GrowthManager and, in update modes, reads the entry being edited. The rulers and the date label
 * are then seeded from that entry or from the last stored one. Ruler drags feed heightCm and
 * weightKg, and the date picker feeds date. The OK click validates these values, checks for
 * another entry on the same date, and then either adds a new entry or updates one after a
 * confirmation dialog.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.model.account.AccountManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.GrowthManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.RulerView;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;

import ics.datepicker.DatePickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddBabyGrowingRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; TYPE carries one of ADD, UPDATE_STATURE or UPDATE_WEIGHT, and RECORD
     * carries the serialized entry for update modes.
     */
    private static final String TYPE = "TYPE";
    private static final String RECORD = "record";
    /**
     * ADD creates a new entry; the two update modes edit an existing entry and differ only in
     * which ruler is shown first.
     */
    private static final int ADD = 0;
    private static final int UPDATE_STATURE = 1;
    private static final int UPDATE_WEIGHT = 2;
    /**
     * Ruler bounds in cm and kg; the OK check also rejects values above the two maximums.
     */
    private static final int MAX_HEIGHT = 150;
    private static final int MIN_HEIGHT = 30;
    private static final int MAX_WEIGHT = 50;
    private static final int MIN_WEIGHT = 0;

    @BindView(R.id.ll_add_container)
    LinearLayout mContainer;
    private Child child;

    @BindView(R.id.tv_add_date)
    TextView mDate;
    @BindView(R.id.va)
    ViewAnimator va;
    @BindView(R.id.tv_add_title)
    TextView mTitle;
    @BindView(R.id.tv_grow_height)
    TextView mHeight;
    @BindView(R.id.rv_height_ruler)
    RulerView mHeightRuler;
    @BindView(R.id.tv_height)
    TextView mHeightTip;
    @BindView(R.id.tv_grow_weight)
    TextView mWeight;
    @BindView(R.id.rv_weight_ruler)
    RulerView mWeightRuler;
    @BindView(R.id.tv_weight)
    TextView mWeightTip;

    GrowthManager mManager;
    /**
     * The entry being edited in update modes; it stays null in ADD mode.
     */
    private DBGrowthData record;
    /**
     * Values to be sent; each is stored already rounded to one decimal by format.
     */
    private double weightKg = 0.0;
    private double heightCm = 0.0;

    /**
     * Chosen day as yyyy-MM-dd; the OK check, both save calls and the date picker parse it back.
     */
    private String date;

    /**
     * All stored entries of the child, used for ruler defaults and for detecting a clash on the
     * chosen date; in ADD mode the last element seeds the rulers.
     */
    private List<DBGrowthData> records = null;
    private int mType = ADD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id defaults to -1 when the extra is missing; if no child can be resolved, the screen
        // closes before any layout is set.
        long childid = getIntent().getLongExtra("child_id", -1);
        child = AccountManager.getInstance().getUser().getChild(childid);
        if (child == null) {
            finish();
        } else {
            mManager = new GrowthManager();
            // Queried before the rulers are set up, because their default values come from these
            // entries.
            records = mManager.query(child);
            mType = getIntent().getIntExtra(TYPE, ADD);
            if (mType == UPDATE_STATURE || mType == UPDATE_WEIGHT) {
                // Update modes need the entry to edit; without it the screen closes.
                record = (DBGrowthData) getIntent().getSerializableExtra(RECORD);
                if (record == null) {
                    finish();
                    return;
                }
            }
            setContentView(R.layout.activity_add_grow_record);
            // Binding must come before the init calls, because all of them write to bound views.
            ButterKnife.bind(this);
            initDate();
            initWeigthRuler();
            initHeightRuler();
            // Opens the ruler that matches the update type; ADD mode selects nothing here.
            if (mType == UPDATE_WEIGHT) {
                select(1);
            } else if (mType == UPDATE_STATURE) {
                select(0);
            }
        }
    }

    private void initDate() {
        if (mType == ADD) {
            updateDate(new Date());
        } else {
            updateDate(TimeUtils.parse(record.getDate(), "yyyy-MM-dd"));
        }
    }

    private void initHeightRuler() {
        mHeightRuler.setStartValue(MIN_HEIGHT);
        mHeightRuler.setEndValue(MAX_HEIGHT);
        mHeightRuler.setPartitionWidthInDP(100);
        mHeightRuler.setPartitionValue(1);
        mHeightRuler.setSmallPartitionCount(10);
        mHeightRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value, boolean isTouched) {
                // Only user drags change the stored value and highlight the height label, while
                // the tip text follows every change.
                if (isTouched) {
                    mHeight.setSelected(true);
                    updateHeight(value);
                }
                updateHeightTip(value);
            }
        });

        // Stays 0.0 when ADD mode has no stored entries.
        double defaultValue = 0.0;
        if (mType == ADD) {
            mTitle.setText(R.string.grow_title);
            if (records != null && records.size() > 0) {
                defaultValue = records.get(records.size() - 1).getHeightCm();
            }
        } else {
            mTitle.setText(R.string.update_grow_title);
            defaultValue = record.getHeightCm();
        }
        // The label and heightCm take the unclamped value, while the ruler position is clamped to
        // 30..150. For example, a stored 160.0 is shown and kept as 160.0, so OK reports the
        // maximum until the ruler is dragged.
        updateHeight(defaultValue);
        if (defaultValue > MAX_HEIGHT) {
            defaultValue = MAX_HEIGHT;
        } else if (defaultValue < MIN_HEIGHT) {
            defaultValue = MIN_HEIGHT;
        }
        mHeightRuler.setOriginValue(defaultValue);
    }

    private void initWeigthRuler() {
        // Weight runs 0..50 kg and uses the same 1-unit partitions, each split into 10 small
        // steps, as the height ruler.
        mWeightRuler.setStartValue(MIN_WEIGHT);
        mWeightRuler.setEndValue(MAX_WEIGHT);
        mWeightRuler.setPartitionWidthInDP(100);
        mWeightRuler.setPartitionValue(1);
        mWeightRuler.setSmallPartitionCount(10);
        mWeightRuler.setCurrentValue(0);
        mWeightRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value, boolean isTouched) {
                if (isTouched) {
                    mWeight.setSelected(true);
                    updateWeigth(value);
                }
                updateWightTip(value);
            }
        });
        double defaultValue = 0.0;
        if (mType == ADD) {
            if (records != null && records.size() > 0) {
                defaultValue = records.get(records.size() - 1).getWeightKg();
            }
        } else {
            defaultValue = record.getWeightKg();
        }
        // Same pattern as height: the unclamped value is stored and shown, and the clamped value
        // sets the ruler position.
        updateWeigth(defaultValue);
        if (defaultValue > MAX_WEIGHT) {
            defaultValue = MAX_WEIGHT;
        } else if (defaultValue < MIN_WEIGHT) {
            defaultValue = MIN_WEIGHT;
        }
        mWeightRuler.setOriginValue(defaultValue);
    }

    private void updateHeight(double height) {
        // Stores the rounded value, while the label shows the raw value through formatStr, which
        // also prints one decimal.
        heightCm = format(height);
        mHeight.setText(formatStr(height));
    }

    private void updateHeightTip(double height) {
        mHeightTip.setText(String.format("%scm", formatStr(height)));
    }

    private void updateWeigth(double weight) {
        weightKg = format(weight);
        mWeight.setText(formatStr(weight));
    }

    private void updateWightTip(double weight) {
        mWeightTip.setText(String.format("%skg", formatStr(weight)));
    }

    /**
     * Normalizes the date through Calendar and formats it as yyyy-MM-dd. The label shows the today
     * string when that matches the current day's formatted date, and the date text otherwise.
     */
    private void updateDate(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        date = TimeUtils.format(calendar.getTime(), "yyyy-MM-dd");
        if (TimeUtils.format(new Date(), "yyyy-MM-dd").equals(date)) {
            mDate.setText(R.string.today);
        } else {
            mDate.setText(date);
        }
    }

    /**
     * 0 selects the height label and shows animator child 0; 1 does the same for weight and child
     * 1; 2 marks the date container and opens the date picker. The three selected states are
     * mutually exclusive.
     */
    private void select(int swtich) {
        mHeight.setSelected(swtich == 0);
        mWeight.setSelected(swtich == 1);
        mContainer.setSelected(swtich == 2);
        if (swtich == 0) {
            va.setDisplayedChild(0);
        } else if (swtich == 1) {
            va.setDisplayedChild(1);
        } else if (swtich == 2) {
            showDateDialog();
        }
    }

    @Override
    @OnClick({R.id.iv_add_back, R.id.tv_add_ok, R.id.tv_grow_height, R.id.tv_grow_weight, R.id.ll_add_container})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_back:
                finish();
                break;
            case R.id.tv_add_ok:
                // Checks run in order: height over 150, then weight over 50, then both zero; a
                // single zero value on its own is accepted.
                if (heightCm > MAX_HEIGHT) {
                    ToastMaster.shortToast(getString(R.string.stature_max, MAX_HEIGHT));
                } else if (weightKg > MAX_WEIGHT) {
                    ToastMaster.shortToast(getString(R.string.weight_max, MAX_WEIGHT));
                } else if (heightCm == 0 && weightKg == 0) {
                    ToastMaster.shortToast(R.string.stature_weight_not_be_zero);
                } else {
                    if (child != null) {
                        Date curDate = TimeUtils.parse(date, "yyyy-MM-dd");
                        boolean multiple = false;
                        // r starts as the edited entry (null in ADD mode) and is replaced by any
                        // other entry found on the chosen day.
                        DBGrowthData r = record;
                        String tip = "%s的成长数据已经存在,保存后会覆盖已有的数据,是否保存数据?";
                        // look for another record on the chosen date
                        for (int i = 0; i < records.size(); i++) {
                            DBGrowthData gd = records.get(i);
                            // The entry being edited is matched by event id and skipped, so
                            // keeping its own date does not count as a clash.
                            if (record != null && gd.getEventId().equals(record.getEventId())) {
                            } else {
                                if (curDate.equals(TimeUtils.parse(gd.getDate(), "yyyy-MM-dd"))) {
                                    multiple = true;
                                    r = gd;
                                    break;
                                }
                            }
                        }
                        final DBGrowthData ur = r;
                        // A clash on the date asks for confirmation and then overwrites that other
                        // entry by its event id, even in ADD mode, instead of adding a new entry.
                        if (multiple) {
                            SimpleChooseDialog.show(this, String.format(tip, TimeUtils.format(date, "yyyy-MM-dd", "yyyy年MM月dd日")),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateGrowUp(ur);
                                        }
                                    });
                        } else {
                            // With no clash, ADD posts a new entry directly, while update modes
                            // confirm before updating the edited entry.
                            if (mType == ADD) {
                                saveGrowUp();
                            } else {
                                SimpleChooseDialog.show(this, R.string.update_grow_tip, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateGrowUp(ur);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case R.id.tv_grow_height:
                select(0);
                break;
            case R.id.tv_grow_weight:
                select(1);
                break;
            case R.id.ll_add_container:
                select(2);
                break;
        }
    }

    private void saveGrowUp() {
        // Month age is computed from the chosen date, not from today, and is sent with the values;
        // no local copy is written on this path.
        float birthMoth = child.getMonthApart(TimeUtils.parse(date, "yyyy-MM-dd"));
        API.addGrowUp(this, child.getId(), birthMoth, date, heightCm, weightKg, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void updateGrowUp(final DBGrowthData record) {
        final float birthMoth = child.getMonthApart(TimeUtils.parse(date, "yyyy-MM-dd"));
        API.updateGrowUp(this, record.getEventId(), birthMoth, date, heightCm, weightKg, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                setResult(RESULT_OK);
                // After the server accepts the update, the same values are copied into the entry
                // and stored locally through GrowthManager before the screen closes.
                record.setDate(date);
                record.setHeightCm(heightCm);
                record.setWeightKg(weightKg);
                record.setMoonAge(birthMoth);
                mManager.insertOrUpdate(child.getId(), record);
                finish();
            }
        });
    }

    private String formatStr(double value) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(value);
    }

    // rounds to one decimal place
    private double format(double value) {
        // For example, 72.46 becomes 724.6, rounds to 725, and returns 72.5.
        return (int) Math.round(value * 10) / 10.0;
    }

    private void showDateDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        // The picker range runs from the child's birthday to now, and the picker opens on the
        // currently chosen day.
        datePickerDialog.getDatePicker().setMinDate(TimeUtils.parse(child.getBirthday(), "yyyy-MM-dd").getTime());
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
            @Override
            public void onPickDate(Calendar calendar) {
                updateDate(calendar.getTime());
            }
        });
        datePickerDialog.setDate(TimeUtils.parse(date, "yyyy-MM-dd"));
        datePickerDialog.show();
    }

    public static void launchAddNew(Activity context, long childid) {
        Intent intent = new Intent(context, AddBabyGrowingRecordActivity.class);
        intent.putExtra("child_id", childid);
        intent.putExtra(TYPE, ADD);
        // Both launchers use request code 100; the caller receives RESULT_OK only after a
        // successful save.
        context.startActivityForResult(intent, 100);
    }

    public static void launchUpdate(Activity context, long childid, int updateType, DBGrowthData record) {
        Intent intent = new Intent(context, AddBabyGrowingRecordActivity.class);
        intent.putExtra("child_id", childid);
        // onCreate reads updateType back, and only the values 1 and 2 make it read the serialized
        // record.
        intent.putExtra(TYPE, updateType);
        intent.putExtra(RECORD, record);
        context.startActivityForResult(intent, 100);
    }
}
