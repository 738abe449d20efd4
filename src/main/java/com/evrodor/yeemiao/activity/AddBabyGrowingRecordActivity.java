/*
 * Screen for entering or editing a child's height and weight for one date and sending them to the
 * server. launchAddNew and launchUpdate put the child id, a mode and, for updates, the record into
 * the intent. onCreate loads the child and its existing records through GrowthManager, then seeds
 * the date and both rulers from the edited record or, when adding, from the last record in the
 * list. Ruler callbacks keep heightCm and weightKg rounded to one decimal. The OK click checks
 * these values, looks for another record on the same date, and saves a new record or updates one
 * after confirmation. A successful request sets RESULT_OK and finishes.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.manager.GrowthManager;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.yeemiao.widget.materialdesign.view.ImageView;
import com.evrodor.yeemiao.widget.materialdesign.view.RulerView;

import ics.datepicker.DatePickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddBabyGrowingRecordActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys; the child id travels under the literal key "child_id".
     */
    private static final String RECORD = "record";
    private static final String TYPE = "TYPE";

    /**
     * Modes read from the TYPE extra; UPDATE_STATURE opens the height ruler, UPDATE_WEIGHT opens
     * the weight ruler, and both require a RECORD extra.
     */
    private static final int ADD = 0;
    private static final int UPDATE_STATURE = 1;
    private static final int UPDATE_WEIGHT = 2;

    /**
     * Height ruler bounds in cm; the OK check also rejects heights above MAX_HEIGHT.
     */
    private static final int MIN_HEIGHT = 30;
    private static final int MAX_HEIGHT = 150;

    /**
     * Weight ruler bounds in kg; the OK check also rejects weights above MAX_WEIGHT.
     */
    private static final int MIN_WEIGHT = 0;
    private static final int MAX_WEIGHT = 50;

    Child child;

    TextView mHeight;
    TextView mWeight;
    private TextView mDate;
    private ViewAnimator va;
    private TextView mOk;

    GrowthManager mManager;
    private TextView mTitle;

    /**
     * Values sent to the server, always rounded to one decimal; both being zero means nothing was
     * entered.
     */
    double weightKg = 0;
    double heightCm = 0;
    /**
     * The chosen date as a "yyyy-MM-dd" string; save, update, the duplicate check and the date
     * picker all read it.
     */
    String date;
    private TextView mHeightTip;
    private TextView mWeightTip;
    private RulerView mHeightRuler;
    private RulerView mWeightRuler;
    private LinearLayout mContainer;
    private ImageView mBack;
    private DBGrowthData record;
    /**
     * The child's existing records: the last one gives the defaults when adding, and the OK click
     * scans all of them for a clash on the chosen date.
     */
    private List<DBGrowthData> records = null;
    private int mType = ADD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long id = getIntent().getLongExtra("child_id", -1);
        child = mUser.getChild(id);
        if (child == null) {
            finish();
        }
        mManager = new GrowthManager();
        records = mManager.getRecords(child);

        // When the extra is absent, the screen falls back to adding a new record.
        mType = getIntent().getIntExtra(TYPE, ADD);

        if (mType == UPDATE_STATURE || mType == UPDATE_WEIGHT) {
            //获取记录
            record = (DBGrowthData) getIntent().getSerializableExtra(RECORD);
            // Both update modes depend on the record, so the screen finishes before any views are
            // set up.
            if (record == null) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_add_grow_record);
        mTitle = (TextView) findViewById(R.id.tv_add_title);

        mWeight = (TextView) findViewById(R.id.tv_grow_weight);
        mHeight = (TextView) findViewById(R.id.tv_grow_height);
        mContainer = (LinearLayout) findViewById(R.id.ll_add_container);
        mBack = (ImageView) findViewById(R.id.iv_add_back);

        mDate = (TextView) findViewById(R.id.tv_add_date);
        mOk = (TextView) findViewById(R.id.tv_add_ok);
        va = (ViewAnimator) findViewById(R.id.va);
        // These calls write to mDate, mTitle, mHeight and mWeight, so those views must be looked
        // up first.
        initDate();
        initWeigthRuler();
        initHeightRuler();

        // In ADD mode no tab is selected and the ViewAnimator keeps its default child.
        if (mType == UPDATE_WEIGHT) {
            select(1);
        } else if (mType == UPDATE_STATURE) {
            select(0);
        }
        mHeight.setOnClickListener(this);
        mWeight.setOnClickListener(this);
        mContainer.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initDate() {
        if (mType == ADD) {
            updateDate(new Date());
        } else {
            //时间
            updateDate(DateUtils.parse(record.getDate(), "yyyy-MM-dd"));
        }
    }

    /**
     * 初始化身高标尺
     */
    private void initHeightRuler() {
        mHeightRuler = (RulerView) findViewById(R.id.rv_height_ruler);
        mHeightTip = (TextView) findViewById(R.id.tv_height);
        mHeightRuler.setStartValue(MIN_HEIGHT);
        mHeightRuler.setEndValue(MAX_HEIGHT);
        mHeightRuler.setPartitionWidthInDP(100);
        mHeightRuler.setPartitionValue(1);
        mHeightRuler.setSmallPartitionCount(10);
        // Only when the ruler reports onRangeClick is the value stored in heightCm and the height
        // tab marked selected; any other change updates just the tip label.
        mHeightRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value, boolean onRangeClick) {
                if (onRangeClick) {
                    mHeight.setSelected(true);
                    updateHeight(value);
                }
                updateHeightTip(value);
            }
        });
        // Stays 0 when adding for a child with no earlier records.
        double height = 0;
        if (mType == ADD) {
            mTitle.setText(R.string.grow_title);
            if (records != null && records.size() > 0) {
                DBGrowthData last = records.get(records.size() - 1);
                height = last.getHeightCm();
            }
        } else {
            mTitle.setText(R.string.update_grow_title);
            height = record.getHeightCm();
        }

        // heightCm takes the unclamped value, and only the ruler's start position is clamped to
        // 30–150; a stored height of 0 keeps heightCm at 0 while the ruler opens at 30.
        updateHeight(height);
        if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        } else if (height < MIN_HEIGHT) {
            height = MIN_HEIGHT;
        }
        mHeightRuler.setOriginValue(height);

    }

    /**
     * 初始化体重标尺
     */
    private void initWeigthRuler() {
        mWeightRuler = (RulerView) findViewById(R.id.rv_weight_ruler);
        mWeightTip = (TextView) findViewById(R.id.tv_weight);
        mWeightRuler.setStartValue(MIN_WEIGHT);
        mWeightRuler.setEndValue(MAX_WEIGHT);
        mWeightRuler.setPartitionWidthInDP(100);
        mWeightRuler.setPartitionValue(1);
        mWeightRuler.setSmallPartitionCount(10);
        mWeightRuler.setCurrentValue(0);
        // Same rule as the height ruler: weightKg changes only on onRangeClick.
        mWeightRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value, boolean onRangeClick) {
                if (onRangeClick) {
                    mWeight.setSelected(true);
                    updateWeigth(value);
                }
                updateWightTip(value);
            }
        });
        double weight = 0;
        if (mType == ADD) {
            if (records != null && records.size() > 0) {
                DBGrowthData last = records.get(records.size() - 1);
                weight = last.getWeightKg();
            }
        } else {
            weight = record.getWeightKg();
        }

        updateWeigth(weight);

        // Only the ruler position is clamped to 0–50; weightKg keeps the value passed above.
        if (weight > MAX_WEIGHT) {
            weight = MAX_WEIGHT;
        } else if (weight < MIN_WEIGHT) {
            weight = MIN_WEIGHT;

        }
        mWeightRuler.setOriginValue(weight);


    }


    /**
     * The label and the stored value both carry one decimal, but the label is rounded by
     * DecimalFormat and the stored value by Math.round.
     */
    final void updateHeight(double value) {
        heightCm = roundToOneDecimal(value);
        mHeight.setText(formatValue(value));
    }

    final void updateHeightTip(double value) {
        mHeightTip.setText(String.format("%scm", formatValue(value)));
    }

    final void updateWeigth(double value) {
        weightKg = roundToOneDecimal(value);
        mWeight.setText(formatValue(value));
    }

    final void updateWightTip(double value) {
        mWeightTip.setText(String.format("%skg", formatValue(value)));
    }

    /**
     * The date is normalised to "yyyy-MM-dd". If it equals today's string the label shows the
     * "today" text; otherwise it shows the date itself.
     */
    final void updateDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        this.date = DateUtils.format(c.getTime(), "yyyy-MM-dd");
        if (DateUtils.format(new Date(), "yyyy-MM-dd").equals(this.date)) {
            mDate.setText(R.string.today);
        } else {
            mDate.setText(this.date);
        }
    }

    /**
     * 0 selects height and 1 selects weight, each switching the ViewAnimator page; 2 marks the
     * date row and opens the picker without changing the page.
     */
    private void select(int selection) {
        mHeight.setSelected(selection == 0);
        mWeight.setSelected(selection == 1);
        mContainer.setSelected(selection == 2);
        if (selection == 0) {
            va.setDisplayedChild(0);
        } else if (selection == 1) {
            va.setDisplayedChild(1);
        } else if (selection == 2) {
            showDateDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_back:
                finish();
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
            case R.id.tv_add_ok:
                // The checks run in order: height too large, weight too large, then both zero. One
                // zero value alone passes, so height 0 with weight 8.5 is accepted.
                if (heightCm > MAX_HEIGHT) {
                    ToastUtils.show(getString(R.string.stature_max, MAX_HEIGHT));
                } else if (weightKg > MAX_WEIGHT) {
                    ToastUtils.show(getString(R.string.weight_max, MAX_WEIGHT));
                } else if (heightCm == 0 && weightKg == 0) {
                    ToastUtils.show(R.string.stature_weight_not_be_zero);
                } else if (child != null) {
                    // Despite the name, this is the chosen date, parsed back from the stored
                    // string.
                    Date today = DateUtils.parse(date, "yyyy-MM-dd");
                    // update defaults to the record being edited, which is null when adding.
                    DBGrowthData update = record;
                    boolean has = false;
                    for (int i = 0; i < records.size(); i++) {
                        DBGrowthData e = records.get(i);
                        // The edited record is skipped so it never counts as a clash with itself.
                        if (record != null && e.getEventId().equals(record.getEventId())) {
                            continue;
                        }
                        Date d = DateUtils.parse(e.getDate(), "yyyy-MM-dd");
                        // Both dates come from the same pattern, so records on the same day
                        // compare equal.
                        if (today.equals(d)) {
                            update = e;
                            has = true;
                            break;
                        }
                    }
                    final DBGrowthData data = update;
                    // On a clash, confirming overwrites the other record on that date through its
                    // event id; the record opened for editing is not sent.
                    if (has) {
                        //如果已经存在此日的数据
                        ConfirmDialog.show(this, String.format("%s的成长数据已经存在,保存后会覆盖已有的数据,是否保存数据?", DateUtils
                                .convert(date, "yyyy-MM-dd", "yyyy年MM月dd日")), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateGrowUp(data);
                            }
                        });
                    } else {
                        // With no clash, a new entry is saved at once, while an edit asks for
                        // confirmation and then updates the opened record.
                        if (mType == ADD) {
                            saveGrowUp();
                        } else {
                            ConfirmDialog.show(this, R.string.update_grow_tip, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateGrowUp(data);
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    private void saveGrowUp() {
        String birthday = child.getBirthday();
        Date date = DateUtils.parse(this.date, "yyyy-MM-dd");
        Date birth = DateUtils.parse(birthday, "yyyy-MM-dd");
        // The age in months between the birthday and the chosen date is sent with the date, height
        // and weight.
        final float moonAge = DateUtils.monthsBetween(birth, date);
        ApiRequests.saveGrowth(this, child.getId(), moonAge, this.date, heightCm, weightKg, new ApiCallback<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                // On success the local GrowthManager records are left untouched; the caller is
                // told only through RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

        });
    }


    final void updateGrowUp(final DBGrowthData record) {
        String birthday = child.getBirthday();
        Date date = DateUtils.parse(this.date, "yyyy-MM-dd");
        Date birth = DateUtils.parse(birthday, "yyyy-MM-dd");
        final float moonAge = DateUtils.monthsBetween(birth, date);
        // The record's event id tells the server which entry to replace.
        ApiRequests.updateGrowth(this, record.getEventId(), moonAge, this.date, heightCm, weightKg, new ApiCallback<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                setResult(RESULT_OK);

                // After the server accepts, the same values are copied into the record and passed
                // to GrowthManager so local data matches.
                record.setDate(AddBabyGrowingRecordActivity.this.date);
                record.setHeightCm(AddBabyGrowingRecordActivity.this.heightCm);
                record.setWeightKg(AddBabyGrowingRecordActivity.this.weightKg);
                record.setMoonAge(moonAge);
                mManager.updateRecord(child.getId(), record);

                finish();
            }

        });
    }

    /**
     * The "0.0" pattern always shows one decimal, so 72 becomes "72.0".
     */
    private String formatValue(double d) {
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(d);
    }

    /**
     * Rounds half up to one decimal: 72.46 × 10 = 724.6, rounds to 725, and 725 / 10 gives 72.5.
     */
    private double roundToOneDecimal(double d) {
        d *= 10;
        d = Math.round(d);
        int i = (int) d;
        return (double) i / 10;
    }

    private void showDateDialog() {
        DatePickerDialog picker = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        // Selectable dates run from the child's birthday up to the current moment.
        picker.getDatePicker().setMinDate(DateUtils.parse(child.getBirthday(), "yyyy-MM-dd").getTime());
        picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        picker.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
            @Override
            public void onPickDate(Calendar calendar) {
                updateDate(calendar.getTime());
            }
        });
        // The picker opens on the currently chosen date, and a pick goes through updateDate.
        picker.setDate(DateUtils.parse(date, "yyyy-MM-dd"));
        picker.show();
    }
    
    /**
     * Request code 100; the caller can refresh when the result is RESULT_OK.
     */
    public static void launchAddNew(Activity activity, long childId) {
        Intent intent = new Intent(activity, AddBabyGrowingRecordActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra(TYPE, ADD);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * type should be UPDATE_STATURE or UPDATE_WEIGHT, and record is read back as a Serializable
     * extra; onCreate finishes the screen if it is missing.
     */
    public static void launchUpdate(Activity activity, long childId, int type, DBGrowthData record) {
        Intent intent = new Intent(activity, AddBabyGrowingRecordActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra(TYPE, type);
        intent.putExtra(RECORD, record);
        activity.startActivityForResult(intent, 100);
    }
}
