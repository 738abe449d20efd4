/*
 * Shows one rated item: a name, a star rating bar, a score text with the 分 suffix, and a detail
 * text that stays hidden until the user picks a rating. setEvaluate supplies the item and must be
 * called first, because onRatingChanged ignores changes while no Evaluate is set. Each accepted
 * rating is written into the held Evaluation, matched to a star description and forwarded to the
 * outer listener. expand then locks the bar and either animates it smaller while collapsing and
 * fading the detail, or jumps straight to the final sizes.
 */
package com.evrodor.module.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.StarRatingBar;
import com.evrodor.module.base.model.vo.Evaluate;
import com.evrodor.module.base.model.vo.Evaluation;
import com.evrodor.yeemiao.R;

public class EvaluationView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, StarRatingBar.OnRatingChangedListener {
    private TextView nameView;
    private StarRatingBar ratingBar;
    private TextView scoreView;
    private TextView detailView;
    private Evaluate evaluate;

    /**
     * Starts non-null so getEvaluation and onRatingChanged have an object before any setter runs;
     * onRatingChanged writes the score into whichever instance is held here, so callers of
     * getEvaluation see it.
     */
    private Evaluation evaluation = new Evaluation();

    private int detailHeight;
    private StarRatingBar.OnRatingChangedListener ratingListener;

    public EvaluationView(Context context) {
        super(context);
        initViews();
    }

    public EvaluationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EvaluationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.pe, this);
        nameView = (TextView) findViewById(R.id.a0s);
        ratingBar = (StarRatingBar) findViewById(R.id.a7n);
        scoreView = (TextView) findViewById(R.id.aao);
        detailView = (TextView) findViewById(R.id.l_);
        detailView.setVisibility(GONE);
        ratingBar.setRatingChangedListener(this);
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animation) {
        // The height is captured once here because onAnimationUpdate overwrites the detail view's
        // height on every frame and scales down from this starting value.
        detailHeight = detailView.getMeasuredHeight();
        ratingBar.setClickAble(false);
        if (animation) {
            // Runs 0 to 1 over 300 ms; this path leaves the detail view VISIBLE with height 0 and
            // alpha 0, while the direct path below marks it GONE.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(EvaluationView.this);
            animator.setDuration(300);
            animator.start();
        } else {
            ratingBar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.i9);
            ratingBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.il);
            ratingBar.requestLayout();

            detailView.setVisibility(GONE);
            detailView.requestLayout();
        }
    }

    public void setOnRatingChangedListener(StarRatingBar.OnRatingChangedListener onRatingChangedListener) {
        ratingListener = onRatingChangedListener;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
        nameView.setText(evaluation.name);
        ratingBar.setRating(evaluation.score);
        scoreView.setText(String.format("%s分", NumberFormatUtils.formatDecimal(evaluation.score)));
    }

    /**
     * Builds a fresh Evaluation holding only the id and name, so any earlier score is not carried
     * over, and keeps the Evaluate so its star descriptions can be looked up on each rating.
     */
    public void setEvaluate(Evaluate evaluate) {
        this.evaluate = evaluate;
        Evaluation evaluation = new Evaluation();
        evaluation.id = evaluate.id;
        evaluation.name = evaluate.name;
        setEvaluation(evaluation);
    }

    public Evaluation getEvaluation() {
        return evaluation;
    }

    @Override
    public void onRatingChanged(StarRatingBar ratingBar, float rating) {
        if (evaluate == null) {
            return;
        }
        evaluation.score = rating;
        detailView.setVisibility(VISIBLE);
        if (evaluate.details != null) {
            for (Evaluate.StarDetail detail : evaluate.details) {
                // Exact float comparison against each star value; with several matches the last
                // one wins, and with none the detail keeps its previous text.
                if (detail.star == rating) {
                    detailView.setText(detail.description);
                }
            }
        }
        scoreView.setText(String.format("%s分", NumberFormatUtils.formatDecimal(evaluation.score)));
        if (ratingListener != null) {
            ratingListener.onRatingChanged(ratingBar, rating);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Both sizes fall linearly with the animated value: each bar dimension shrinks by a second
        // dimension times value, and the detail shrinks to zero, e.g. value 0.25 leaves 75% of
        // detailHeight and alpha 0.75.
        int sWidth = (int) (getResources().getDimensionPixelSize(R.dimen.j4) - getResources().getDimensionPixelSize(R.dimen.hk) * value);
        int sHeight = (int) (getResources().getDimensionPixelSize(R.dimen.k9) - getResources().getDimensionPixelSize(R.dimen.iv) * value);
        ratingBar.getLayoutParams().width = sWidth;
        ratingBar.getLayoutParams().height = sHeight;
        ratingBar.requestLayout();
        detailView.getLayoutParams().height = (int) (detailHeight * (1 - value));
        detailView.setAlpha(1 - value);
        detailView.requestLayout();
    }
}
