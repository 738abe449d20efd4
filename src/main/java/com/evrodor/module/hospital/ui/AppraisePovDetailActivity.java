/*
 * Read-only view of an evaluation already submitted for a child and hospital. It reuses
 * AppraisePovActivity's layout and shows it in its final submitted state. Ids come from the
 * "childId" and "hospitalId" extras and are sent to HospitalApi.getEvaluationDetail while the
 * EmptyView covers the content. A null payload or an API error shows an error with a retry that
 * reruns loadEvaluation. Success calls bindEvaluation, which fills the header, the expanded rating
 * views and the server's total score without any animation.
 */
package com.evrodor.module.hospital.ui;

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
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.StarRatingBar;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalEvaluate;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.vo.Evaluation;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.EvaluationView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/hospital/activity/apprise_hospital_detail")
public class AppraisePovDetailActivity extends ActionBarActivity {

    private EmptyView emptyView;
    private LinearLayout evaluationContainer;
    private View headerView;
    private TextView scoreText;
    private StarRatingBar ratingBar;
    private View submitView;

    /**
     * Collects every EvaluationView that bindEvaluation adds to the container.
     */
    private List<EvaluationView> ratingViews = new ArrayList<>();

    /**
     * Shared by both error paths. A retry repeats the request with the same intent extras.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadEvaluation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bs);
        setContentView(R.layout.cl);

        loadEvaluation();
    }


    private void loadEvaluation() {
        // Both ids default to -1 when the extra is absent, and that value is sent to the API as
        // is.
        long childId = getIntent().getLongExtra("childId", -1);
        long hospitalId = getIntent().getLongExtra("hospitalId", -1);
        emptyView = (EmptyView) findViewById(R.id.mt);
        // The empty view is set to its empty layout on every attempt, including retries, before
        // the request starts.
        emptyView.showEmptyLayout();
        HospitalApi.getEvaluationDetail(this, childId, hospitalId, new TypedApiCallback<ResultHospitalEvaluate>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalEvaluate> o) {
                onApiSuccess(o);
            }

            public void onApiSuccess(ApiResponse<ResultHospitalEvaluate> response) {
                // A success response without data is treated as an error with a fixed message and
                // the same retry.
                if (response.getData() == null) {
                    emptyView.showErrorStatus(AppraisePovDetailActivity.this.getResources().getString(R.string.oi), retryListener);
                } else {
                    bindEvaluation(response.getData());
                }
            }

            @Override
            public void onError(ApiException e) {
                // Shows the exception's detail text as the error message, with retry.
                emptyView.showErrorStatus(e.getDetail(), retryListener);
            }
        });
    }

    private void bindEvaluation(ResultHospitalEvaluate evaluate) {
        // Hiding the empty view reveals the layout's content, which this method fills below.
        emptyView.hide();
        TextView childNameText = (TextView) findViewById(R.id.f9);
        TextView dateText = (TextView) findViewById(R.id.f6);
        TextView weekText = (TextView) findViewById(R.id.f_);
        // These fields are assigned only here, so they stay null until a load succeeds.
        evaluationContainer = (LinearLayout) findViewById(R.id.a9t);
        headerView = findViewById(R.id.ro);
        scoreText = (TextView) findViewById(R.id.rn);
        ratingBar = (StarRatingBar) findViewById(R.id.rm);
        submitView = findViewById(R.id.gd);
        if (StringUtils.isEmpty(evaluate.childName)) {
            childNameText.setVisibility(View.GONE);
        } else {
            childNameText.setText(String.format("", evaluate.childName));
            childNameText.setVisibility(View.VISIBLE);
        }
        Date date = DateUtils2.parseDate(evaluate.inoculateTime, "yyyy-MM-dd");
        dateText.setText(DateUtils2.formatDate(date, "yyyy.MM.dd"));
        weekText.setText(String.format("", DateUtils2.getShortWeekdayName(date)));

        // Same four-row scheme as AppraisePovActivity: hide all rows, then show one per vaccine,
        // up to four.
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

        if (evaluate.evaluation != null) {
            for (Evaluation evaluation : evaluate.evaluation) {
                EvaluationView evaluationView = new EvaluationView(this);
                evaluationView.setEvaluation(evaluation);
                // Each view opens with expand(false), unlike the expand() that AppraisePovActivity
                // calls after submitting; no rating listener is attached.
                evaluationView.expand(false);
                evaluationContainer.addView(evaluationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ratingViews.add(evaluationView);
            }
        }
        // The submit button is hidden and the header padding set to 0, matching where
        // AppraisePovActivity's animation ends. The score shown is the server's total rather than
        // an average computed here.
        submitView.setVisibility(View.GONE);
        ratingBar.setRating(evaluate.totalScore);
        headerView.setPadding(0, 0, 0, 0);
        scoreText.setText(String.format("", NumberFormatUtils.formatDecimal(evaluate.totalScore)));
        headerView.requestLayout();
        // Set directly to an opaque background instead of being animated.
        evaluationContainer.setBackgroundColor(0xFFFFFFFF);

    }

    /**
     * Started with request code 100, but this screen never calls setResult, so the caller gets the
     * default result.
     */
    public static void start(Activity activity, Long childId, Long hospitalId) {
        Intent intent = new Intent(activity, AppraisePovDetailActivity.class);
        intent.putExtra("childId", childId);
        intent.putExtra("hospitalId", hospitalId);
        activity.startActivityForResult(intent, 100);
    }
}
