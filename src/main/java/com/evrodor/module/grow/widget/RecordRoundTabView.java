/*
 * A two-segment tab switch. The tab texts, text colours and per-side normal and selected
 * backgrounds come from the RecordTabView styleable attributes, with fallbacks. The left tab
 * starts selected. A tap on the unselected tab asks the OnTabClickListener first. Returning true
 * leaves the selection unchanged, and returning false or having no listener switches the
 * highlight. selectLeft and selectRight can also be called directly, and they do not notify the
 * listener.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class RecordRoundTabView extends LinearLayout {

    private TextView leftTab;
    private TextView rightTab;
    /**
     * Tells the click handler which tab is current, so taps on the already selected tab are
     * ignored.
     */
    private boolean leftSelected = true;
    private OnTabClickListener clickListener;
    private int normalTextColor;
    private int selectedTextColor;
    private int leftSelectedBg;
    private int leftNormalBg;
    private int rightSelectedBg;
    private int rightNormalBg;

    public RecordRoundTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so initAttributes runs with null attributes and
     * every value takes its fallback.
     */
    public RecordRoundTabView(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.vh, this);
        // The indexes read below are positions within the RecordTabView styleable array: 0 and 1
        // are the left backgrounds, 4 and 5 the right, 3 and 7 the normal and selected text
        // colours, and 2 and 6 the tab texts.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordTabView);
        leftNormalBg = array.getResourceId(0, R.drawable.ct);
        leftSelectedBg = array.getResourceId(1, R.drawable.cu);

        rightNormalBg = array.getResourceId(4, R.drawable.ct);
        rightSelectedBg = array.getResourceId(5, R.drawable.cu);
        normalTextColor = array.getColor(3, 0xff484848);
        selectedTextColor = array.getColor(7, 0xff121212);
        String lefttab = array.getString(2);
        String righttab = array.getString(6);
        array.recycle();
        leftTab = (TextView) findViewById(R.id.x_);
        rightTab = (TextView) findViewById(R.id.aa9);
        // An empty or missing attribute keeps the text set in the layout.
        if (!TextUtils.isEmpty(lefttab)) {
            leftTab.setText(lefttab);
        }
        if (!TextUtils.isEmpty(righttab)) {
            rightTab.setText(righttab);
        }
        // Runs after all colours and backgrounds are read, so the first highlight uses the styled
        // values.
        selectLeft();
        leftTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);
    }

    /**
     * Sets the selected colour, background and bold face on the left tab and the normal ones on
     * the right. selectRight is its mirror image.
     */
    public void selectLeft() {
        leftSelected = true;
        if (leftTab != null) {
            leftTab.setTextColor(selectedTextColor);
            leftTab.setBackgroundResource(leftSelectedBg);
            leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (rightTab != null) {
            rightTab.setTextColor(normalTextColor);
            rightTab.setBackgroundResource(rightNormalBg);
            rightTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public void selectRight() {
        leftSelected = false;
        if (leftTab != null) {
            leftTab.setTextColor(normalTextColor);
            leftTab.setBackgroundResource(leftNormalBg);
            leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (rightTab != null) {
            rightTab.setTextColor(selectedTextColor);
            rightTab.setBackgroundResource(rightSelectedBg);
            rightTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    View.OnClickListener tabClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            // Any view other than the left tab is treated as the right tab. Only these two views
            // use this listener.
            if (v.getId() == R.id.x_) {
                if (!leftSelected) {
                    if (clickListener != null) {
                        // A true return means the listener has handled the tap, and the highlight
                        // stays where it was.
                        if (!clickListener.onLeftTabClick(v)) {
                            selectLeft();
                        }
                    } else {
                        selectLeft();
                    }
                }
            } else {
                if (leftSelected) {
                    if (clickListener != null) {
                        if (!clickListener.onRightTabClick(v)) {
                            selectRight();
                        }
                    } else {
                        selectRight();
                    }
                }
            }
        }
    };

    public interface OnTabClickListener {
        boolean onLeftTabClick(View v);

        boolean onRightTabClick(View v);

    }

    /**
     * This overload takes an OnTabClickListener, so it does not replace View.setOnClickListener.
     * The tab views keep their own internal listener.
     */
    public void setOnClickListener(OnTabClickListener listener) {
        this.clickListener = listener;
    }

}
