/*
 * Search box whose text field's right margin animates to open or close room for a clear button.
 * Focus drives it: gaining focus calls expand and losing it calls collapse. Each of these starts a
 * 350 ms margin animation from a fixed start value. The clear button empties the field and drops
 * focus, which in turn collapses the box. An optional listener receives each frame's direction and
 * progress.
 */
package com.evrodor.module.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlefen.KeyboardUtils;
import com.evrodor.yeemiao.R;

/**
 * 可以伸缩的搜索View
 */
public class SearchView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener,
        View.OnFocusChangeListener {
    private EditTextWithDel searchEditText;
    private View clearButton;
    private ValueAnimator animator;
    private boolean expanded;
    private SearchAnimationListener animationListener;

    public SearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.sq, this);
        searchEditText = (EditTextWithDel) findViewById(R.id.mk);
        clearButton = findViewById(R.id.ik);
        clearButton.setOnClickListener(this);
        searchEditText.setOnFocusChangeListener(this);
    }

    public void setOnSearchListener(EditTextWithDel.SearchListener listener) {
        searchEditText.setOnSearchListener(listener);
    }

    public void setOnSearchAnimatorListener(SearchAnimationListener listener) {
        this.animationListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        // The expanded flag guards both methods, so repeated focus events do not restart the
        // animation.
        if (expanded) {
            return;
        }
        expanded = true;
        // Example: a button 40 px wide with 8 px right padding animates the margin from 8 to 48,
        // making room for the button.
        animateMarginTo(clearButton.getPaddingRight(),
                clearButton.getMeasuredWidth() + clearButton.getPaddingRight());
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        animateMarginTo(clearButton.getMeasuredWidth() + clearButton.getPaddingRight(),
                clearButton.getPaddingRight());
    }

    public void clearText() {
        // Asks the field to show the soft keyboard; the text itself is not changed here.
        searchEditText.showSoftInput();
    }

    public String getText() {
        return searchEditText.getText().toString();
    }

    private void animateMarginTo(int currentMargin, int destMargin) {
        // Cancelling the running animator keeps two animations from writing the margin at once;
        // the new one starts from the given value, not from where the old one stopped.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(currentMargin, destMargin);
        animator.setDuration(350);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ik) {
            //clear text
            searchEditText.setText("");
            // Clearing focus fires onFocusChange with hasFocus false, which collapses the box.
            searchEditText.clearFocus();
            KeyboardUtils.hideSoftInput(getContext());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == searchEditText) {
            if (hasFocus) {
                expand();
            } else {
                collapse();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int rightMargin = (Integer) animation.getAnimatedValue();
        // The cast holds only while the field's layout params are RelativeLayout params.
        LayoutParams layoutParams = (LayoutParams) searchEditText.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        searchEditText.setLayoutParams(layoutParams);
        searchEditText.requestLayout();
        if (animationListener != null) {
            //level of expanding
            float level = animation.getAnimatedFraction();
            animationListener.onProgress(expanded, level);
        }
    }

    public interface SearchAnimationListener {
        void onProgress(boolean expand, float level);
    }

}
