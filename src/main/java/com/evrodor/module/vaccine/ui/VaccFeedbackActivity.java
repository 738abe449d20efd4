/*
 * Form for reporting a child's reaction after vaccination: one choice each of body temperature
 * (three options), local swelling and local hardness (four each), plus the vaccination time, the
 * vaccines given, an optional description and up to three images. initData loads the child named
 * in the intent, closing the screen if it is unknown, and prefills vaccines and date from its last
 * complete vaccine group. onClick keeps one highlighted option per group in the selected fields.
 * onSubmitClick requires all three choices, and publish maps them to numeric codes and posts them.
 * While the description is edited, a tip layout collapses by height animation and later expands
 * again.
 */
package com.evrodor.module.vaccine.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultInoculateFeedback;
import com.evrodor.module.base.manager.VaccineManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.yeemiao.R;

import ics.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 接种反馈
 * Intent
 * childId: 宝宝id
 */
@Route(path = "/vaccine/activity/vaccine_feedback")
public class VaccFeedbackActivity extends PublishContentActivity implements View.OnClickListener {

    /**
     * 宝宝id
     */
    long childId;

    /**
     * 温度选项1
     */
    RoundRectTextView temperatureOption1;
    /**
     * 温度选项2
     */
    RoundRectTextView temperatureOption2;
    /**
     * 温度选项3
     */
    RoundRectTextView temperatureOption3;

    /**
     * 选择的温度
     */
    RoundRectTextView selectedTemperature;

    /**
     * 选择肿胀尺寸1
     */
    RoundRectTextView swellingOption1;
    /**
     * 选择肿胀尺寸2
     */
    RoundRectTextView swellingOption2;
    /**
     * 选择肿胀尺寸3
     */
    RoundRectTextView swellingOption3;
    /**
     * 选择肿胀尺寸4
     */
    RoundRectTextView swellingOption4;

    /**
     * 选择硬结尺寸1
     */
    RoundRectTextView hardnessOption1;
    /**
     * 选择硬结尺寸2
     */
    RoundRectTextView hardnessOption2;
    /**
     * 选择硬结尺寸3
     */
    RoundRectTextView hardnessOption3;
    /**
     * 选择硬结尺寸4
     */
    RoundRectTextView hardnessOption4;

    /**
     * 选择肿胀尺寸
     */
    RoundRectTextView selectedSwelling;
    /**
     * 硬结尺寸
     */
    RoundRectTextView selectedHardness;

    /**
     * 接种日期
     */
    TextView inoculateDateView;
    /**
     * 接种日期
     */
    Date inoculateDate;

    /**
     * 日历
     */
    DatePickerDialog datePicker;

    /**
     * 接种疫苗
     */
    TextView vaccinesView;
    /**
     * 接种的疫苗
     */
    List<ResultInoculateFeedback.Vaccine> vaccines;

    /**
     * Current height animation of the tip layout; each new one cancels it first so two animations
     * never fight over the height.
     */
    private ValueAnimator animator;

    /**
     * 控件初始化
     */
    @Override
    protected void initView() {
        super.initView();
        setTitle("接种反馈");

        // The description is optional here; isContentValid applies length checks only to entered text.
        formChecker.setRequired(contentEdit, false);
        contentEdit.setHint("补充描述(选填)");
        inoculateDateView = (TextView) findViewById(R.id.inoculate_date);
        // Now is the default time; initData may replace it with the last vaccination date.
        setInoculateDate(new Date());

        vaccinesView = (TextView) findViewById(R.id.inoculate_vaccines);

        temperatureOption1 = (RoundRectTextView) findViewById(R.id.t1);
        temperatureOption2 = (RoundRectTextView) findViewById(R.id.t2);
        temperatureOption3 = (RoundRectTextView) findViewById(R.id.t3);

        // All option views share this activity's onClick, which tells the groups apart by view id.
        temperatureOption1.setOnClickListener(this);
        temperatureOption2.setOnClickListener(this);
        temperatureOption3.setOnClickListener(this);

        swellingOption1 = (RoundRectTextView) findViewById(R.id.hz1);
        swellingOption2 = (RoundRectTextView) findViewById(R.id.hz2);
        swellingOption3 = (RoundRectTextView) findViewById(R.id.hz3);
        swellingOption4 = (RoundRectTextView) findViewById(R.id.hz4);

        swellingOption1.setOnClickListener(this);
        swellingOption2.setOnClickListener(this);
        swellingOption3.setOnClickListener(this);
        swellingOption4.setOnClickListener(this);

        hardnessOption1 = (RoundRectTextView) findViewById(R.id.jy1);
        hardnessOption2 = (RoundRectTextView) findViewById(R.id.jy2);
        hardnessOption3 = (RoundRectTextView) findViewById(R.id.jy3);

        hardnessOption3 = (RoundRectTextView) findViewById(R.id.jy3);
        hardnessOption4 = (RoundRectTextView) findViewById(R.id.jy4);

        hardnessOption1.setOnClickListener(this);
        hardnessOption2.setOnClickListener(this);
        hardnessOption3.setOnClickListener(this);
        hardnessOption4.setOnClickListener(this);

        findViewById(R.id.choose_inoculate_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // A missing extra gives -1; if no child matches, the screen closes before anything is
        // prefilled.
        childId = getIntent().getLongExtra("childId", -1);
        Child child = getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        // Only a non-empty group fills the vaccine list and date; otherwise the vaccines field
        // stays null and the date stays at now.
        List<DBVaccine> vaccines = VaccineManager.getInstance().findLastCompleteGroup(child.getVaccineList());
        if (vaccines != null && vaccines.size() > 0) {
            showVaccines(vaccines);

            // The first vaccine's inoculate time is parsed as a date only and stands for the whole
            // group.
            setInoculateDate(DateUtils2.parseDate(vaccines.get(0).getInoculateTime(), "yyyy-MM-dd"));
        }

    }

    /**
     * @param dbVaccines vaccines
     */
    private void showVaccines(List<DBVaccine> dbVaccines) {
        // Builds one display line per vaccine, joined by newlines, e.g. dose 1 of 3 gives
        // "name(第1剂/共3剂)". It also builds a matching list of Vaccine objects that publish sends;
        // each call replaces that list.
        StringBuilder sb = new StringBuilder();
        vaccines = new ArrayList<ResultInoculateFeedback.Vaccine>();
        for (int i = 0; i < dbVaccines.size(); i++) {
            if (i != 0) {
                sb.append("\n");
            }
            DBVaccine dbVaccine = dbVaccines.get(i);
            sb.append(dbVaccine.getVccName());
            sb.append("(第");
            sb.append(dbVaccine.getIdx());
            sb.append("剂/共");
            sb.append(dbVaccine.getIdxNum());
            sb.append("剂)");

            ResultInoculateFeedback.Vaccine vaccine = new ResultInoculateFeedback.Vaccine();
            vaccine.vccId = dbVaccine.getVccId();
            vaccine.vccName = dbVaccine.getVccName();
            vaccine.vccIdx = dbVaccine.getIdx();
            vaccine.vccIdxNum = dbVaccine.getIdxNum();

            vaccines.add(vaccine);
        }
        vaccinesView.setText(sb.toString());
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each group is single-select: clicking another option resets the previous one to a grey
        // border, description text color and white fill, and highlights the new one in light blue
        // with white text; clicking the selected one changes nothing, so a choice can be changed
        // but not cleared.
        switch (v.getId()) {
            case R.id.hz1:
            case R.id.hz2:
            case R.id.hz3:
            case R.id.hz4:
                if (selectedSwelling != v) {
                    if (selectedSwelling != null) {
                        selectedSwelling.setBorderColor(getResources().getColor(R.color.gray_ededed));
                        selectedSwelling.setTextColor(getResources().getColor(R.color.theme_text_descr_color));
                        selectedSwelling.setRectColor(getResources().getColor(R.color.white));
                    }
                    selectedSwelling = (RoundRectTextView) v;
                    selectedSwelling.setBorderColor(getResources().getColor(R.color.theme_light_blue));
                    selectedSwelling.setTextColor(getResources().getColor(R.color.white));
                    selectedSwelling.setRectColor(getResources().getColor(R.color.theme_light_blue));
                }
                break;
            case R.id.jy1:
            case R.id.jy2:
            case R.id.jy3:
            case R.id.jy4:
                if (selectedHardness != v) {
                    if (selectedHardness != null) {
                        selectedHardness.setBorderColor(getResources().getColor(R.color.gray_ededed));
                        selectedHardness.setTextColor(getResources().getColor(R.color.theme_text_descr_color));
                        selectedHardness.setRectColor(getResources().getColor(R.color.white));
                    }
                    selectedHardness = (RoundRectTextView) v;
                    selectedHardness.setBorderColor(getResources().getColor(R.color.theme_light_blue));
                    selectedHardness.setTextColor(getResources().getColor(R.color.white));
                    selectedHardness.setRectColor(getResources().getColor(R.color.theme_light_blue));
                }
                break;
            case R.id.t1:
            case R.id.t2:
            case R.id.t3:
                if (selectedTemperature != v) {
                    if (selectedTemperature != null) {
                        selectedTemperature.setBorderColor(getResources().getColor(R.color.gray_ededed));
                        selectedTemperature.setTextColor(getResources().getColor(R.color.theme_text_descr_color));
                        selectedTemperature.setRectColor(getResources().getColor(R.color.white));
                    }
                    selectedTemperature = (RoundRectTextView) v;
                    selectedTemperature.setBorderColor(getResources().getColor(R.color.theme_light_blue));
                    selectedTemperature.setTextColor(getResources().getColor(R.color.white));
                    selectedTemperature.setRectColor(getResources().getColor(R.color.theme_light_blue));
                }
                break;
        }
    }

    /**
     * 显示日历
     */
    private void showDatePicker() {
        // The dialog is built once and given the date current at that moment; later opens reuse
        // the same dialog.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this);
            datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(Calendar calendar) {
                    setInoculateDate(calendar.getTime());
                }
            });
            datePicker.setDate(inoculateDate);
        }
        datePicker.show();
    }

    /**
     * @param date 接种时间
     */
    private void setInoculateDate(Date date) {
        inoculateDate = date;
        // Shown to the minute; publish sends the same Date to the second.
        inoculateDateView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));
    }

    /**
     * @return 是否可以提交
     */
    @Override
    protected boolean isContentValid() {
        // A blank description of spaces only is accepted, e.g. "   " passes; any other text must
        // pass the same checks as the append screen: not empty, 10 to 200 characters, then the
        // content check, so a 5-character text fails.
        return contentEdit.getText().toString().trim().length() == 0 || (contentEdit.checkEmpty() && contentEdit.checkMinLength(10, getResources().getString(R.string.question_describe)) && contentEdit.checkMaxLength(getMaxContentLength()) && contentEdit.checkContent());
    }

    /**
     * 数据校验
     */
    @Override
    protected void onSubmitClick(View view) {
        // Temperature, then swelling, then hardness are checked and only the first missing one is
        // reported; the base submit runs only once all three are chosen.
        if (selectedTemperature == null) {
            ToastUtils.show("请选择宝宝体温");
        } else if (selectedSwelling == null) {
            ToastUtils.show("请选择局部红肿大小");
        } else if (selectedHardness == null) {
            ToastUtils.show("请选择局部硬结大小");
        } else {
            super.onSubmitClick(view);
        }
    }

    /**
     * 提交
     */
    @Override
    protected void publish(String desc, List<String> images, final View postView) {
        // Temperature options 1 to 3 send codes 0 to 2.
        int symptomTemperature = 0;
        if (selectedTemperature == temperatureOption1) {
            symptomTemperature = 0;
        } else if (selectedTemperature == temperatureOption2) {
            symptomTemperature = 1;
        } else if (selectedTemperature == temperatureOption3) {
            symptomTemperature = 2;
        }

        // Swelling options 1 to 3 send codes 1 to 3 and option 4 sends 0, the same as the default;
        // hardness below follows the same mapping.
        int symptomSwelling = 0;
        if (selectedSwelling == swellingOption1) {
            symptomSwelling = 1;
        } else if (selectedSwelling == swellingOption2) {
            symptomSwelling = 2;
        } else if (selectedSwelling == swellingOption3) {
            symptomSwelling = 3;
        } else if (selectedSwelling == swellingOption4) {
            symptomSwelling = 0;
        }

        int symptomHardness = 0;
        if (selectedHardness == hardnessOption1) {
            symptomHardness = 1;
        } else if (selectedHardness == hardnessOption2) {
            symptomHardness = 2;
        } else if (selectedHardness == hardnessOption3) {
            symptomHardness = 3;
        } else if (selectedHardness == hardnessOption4) {
            symptomHardness = 0;
        }

        // The sent format adds seconds to the chosen time.
        String inoculateTime = DateUtils2.formatDate(inoculateDate, "yyyy-MM-dd HH:mm:ss");

        // The event is logged before the child lookup, so it fires even when nothing is sent.
        AnalysisManager.onEvent("index_ino_feedback_submit");
        Child child = getUser().getChild(childId);
        // The child supplies hospital, region, gender, name and birthday; if it is no longer found
        // nothing is sent and the form is simply re-enabled.
        if (child != null) {
            ApiClient.submitVaccFeedback(this, getUser().getDisplayName(), childId, child.getHospitalId(), child.getHospital().getRegionId(), child.getGender(), child.getDisplayName(),
                    child.getBirthday(), symptomTemperature, symptomSwelling, symptomHardness, inoculateTime, vaccines, desc, StringUtils.join(images, ","), new TypedApiCallback<Long>() {
                        @Override
                        public void onSuccess(ApiResponse<Long> response) {
                            // Loading is dismissed and submit re-enabled before leaving, as on the
                            // error path.
                            dismissLoading();
                            setSubmitEnabled(postView, true);

                            Intent intent = new Intent(VaccFeedbackActivity.this, VaccFeedbackDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The returned Long becomes the detail screen's id extra, and
                            // CLEAR_TOP reuses an existing detail screen in the task.
                            intent.putExtra("id", response.getData());
                            intent.putExtra("childId", childId);
                            startActivity(intent);

                            ToastUtils.show("反馈成功!");
                            finish();
                        }

                        @Override
                        public void onError(ApiException error) {
                            // Default error handling runs first, then the loading state is cleared
                            // and submit re-enabled for a retry.
                            super.onError(error);
                            dismissLoading();
                            setSubmitEnabled(postView, true);
                        }
                    });
        } else {
            dismissLoading();
            setSubmitEnabled(postView, true);
        }

    }

    @Override
    public void onContentEditStart() {
        super.onContentEditStart();
        View tipLayout = findViewById(R.id.must_enter_layout);
        int max;
        // The full height is measured once on the first edit start and kept in the view's tag,
        // because later measurements would see the collapsed layout; the layout then animates from
        // that height to 0.
        if (tipLayout.getTag() == null) {
            max = tipLayout.getMeasuredHeight();
            tipLayout.setTag(max);
        } else {
            max = (Integer) tipLayout.getTag();
        }
        animateMustEnterLayout(max, 0);
    }

    @Override
    public void onContentEditEnd(String desc) {
        super.onContentEditEnd(desc);
        View tipLayout = findViewById(R.id.must_enter_layout);
        // It expands back only when a height was cached, which requires at least one earlier edit
        // start.
        if (tipLayout.getTag() != null) {
            int max = (Integer) tipLayout.getTag();
            animateMustEnterLayout(0, max);
        }
    }

    /**
     * Animates the tip layout's height from start to end in pixels over 200 ms, e.g. 120 to 0 on
     * edit start; each frame writes the value into its layout params and requests a layout.
     */
    private void animateMustEnterLayout(int start, int end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                View tipLayout = findViewById(R.id.must_enter_layout);
                ViewGroup.LayoutParams params = tipLayout.getLayoutParams();
                params.height = value;
                tipLayout.requestLayout();
            }
        });
        animator.start();
    }


    @Override
    protected void publishContent(String desc, List<String> images) {
    }

    /**
     * @return 资源文件
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vacc_feedback;
    }

    /**
     * @return 类型
     */
    @Override
    protected String getUploadType() {
        return "feedback";
    }

    @Override
    protected int getMaxImageCount() {
        // At most three images can be attached; the description is capped at 200 characters below.
        return 3;
    }

    /**
     * @return 描述最大字数
     */
    @Override
    protected int getMaxContentLength() {
        return 200;
    }
}
