/*
 * Lets the user bind a child to the account in one of two modes, chosen by an intent extra. Match
 * mode finds an existing record from a birth date plus a phone number or child code. Manual mode
 * collects a name, birth date, sex and an optional vaccination point. initView reads the extras,
 * hides the fields the mode does not use and attaches text watchers that only recolour the submit
 * button. The date picker fills babyBirthday, which relateBaby then validates before calling the
 * relate API or handing off to FamilyRelationActivity. A code can also arrive from a QR scan
 * through onActivityResult, and the static launch methods build the intents this screen reads.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.model.api.response.RegionInfoResponse;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.yeemiao.model.api.response.StringResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.common.util.LunarDate;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;

import ics.datepicker.SimplePickerDialog;
import ics.datepicker.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 绑定孩子信息
 */
public class AddBabyInfoActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by the static launch methods and read back in initView, so both
     * sides must use the same constants.
     */
    private static final String ADD_TYPE = "add_type";
    private static final String CITY_NAME = "city_name";
    private static final String CHILD_ID = "child_id";
    private static final String REGION_ID = "region_id";
    private static final String REGION_TYPE = "region_type";

    /**
     * 匹配孩子信息
     */
    private static final int MATCH = 0;
    /**
     * 手动添加孩子信息
     */
    private static final int MANUAL = 1;
    /**
     * 添加类型，MATCH为匹配孩子，MANUAL为手动添加孩子
     */
    private int mAddType = MANUAL;
    /**
     * Both default to -1 when the extra is absent. Region type 1 accepts a phone or a code in
     * relateBaby, and type 2 hides the phone field in initView. Any other value still shows the
     * phone field, but relateBaby then requires a code.
     */
    private long mRegionId = -1;
    private long mRegionType = -1;
    private String mCityName = "";
    /**
     * -1 means no existing child; relateBaby sends null instead of the id in that case.
     */
    long mChildId = -1;

    TextView birth;
    TextView relname;// 昵称
    private View ckSex;
    private CheckedTextView ckBoy;
    private CheckedTextView ckGirl;
    private TextView qcode;
    /**
     * In manual mode the tag of this view holds the id of the chosen vaccination point, and
     * relateBaby reads it back.
     */
    TextView iPoint;
    EditText pnum;
    EditText code;
    private View rlcode;
    RoundRectTextView okBtn;
    /**
     * 出生日期，格式 yyyy-MM-dd HH:mm:ss
     */
    String babyBirthday;

    /**
     * Request code for the scanner activity, matched again in onActivityResult.
     */
    private static final int REQUEST_QRCODE = 1;
    /**
     * Built lazily on the first open and then reused, so its min and max dates are computed once,
     * relative to that first open.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Set to true when a scan returns RESULT_OK and stays true for the life of the activity;
     * relateBaby uses it to report relate type 2.
     */
    private boolean isQrCode = false;

    /**
     * Watcher for manual mode. It is also attached to the birth text view, so picking a date
     * re-runs the check; this works because the date listener sets babyBirthday before it calls
     * birth.setText.
     */
    private TextWatcher manualInputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Re-reads the fields instead of using s, because one watcher instance serves several
        // views.
        public void afterTextChanged(Editable s) {
            String baby_name = relname.getText().toString();
            if (!StringUtils.isEmpty(babyBirthday) && InputValidator.isValidName(baby_name)) {
                okBtn.setRectColor(
                        getResources().getColor(
                                R.color.blue_theme));
            } else {
                okBtn.setRectColor(
                        getResources().getColor(
                                R.color.gray_e3e3e3));
            }
        }
    };

    /**
     * Watcher for match mode. It only changes the button colour; the button stays clickable, and
     * relateBaby repeats its own checks.
     */
    private TextWatcher matchInputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String phone = pnum.getText().toString();
            String code = AddBabyInfoActivity.this.code.getText().toString();

            // Example: with a birthday chosen, phone "123" rejected by isValidPhone and an empty
            // code, the button is grey; typing "A1" into the code field turns it blue.
            if (!StringUtils.isEmpty(babyBirthday) && (InputValidator.isValidPhone(phone, false) || !StringUtils.isEmpty(code))) {
                okBtn.setRectColor(
                        getResources().getColor(
                                R.color.blue_theme));
            } else {
                okBtn.setRectColor(
                        getResources().getColor(
                                R.color.gray_e3e3e3));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_baby_info);
        initView();
    }

    @Override
    protected void addToStack() {
        // Registers this screen in the shared activity stack under the tag "add_baby".
        mActivityStack.push(this, "add_baby");
    }

    private void initView() {
        // Defaults to 1, which is MANUAL, when no mode extra is present.
        mAddType = getIntent().getIntExtra(ADD_TYPE, 1);
        mCityName = getIntent().getStringExtra(CITY_NAME);
        mRegionId = getIntent().getLongExtra(REGION_ID, -1);
        // The launch methods put the region type as an int, so it is read with getIntExtra and
        // widened to long; it stays -1 when absent, as in launchManualBaby.
        mRegionType = getIntent().getIntExtra(REGION_TYPE, -1);
        mChildId = getIntent().getLongExtra(CHILD_ID, -1);
        TextView tip = (TextView) findViewById(R.id.tip);
        birth = (TextView) findViewById(R.id.birth);
        relname = (TextView) findViewById(R.id.relname);
        iPoint = (TextView) findViewById(R.id.point);
        ckSex = findViewById(R.id.ckSex);
        ckBoy = (CheckedTextView) findViewById(R.id.ckboy);
        ckGirl = (CheckedTextView) findViewById(R.id.ckgirl);
        pnum = (EditText) findViewById(R.id.pnum);
        rlcode = findViewById(R.id.rl_code);
        qcode = (TextView) findViewById(R.id.qcode);
        code = (EditText) findViewById(R.id.code);
        okBtn = (RoundRectTextView) findViewById(R.id.submit);
        // The city name is shown as the action bar's left text only when it is non-empty; the
        // launch methods may pass null.
        if (!StringUtils.isEmpty(mCityName)) {
            mActionBarHost.setLeftText(mCityName);
        }
        // Manual mode hides the phone and code inputs and watches the name, birth and point views.
        if (mAddType == MANUAL) {
            setTitle(R.string.add_baby_info);
            tip.setText(R.string.user_add_baby_hint);
            okBtn.setText(R.string.add_baby);

            relname.addTextChangedListener(manualInputWatcher);
            birth.addTextChangedListener(manualInputWatcher);
            iPoint.addTextChangedListener(manualInputWatcher);

            birth.setOnClickListener(this);
            ckBoy.setOnClickListener(this);
            ckGirl.setOnClickListener(this);
            iPoint.setOnClickListener(this);

            pnum.setVisibility(View.GONE);
            rlcode.setVisibility(View.GONE);
        } else {
            setTitle(R.string.sync_baby_info);

            tip.setText(R.string.match_add_baby_hint);
            okBtn.setText(R.string.sumbmit_baby_info);

            ckSex.setVisibility(View.GONE);
            relname.setVisibility(View.GONE);
            iPoint.setVisibility(View.GONE);

            // For region type 2 the phone field, its divider and the tip are hidden, and pnum gets
            // no watcher, so the code is the only identifier.
            if (mRegionType == 2) {
                pnum.setVisibility(View.GONE);
                findViewById(R.id.pnumDivider).setVisibility(View.GONE);
                findViewById(R.id.tip_layout).setVisibility(View.GONE);
            } else {
                pnum.addTextChangedListener(matchInputWatcher);
            }
            findViewById(R.id.ckDivider).setVisibility(View.GONE);
            birth.setOnClickListener(this);
            qcode.setOnClickListener(this);

            // Picking a date changes the birth text, which re-evaluates the button colour.
            birth.addTextChangedListener(matchInputWatcher);
            code.addTextChangedListener(matchInputWatcher);
        }

        okBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDateChooseDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar date = Calendar.getInstance();
            // The latest selectable date is now. The same Calendar is then moved back 18 years for
            // the earliest date, which is why the max is set before the add.
            datePickerDialog.getDatePicker().setMaxDate(date.getTimeInMillis());

            date.add(Calendar.YEAR, -18);
            datePickerDialog.getDatePicker().setMinDate(date.getTimeInMillis());
            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                public void onPickDate(Calendar calendar) {
                    // Stores the full timestamp for the API in babyBirthday. It displays the
                    // Gregorian date followed by the lunar date text from index 5 onward.
                    LunarDate lunarCalendar = new LunarDate(calendar);
                    babyBirthday = DateUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
                    birth.setText(String.format("%1$s(农历:%2$s)", DateUtils.format(calendar.getTime(), "yyyy-MM-dd"), lunarCalendar.toString().substring(5)));
                }
            });
        }
        // Re-opening seeds the picker from the displayed birth text, or from today when nothing
        // has been picked yet.
        if (!datePickerDialog.isShowing()) {
            Calendar date = Calendar.getInstance();
            String dateStr;
            if (TextUtils.isEmpty(dateStr = birth.getText().toString())) {
                date.setTime(new Date());
            } else {
                date.setTime(DateUtils.parse(dateStr, "yyyy-MM-dd"));
            }
            datePickerDialog.setDate(date.getTime());
            datePickerDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                relateBaby();
                break;
            case R.id.birth:
                // 弹出选择器
                showDateChooseDialog();
                break;
            case R.id.point:
                // Requests page 1 with a page size of 9999 for the current region, so the picker
                // receives the whole list in one response.
                ApiRequests.getHospitalList(this, null, null, mRegionId, null, 1, 9999, new ApiCallback<HospitalListResponse>() {
                    @Override
                    public void onSuccess(final HospitalListResponse response) {
                        SimplePickerDialog choiceDialog = new SimplePickerDialog(AddBabyInfoActivity.this, "请选择接种点");
                        // The names in ss share their indices with response.getData(), so the
                        // index in onSelect maps straight to the matching id. For a null or empty
                        // list, a single placeholder row is shown with no select listener, so
                        // choosing it leaves iPoint unchanged.
                        if (response.getData() != null && response.getData().size() != 0) {
                            final String[] ss = new String[response.getData().size()];
                            for (int i = 0; i < ss.length; i++) {
                                ss[i] = response.getData().get(i).getName();
                            }
                            choiceDialog.setSelectListener(new SimplePickerDialog.OnSelectListener() {
                                @Override
                                public void onSelect(SimplePickerDialog dialog, int index) {
                                    // relateBaby casts this tag to Long; the tag stays null when
                                    // no point was picked.
                                    iPoint.setTag(response.getData().get(index).getId());
                                    iPoint.setText(response.getData().get(index).getName());
                                }
                            });
                            choiceDialog.setDataAdapter(new SimplePickerDialog.DataAdapter() {
                                @Override
                                public String[] getValues() {
                                    return ss;
                                }
                            });
                        } else {
                            choiceDialog.setDataAdapter(new SimplePickerDialog.DataAdapter() {
                                @Override
                                public String[] getValues() {
                                    return new String[]{"没有找到相关接种单位"};
                                }
                            });
                        }
                        choiceDialog.show();
                    }
                }, true);
                break;
            case R.id.qcode:
                // Opens the barcode scanner; its result comes back in onActivityResult under
                // REQUEST_QRCODE.
                startActivityForResult(new Intent(
                                AddBabyInfoActivity.this, CaptureActivity.class),
                        REQUEST_QRCODE
                );
                break;
            case R.id.ckboy:
                // The two sex options act as a pair: checking one unchecks the other. relateBaby
                // sends 1 when the boy option is checked and 0 otherwise.
                ckBoy.setChecked(true);
                ckGirl.setChecked(false);
                break;
            case R.id.ckgirl:
                ckGirl.setChecked(true);
                ckBoy.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * 添加宝宝
     */
    private void relateBaby() {
        // A birth date is required in both modes and is checked before any mode-specific input.
        if (TextUtils.isEmpty(babyBirthday)) {
            ToastUtils.showToast(R.string.enter_baby_birthday);
            return;
        }
        int relateType;// 0-手机号；1-手动录入编码；2-扫码
        // 匹配
        if (mAddType == MATCH) {
            String phone = pnum.getText().toString();
            String code = this.code.getText().toString();
            // Region type 1 needs a non-empty code or a valid phone. Every other region type needs
            // a code, even if a phone is filled in.
            if (mRegionType == 1) {
                if (StringUtils.isEmpty(code) && !InputValidator.isValidPhone(phone, false)) {
                    ToastUtils.showToast("请输入有效的手机号或者儿童编码,条形码~");
                    return;
                }

            } else {
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入儿童编码或者条形码~");
                    return;
                }
            }
            // A non-empty phone takes precedence over everything else. Example: region type 1 with
            // phone "138" and code "X" passes validation because of the code, yet it is still sent
            // as relateType 0 with both values.
            if (!StringUtils.isEmpty(phone)) {
                relateType = 0;
            } else if (isQrCode && !StringUtils.isEmpty(code)) {
                relateType = 2;
            } else {
                relateType = 1;
            }
            // Blocks repeat taps while the request is in flight; both onSuccess and onError make
            // the button clickable again.
            okBtn.setClickable(false);
            ApiRequests.relateBaby(AddBabyInfoActivity.this, mChildId == -1 ? null : mChildId, phone, code, babyBirthday, mRegionId,
                    relateType, new ApiCallback<RelateBabyResponse>() {

                        @Override
                        public void onSuccess(RelateBabyResponse response) {
                            okBtn.setClickable(true);
                            List<RelateBabyResponse.RelateChild> data = (List<RelateBabyResponse.RelateChild>) response.getData();
                            // Exactly one match opens the family relation step for that child, and
                            // several matches open a list screen. A null or empty result does
                            // nothing beyond re-enabling the button.
                            if (data != null && data.size() == 1) {
                                FamilyRelationActivity.launchByMatchBaby(AddBabyInfoActivity.this, mChildId, data.get(0).childId);
                            } else if (data != null && data.size() > 1) {
                                RelateChildCompleteActivity.launch(AddBabyInfoActivity.this, data);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            super.onError(error);
                            okBtn.setClickable(true);
                        }
                    });
        } else {
            // 手动添加宝宝
            String babyName = relname.getText().toString();
            // Checks run in order (empty, longer than 8 characters, invalid characters), and only
            // the first failure is shown. Manual mode sends no request here; the collected values
            // go to FamilyRelationActivity.
            if (StringUtils.isEmpty(babyName)) {
                ToastUtils.showToast(R.string.enter_baby_name);
            } else if (babyName.length() > 8) {
                ToastUtils.showToast(R.string.max_enter_baby_name);
            } else if (!StringUtils.isValidNameChars(babyName)) {
                ToastUtils.showToast(R.string.incorrect_baby_name_character);
            } else {
                int sex = ckBoy.isChecked() ? 1 : 0;
                Long hospitalId = (Long) iPoint.getTag();
                FamilyRelationActivity.launchByManualBaby(this, babyName,
                        babyBirthday, sex, mRegionId, hospitalId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For region type 1 the scanned content is turned into a child code by an API lookup;
        // otherwise it is used as the code directly. isQrCode is set at once, before the
        // asynchronous lookup returns and whether or not it finds a code.
        if (requestCode == REQUEST_QRCODE) {
            if (resultCode == RESULT_OK) {
                // Reads the scanned text from the "QRCode" extra of the scanner's result intent.
                String queryCode = data.getStringExtra("QRCode");
                if (mRegionType == 1) {
                    ApiRequests.getBabyCodeByQrCode(this, mRegionId, queryCode, new ApiCallback<StringResponse>() {
                        @Override
                        public void onSuccess(StringResponse response) {
                            if (response == null || StringUtils.isEmpty(response.getData())) {
                                ToastUtils.showToast("扫码失败，没找对应的码~");
                            } else {
                                code.setText(response.getData());
                            }
                        }
                    });
                } else {
                    code.setText(queryCode);
                }
                isQrCode = true;
            }
        }
    }

    /**
     * Starts match mode with a known region type and no existing child, so CHILD_ID is -1L.
     */
    public static void launchMatchBaby(Context context, String cityName, long regionId, int regionType) {
        Intent intent = new Intent(context, AddBabyInfoActivity.class);
        intent.putExtra(ADD_TYPE, MATCH);
        intent.putExtra(CITY_NAME, cityName);
        intent.putExtra(CHILD_ID, -1L);
        intent.putExtra(REGION_ID, regionId);
        intent.putExtra(REGION_TYPE, regionType);
        context.startActivity(intent);
    }

    /**
     * Looks up the region first to obtain its srcType for REGION_TYPE. The screen opens only from
     * the success callback, with the given child id.
     */
    public static void launchMatchBaby(final Activity activity, final long childId, final String cityName, final long regionId) {
        ApiRequests.getRegionInfo(activity, regionId, new ApiCallback<RegionInfoResponse>() {
            @Override
            public void onSuccess(RegionInfoResponse response) {
                RegionInfoResponse.Result result = response.getData();
                Intent intent = new Intent(activity, AddBabyInfoActivity.class);
                intent.putExtra(ADD_TYPE, MATCH);
                intent.putExtra(CITY_NAME, cityName);
                intent.putExtra(CHILD_ID, childId);
                intent.putExtra(REGION_ID, regionId);
                intent.putExtra(REGION_TYPE, result.srcType);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Omits CHILD_ID and REGION_TYPE, so initView falls back to -1 for both.
     */
    public static void launchManualBaby(Context context, String cityName, long regionId) {
        Intent intent = new Intent(context, AddBabyInfoActivity.class);
        intent.putExtra(ADD_TYPE, MANUAL);
        intent.putExtra(CITY_NAME, cityName);
        intent.putExtra(REGION_ID, regionId);
        context.startActivity(intent);
    }

}
