/*
 * Screen where a parent rates a hospital after a vaccination visit. It receives a
 * ResultHospitalIsEvaluate in the "data" extra, which start() puts there, and closes at once
 * without it. bindEvaluate fills the shared header (child name, date, up to four vaccine names),
 * then shows either an expired panel or the rating form. The form adds one EvaluationView per item
 * to ratingViews. That list drives both the submit button's colour and the submit check. After a
 * successful submit, the average score is revealed with a short animation and RESULT_SUBMITTED is
 * set for the caller.
 */
package com.evrodor.module.hospital.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.StarRatingBar;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.vo.Evaluate;
import com.evrodor.module.base.model.vo.Evaluation;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.EvaluationView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/hospital/activity/apprise_hospital")
public class AppraisePovActivity extends ActionBarActivity implements StarRatingBar.OnRatingChangedListener {

    /**
     * Result code set after a successful submit. start() launches this screen with request code
     * 100, so the caller sees this pair in its activity result.
     */
    public static final int RESULT_SUBMITTED = 123456;

    /**
     * Set in onCreate before anything else runs. The submit handler reads its ids, date and
     * vaccine list.
     */
    private ResultHospitalIsEvaluate evaluateResult;
    /**
     * One view per evaluation item, in display order. A score of 0 in any entry blocks submitting,
     * and their mean becomes the displayed score.
     */
    private List<EvaluationView> ratingViews = new ArrayList<>();
    /**
     * Assigned only in showEvaluateForm. updateSubmitColor relies on it, which is safe because
     * rating callbacks come only from views created there.
     */
    private RoundRectTextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bs);
        setContentView(R.layout.cl);
        evaluateResult = (ResultHospitalIsEvaluate) getIntent().getSerializableExtra("data");
        if (evaluateResult == null) {
            finish();
            return;
        }
        bindEvaluate(evaluateResult);
    }

    private void bindEvaluate(ResultHospitalIsEvaluate evaluate) {
        // This layout is shared with the detail screen, where this view is its EmptyView. It is
        // hidden here because data arrives with the intent rather than from a request.
        findViewById(R.id.mt).setVisibility(View.GONE);
        TextView childNameText = (TextView) findViewById(R.id.f9);
        TextView dateText = (TextView) findViewById(R.id.f6);
        TextView weekText = (TextView) findViewById(R.id.f_);
        if (StringUtils.isEmpty(evaluate.childName)) {
            childNameText.setVisibility(View.GONE);
        } else {
            childNameText.setText(evaluate.childName + ":");
            childNameText.setVisibility(View.VISIBLE);
        }
        // The visit time arrives as yyyy-MM-dd and is shown as yyyy.MM.dd, with a short weekday
        // name in its own label.
        Date date = DateUtils2.parseDate(evaluate.inoculateTime, "yyyy-MM-dd");
        dateText.setText(DateUtils2.formatDate(date, "yyyy.MM.dd"));
        weekText.setText(String.format("", DateUtils2.getShortWeekdayName(date)));

        // There are four fixed rows. All are hidden first, then the first n are shown, up to four.
        // For example, two vaccines show the anv/anr and anw/ans pairs; any vaccine past the
        // fourth is not displayed.
        if (evaluate.inoculation != null) {
            findViewById(R.id.anv).setVisibility(View.GONE);
            findViewById(R.id.anw).setVisibility(View.GONE);
            findViewById(R.id.anx).setVisibility(View.GONE);
            findViewById(R.id.any).setVisibility(View.GONE);

            findViewById(R.id.anr).setVisibility(View.GONE);
            findViewById(R.id.ans).setVisibility(View.GONE);
            findViewById(R.id.ant).setVisibility(View.GONE);
            findViewById(R.id.anu).setVisibility(View.GONE);
            if (evaluate.inoculation.size() > 0) {
                findViewById(R.id.anv).setVisibility(View.VISIBLE);
                findViewById(R.id.anr).setVisibility(View.VISIBLE);

                TextView view = (TextView) findViewById(R.id.anr);
                view.setText(evaluate.inoculation.get(0).vccName);
            }
            if (evaluate.inoculation.size() > 1) {
                findViewById(R.id.anw).setVisibility(View.VISIBLE);
                findViewById(R.id.ans).setVisibility(View.VISIBLE);

                TextView view = (TextView) findViewById(R.id.ans);
                view.setText(evaluate.inoculation.get(1).vccName);
            }
            if (evaluate.inoculation.size() > 2) {
                findViewById(R.id.anx).setVisibility(View.VISIBLE);
                findViewById(R.id.ant).setVisibility(View.VISIBLE);

                TextView view = (TextView) findViewById(R.id.ant);
                view.setText(evaluate.inoculation.get(2).vccName);
            }
            if (evaluate.inoculation.size() > 3) {
                findViewById(R.id.any).setVisibility(View.VISIBLE);
                findViewById(R.id.anu).setVisibility(View.VISIBLE);

                TextView view = (TextView) findViewById(R.id.anu);
                view.setText(evaluate.inoculation.get(3).vccName);
            }
        }


        // Only isExpired == 1 counts as expired; any other value shows the rating form.
        if (evaluate.isExpired == 1) {
            showExpiredState();
        } else {
            showEvaluateForm();
        }
    }

    private void showEvaluateForm() {
        findViewById(R.id.o7).setVisibility(View.GONE);
        findViewById(R.id.a1r).setVisibility(View.VISIBLE);
        final LinearLayout container = (LinearLayout) findViewById(R.id.a9t);
        final View headerContainer = findViewById(R.id.ro);
        final TextView scoreText = (TextView) findViewById(R.id.rn);
        final StarRatingBar ratingBar = (StarRatingBar) findViewById(R.id.rm);
        submitButton = (RoundRectTextView) findViewById(R.id.gd);
        // With null items no views are created, so updateSubmitColor shows the ready colour and a
        // submit sends an empty list.
        if (evaluateResult.items != null) {
            for (Evaluate evaluate : evaluateResult.items) {
                EvaluationView evaluationView = new EvaluationView(this);
                evaluationView.setEvaluate(evaluate);
                evaluationView.setOnRatingChangedListener(this);
                container.addView(evaluationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ratingViews.add(evaluationView);
            }
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always accepts clicks; its colour is only a hint, and the loop below
                // does the real check.
                Analytics.onEvent("index_hospital_pingjia_submit_c");

                List<Evaluation> evaluations = new ArrayList<>();
                for (EvaluationView evaluationView : ratingViews) {
                    Evaluation evaluation = evaluationView.getEvaluation();
                    // The first unrated item stops the submit and names that item in the toast.
                    // Evaluations already collected are discarded.
                    if (evaluation.score == 0) {
                        ToastUtils.showToast(String.format("您还没有对%s进行评价", evaluation.name));
                        return;
                    }
                    evaluations.add(evaluation);
                }
                // Sends the child, hospital, visit date, vaccine list and every score in one
                // request. Only the success callback is overridden here.
                HospitalApi.submitEvaluation(AppraisePovActivity.this, evaluateResult.childId, evaluateResult.hospitalId, evaluateResult.inoculateTime, evaluateResult.inoculation, evaluations, new TypedApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(ApiResponse<Boolean> o) {
                        onSubmitted(o);
                    }

                    public void onSubmitted(ApiResponse<Boolean> response) {
                        ToastUtils.showToast("感谢您的评价");
                        // The button is hidden so the same evaluation cannot be submitted twice
                        // from this screen.
                        submitButton.setVisibility(View.GONE);
                        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                        float sum = 0;
                        for (EvaluationView view : ratingViews) {
                            sum += view.getEvaluation().score;
                            view.expand();
                        }
                        // Mean score. Scores 4, 5 and 3 give 12 / 3 = 4.0. An empty list divides
                        // by 1 to avoid division by zero, giving 0.
                        sum = sum / (ratingViews.size() > 0 ? ratingViews.size() : 1);
                        scoreText.setText(String.format("", NumberFormatUtils.formatDecimal(sum)));
                        ratingBar.setRating(sum);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                headerContainer.setAlpha(progress);
                                // Over 300 ms the header fades from alpha 0 to 1 while its top
                                // padding shrinks from the R.dimen.cy size to 0. requestLayout is
                                // called so the padding change is laid out on each frame.
                                headerContainer.setPadding(0, (int) (getResources().getDimensionPixelSize(R.dimen.cy) * (1 - progress)), 0, 0);
                                headerContainer.requestLayout();
                                // The container background is blended from 0xFFF6F6F6 toward
                                // 0x0FFFFFFF as progress goes from 0 to 1.
                                container.setBackgroundColor(com.rey.material.util.ColorUtil.getMiddleColor(0xFFF6F6F6, 0x0FFFFFFF, progress));
                            }
                        });
                        animator.setDuration(300);
                        animator.start();
                        // Only the result is set; the screen stays open so the user sees the
                        // revealed scores.
                        AppraisePovActivity.this.setResult(RESULT_SUBMITTED);
                    }
                });
            }
        });

        // Sets the colour once the views exist; afterwards onRatingChanged keeps it current.
        updateSubmitColor();
    }

    /**
     * The expired panel replaces the form, and its button just closes the screen.
     */
    private void showExpiredState() {
        findViewById(R.id.o7).setVisibility(View.VISIBLE);
        findViewById(R.id.a1r).setVisibility(View.GONE);
        findViewById(R.id.a9w).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRatingChanged(StarRatingBar ratingBar, float score) {
        updateSubmitColor();
    }

    /**
     * Uses colour c7 while any item is still at score 0, and e0 once all are rated; an empty list
     * counts as all rated.
     */
    private void updateSubmitColor() {
        for (EvaluationView view : ratingViews) {
            if (view.getEvaluation().score == 0) {
                submitButton.setBorderColor(getResources().getColor(R.color.c7));
                submitButton.setRectColor(getResources().getColor(R.color.c7));
                return;
            }
        }
        submitButton.setBorderColor(getResources().getColor(R.color.e0));
        submitButton.setRectColor(getResources().getColor(R.color.e0));
    }

    /**
     * The result code 100 request lets the caller react to RESULT_SUBMITTED in onActivityResult.
     */
    public static void start(Activity activity, ResultHospitalIsEvaluate data) {
        Intent intent = new Intent(activity, AppraisePovActivity.class);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, 100);
    }
}
