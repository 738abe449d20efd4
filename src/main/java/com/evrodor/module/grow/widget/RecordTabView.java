/*
 * A two-tab switch in which one of a left and a right TextView is styled as selected. Backgrounds,
 * text colours and tab labels come from XML attributes, with drawable and colour defaults, and the
 * left tab starts selected. A tap on the unselected tab asks the RecordTabClickListener first. If
 * the listener returns true, the tap counts as handled and the selection stays, so the listener
 * must call selectLeft or selectRight itself. Otherwise the view switches tabs.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class RecordTabView extends LinearLayout {

    public interface RecordTabClickListener {

        /**
         * 点击左侧的标签
         *
         * @return true 处理点击事件，false不处理
         */
        boolean onLeftTabClick(View v);

        /**
         * 点击右侧的标签
         */
        boolean onRightTabClick(View v);
    }

    private TextView leftTab;
    private TextView rightTab;
    private RecordTabClickListener tabListener;
    /**
     * clickHandler checks this, so tapping the tab that is already selected does nothing.
     */
    private boolean leftSelected = true;

    private int leftNormalBg;
    private int leftSelectedBg;
    private int rightNormalBg;
    private int rightSelectedBg;
    private int normalTextColor;
    private int selectedTextColor;

    public RecordTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecordTabView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.tv, this);
        // With null attrs from the one-argument constructor nothing comes from XML, so the
        // defaults given below apply.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.RecordTabView);
        // Styleable indices 0 to 7 are read by position. A missing or empty label keeps the
        // layout's text.
        leftNormalBg = typedArray.getResourceId(0, R.drawable.cl);
        leftSelectedBg = typedArray.getResourceId(1, R.drawable.cm);
        rightNormalBg = typedArray.getResourceId(4, R.drawable.cn);
        rightSelectedBg = typedArray.getResourceId(5, R.drawable.co);
        normalTextColor = typedArray.getColor(3, 0xff565664);
        selectedTextColor = typedArray.getColor(7, Color.WHITE);
        String leftString = typedArray.getString(2);
        String rightString = typedArray.getString(6);
        typedArray.recycle();

        leftTab = (TextView) findViewById(R.id.we);
        rightTab = (TextView) findViewById(R.id.a_2);
        if (!TextUtils.isEmpty(leftString)) {
            leftTab.setText(leftString);
        }
        if (!TextUtils.isEmpty(rightString)) {
            rightTab.setText(rightString);
        }
        // The initial styling is applied only after both tabs have been found.
        selectLeft();

        leftTab.setOnClickListener(clickHandler);
        rightTab.setOnClickListener(clickHandler);
    }

    /**
     * As a field initialiser, this already exists when the constructor runs initView, which
     * attaches it to both tabs. Any view other than the left tab is treated as the right tab.
     */
    OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.we) {
                if (!leftSelected) {
                    // A null listener, or one that returns false, lets the view switch itself.
                    if (tabListener == null || !tabListener.onLeftTabClick(v)) {
                        selectLeft();
                    }
                }
            } else {
                if (leftSelected) {
                    if (tabListener == null || !tabListener.onRightTabClick(v)) {
                        selectRight();
                    }
                }
            }
        }
    };


    /**
     * selectLeft and selectRight set the state first and then restyle. A tab whose view was not
     * found is skipped.
     */
    public void selectLeft() {
        leftSelected = true;
        if (leftTab != null) {
            leftTab.setTextColor(selectedTextColor);
            leftTab.setBackgroundResource(leftSelectedBg);
        }
        if (rightTab != null) {
            rightTab.setTextColor(normalTextColor);
            rightTab.setBackgroundResource(rightNormalBg);
        }
    }

    public void selectRight() {
        leftSelected = false;
        if (leftTab != null) {
            leftTab.setTextColor(normalTextColor);
            leftTab.setBackgroundResource(leftNormalBg);
        }

        if (rightTab != null) {
            rightTab.setTextColor(selectedTextColor);
            rightTab.setBackgroundResource(rightSelectedBg);
        }
    }

    /**
     * This overload takes a RecordTabClickListener and leaves the view's own View.OnClickListener
     * untouched.
     */
    public void setOnClickListener(RecordTabClickListener tabClickListener) {
        this.tabListener = tabClickListener;
    }
}
