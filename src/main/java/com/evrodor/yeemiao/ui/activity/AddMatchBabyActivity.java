/*
 * Lets the user link a baby record by entering a birthday plus either a phone number or a code,
 * after ticking an agreement box. initUI binds the views, reads region, child id, birthday and
 * code from the launching intent, prefills the form, and ticks the agreement shortly after the
 * first draw. Every text or check change re-runs check, which only recolours the submit button. A
 * submit click separately re-validates and then calls submit. submit, checkContent and
 * switchMatchWay are empty hooks for subclasses, and relate is the protected request helper
 * available to them; its response routes to a different screen depending on how many children come
 * back and on their status.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CompoundButton;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.RelateBabyResponse;
import com.evrodor.yeemiao.model.api.response.StringResponse;
import com.evrodor.common.util.LunarDate;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import ics.datepicker.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddMatchBabyActivity extends AddBabyActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in initUI. A missing numeric extra defaults to -1 and a missing
     * string extra to null.
     */
    protected static final String REGION_ID = "region_id";
    protected static final String REGION_TYPE = "region_type";
    protected static final String CHILD_ID = "child_id";
    protected static final String CHILD_BIRTH = "child_birth";
    protected static final String CHILD_FCHILDNO = "child_fchildno";

    /**
     * -1 means the intent supplied no value. relate sends a childId of -1 as null.
     */
    protected long regionId = -1;
    protected int regionType = -1;
    protected long childId = -1;
    @BindView(R.id.pnum)
    EditText pnum;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.birth)
    TextView birth;
    @BindView(R.id.qcode)
    TextView qcode;
    @BindView(R.id.submit)
    RoundRectTextView okBtn;
    @BindView(R.id.relate_agreement)
    CheckBox cbAgreement;
    @BindView(R.id.rl_code)
    View codeLayout;

    @BindView(R.id.switch_tip)
    TextView switchTip;
    @BindView(R.id.switch_tip_layout)
    View switchTipLayout;


    /**
     * Created lazily on the first birth click and then reused, so its date range is fixed when it
     * is created.
     */
    protected DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_match_baby);
        setTitle(R.string.sync_baby_info);
        initUI();
    }

    protected void initUI() {
        // Must run before any bound field below is touched. It fills the @BindView fields and
        // attaches the click, text and check listeners.
        ButterKnife.bind(this);

        childId = getIntent().getLongExtra(CHILD_ID, -1);
        String birthday = getIntent().getStringExtra(CHILD_BIRTH);
        String fchildno = getIntent().getStringExtra(CHILD_FCHILDNO);
        regionId = getIntent().getLongExtra(REGION_ID, -1);
        regionType = getIntent().getIntExtra(REGION_TYPE, -1);

        // The label comes from getAgreement, which returns the cached or default text straight
        // away.
        cbAgreement.setText(getAgreement());

        showLeftCityText(regionId);
        // The extra is parsed as yyyy-MM-dd. Setting it fills babyBirthday, and the resulting
        // birth text change then runs check through the text watcher.
        if (birthday != null) {
            setBirthText(TimeUtils.parse(birthday, "yyyy-MM-dd"));
        }

        if (fchildno != null) {
            code.setText(fchildno);
        }

        // Ticks the agreement box 300 ms after the box is first about to draw. The listener
        // removes itself, so this happens once; the tick fires onCheckedChanged and therefore
        // check.
        cbAgreement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cbAgreement.setChecked(true);
                    }
                }, 300);
                cbAgreement.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    /**
     * Returns the cached agreement text immediately, or the default string resource if nothing is
     * stored. The network call only refreshes the cache, so new text appears the next time the
     * screen opens, not this time. A response is stored only when it is non-empty and the activity
     * is not finishing.
     */
    private String getAgreement() {
        final SP agreementSp = new SP("RELATION_AGREEMENT");
        API.getScancodeAgreement(new ResponseListener<StringResponse>() {
            @Override
            public void onSuccess(StringResponse response) {
                if (!isFinishing() && !StringUtils.isEmpty(response.getData())) {
                    agreementSp.putString("agreement", response.getData());
                }
            }

            @Override
            public void onError(HError error) {
                // 不做处理
            }
        });
        return agreementSp.getString("agreement", getString(R.string.relate_agreement_default));
    }


    private void showDateChooseDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar cal = Calendar.getInstance();
            // The pickable range runs from exactly 18 years before now up to now; for example, the
            // earliest date is today's day and month 18 years ago.
            datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
            cal.add(Calendar.YEAR, -18);
            datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    setBirthText(calendar.getTime());
                }
            });
        }
        if (!datePickerDialog.isShowing()) {
            // Reopens on the date the birth field already shows, or on today if the field is
            // empty.
            Calendar cal = Calendar.getInstance();
            String bDate = birth.getText().toString();
            if (TextUtils.isEmpty(bDate)) {
                cal.setTime(new Date());
            } else {
                cal.setTime(TimeUtils.parse(bDate, "yyyy-MM-dd"));
            }
            datePickerDialog.setDate(cal.getTime());
            datePickerDialog.show();
        }
    }


    protected void setSwitchMatchText(String text) {
        switchTip.setText(text);
    }

    /**
     * Set only by setBirthText. It stays empty until a date is picked or supplied, and check and
     * checkBirth treat that as missing.
     */
    protected String babyBirthday;

    private void setBirthText(Date birthDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        final LunarDate lunarDate = new LunarDate(cal);
        babyBirthday = TimeUtils.format(cal.getTime(), "yyyy-MM-dd");
        // Displays the yyyy-MM-dd date followed, in parentheses, by the lunar date's text with its
        // first five characters dropped.
        birth.setText(String.format("%1$s(农历:%2$s)", TimeUtils.format(cal.getTime(), "yyyy-MM-dd"), lunarDate.toString().substring(5)));
    }

    @OnTextChanged({R.id.pnum, R.id.birth, R.id.code})
    public void afterTextChanged(Editable s) {
        check();
    }

    @OnCheckedChanged(R.id.relate_agreement)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        check();
    }

    /**
     * Turns the button blue only when all three hold: a birthday is set, the phone is valid or the
     * code is non-empty, and the box is ticked. For example, with a birthday set, an empty phone,
     * code "123" and the box ticked, the button is blue; unticking turns it gray. This changes
     * colour only and never disables clicks.
     */
    private void check() {
        String pnumStr = pnum.getText().toString();
        String codeNumStr = code.getText().toString();
        if (!StringUtils.isEmpty(babyBirthday) && (StringUtils.validatePhoneNumber(pnumStr, false) || !StringUtils.isEmpty(codeNumStr)) && cbAgreement.isChecked()) {
            okBtn.setRectColor(getResources().getColor(R.color.blue_theme));
        } else {
            okBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        }
    }


    /**
     * Shared handler for the three click-bound views. The birth text view opens the picker instead
     * of taking typed input.
     */
    @OnClick({R.id.birth, R.id.submit, R.id.switch_tip_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birth:
                showDateChooseDialog();
                break;
            case R.id.submit:
                // The checks short-circuit in the order birthday, content, agreement, so only the
                // first failing check shows its toast.
                if (checkBirth() && checkContent() && checkAgreement()) {
                    submit();
                }
                break;
            case R.id.switch_tip_layout:
                switchMatchWay();
                break;
        }

    }

    private boolean checkAgreement() {
        if (!cbAgreement.isChecked()) {
            ToastMaster.shortToast("请勾选同意隐私条款~");
            return false;
        }
        return true;
    }

    private boolean checkBirth() {
        if (TextUtils.isEmpty(babyBirthday)) {
            ToastMaster.shortToast(R.string.enter_baby_birthday);
            return false;
        }
        return true;
    }

    /**
     * Base version accepts any content; subclasses can add their own rules here.
     */
    protected boolean checkContent() {
        return true;
    }

    /**
     * Runs only after every check has passed; empty in this class.
     */
    protected void submit() {
    }

    protected void switchMatchWay() {
    }

    /**
     * Makes submit unclickable while the request is in flight and makes it clickable again on both
     * success and error, so a second tap cannot send a duplicate request.
     */
    protected void relate(final String phoneNumber, final String childNo, final int relateType) {
        okBtn.setClickable(false);
        // A childId of -1 (none in the intent) is sent as null.
        API.relateChildByPhoneOrCode(this, childId == -1 ? null : childId, phoneNumber,
                childNo, babyBirthday, regionId, relateType, new ResponseListener<RelateBabyResponse>() {
                    @Override
                    public void onSuccess(RelateBabyResponse response) {
                        okBtn.setClickable(true);
                        final List<RelateBabyResponse.RelateChild> childs = response.getData();
                        // When the child is already related, the dialog's click switches to the
                        // first returned child and opens the main screen, but only if the list is
                        // non-empty.
                        if (response.isChildHasRelated()) {
                            SimpleChooseDialog.show(AddMatchBabyActivity.this, "您已同步该宝宝", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (childs != null && childs.size() > 0) {
                                        getUser_2().switchChild(childs.get(0).childId);
                                        MainActivity.launch(AddMatchBabyActivity.this, 0);
                                    }
                                }
                            });
                        } else {
                            // With exactly one match, a non-zero status first shows a warning
                            // dialog; either way the user ends up in FamilyRelationActivity.
                            // Several matches go to RelateChildCompleteActivity. A null or empty
                            // list leaves the user on this screen with the button re-enabled.
                            if (childs != null && childs.size() == 1) {
                                final RelateBabyResponse.RelateChild c = childs.get(0);
                                // 宝宝已被门诊迁出时先提示
                                if (c.status != 0) {
                                    SimpleChooseDialog.show(AddMatchBabyActivity.this, "当前宝宝被门诊迁出，请与门诊联系处理", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FamilyRelationActivity.launchByMatchBaby(AddMatchBabyActivity.this, childId, c.childId);
                                        }
                                    });
                                } else {
                                    FamilyRelationActivity.launchByMatchBaby(AddMatchBabyActivity.this, childId, c.childId);
                                }
                            } else if (childs != null && childs.size() > 1) {
                                RelateChildCompleteActivity.launch(AddMatchBabyActivity.this, childId, childs);
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // Runs the listener's default error handling first, then restores the
                        // button.
                        super.onError(error);
                        okBtn.setClickable(true);
                    }
                });
    }

}
