/*
 * Extends MyRadioButton with its own layout resource and two adjustments. It can center or
 * uncenter the inherited animationView when that view's parent is a RelativeLayout. It can also
 * switch the button between a weighted share of a LinearLayout row and its natural width.
 */
package com.evrodor.module.mother.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.yeemiao.R;

public class ArticleFavoriteView extends MyRadioButton {

    public ArticleFavoriteView(Context context) {
        super(context);
    }

    public ArticleFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleFavoriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.te;
    }

    public void playAnimation() {
        // The parent check guards the cast below, so with any other parent or no animationView the
        // call does nothing. The value -1 is RelativeLayout.TRUE, which turns centering on.
        if (animationView != null && animationView.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            animationView.requestLayout();
        }
    }

    public void stopAnimation() {
        if (animationView != null && animationView.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            // Passing 0 as the anchor clears the centering rule that playAnimation set.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            animationView.requestLayout();
        }
    }

    /** In a row, the button shares the row's width with the others (the bar without comments). */
    public void setWideStyle() {
        setRowWeight(1f);
    }

    /** In a row, the button takes only its own width (the bar with comment and send areas). */
    public void setNarrowStyle() {
        setRowWeight(0f);
    }

    private void setRowWeight(float weight) {
        // Only applies when the parent is a LinearLayout; otherwise the params are left untouched.
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.weight = weight;
            // A positive weight needs width 0 so the row splits its leftover space by weight
            // alone; weight 0 falls back to wrapping the content.
            params.width = weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }
}
