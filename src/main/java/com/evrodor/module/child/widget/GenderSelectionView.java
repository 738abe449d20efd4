/*
 * Horizontal row of rounded text options, one per entry in ChildGenderOptions.genderNames, acting
 * as a single-choice gender picker. Each option keeps its gender key as a view tag; a click or
 * setCurrentSelectId finds the matching option, stores its key in selectedId, restyles it as
 * selected and notifies the listener. A click also resets every other option to the normal style,
 * while setCurrentSelectId only styles the match, so the other options keep whatever style they
 * already had.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.child.ChildGenderOptions;
import com.evrodor.yeemiao.R;

/**
 * 性别选择框
 */

public class GenderSelectionView extends LinearLayout implements View.OnClickListener {

    /**
     * Stays -1 until an option is selected; holds the gender key from the tag, not the option's
     * position.
     */
    private int selectedId = -1;
    private GenderChangeListener listener;

    public GenderSelectionView(Context context) {
        super(context);
        initView();
    }


    public GenderSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GenderSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * genderNames is walked by index with keyAt and valueAt, so the options appear in that
     * collection's index order, each label paired with its key.
     */
    private void initView() {

        for (int i = 0; i < ChildGenderOptions.genderNames.size(); i++) {
            int key = ChildGenderOptions.genderNames.keyAt(i);
            String value = ChildGenderOptions.genderNames.valueAt(i);
            RoundRectTextView textView = createOptionView(value);
            // The key is stored under this tag id so onClick and setCurrentSelectId can map a view
            // back to its gender.
            textView.setTag(R.id.l4, key);
            textView.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among all options, whatever their count.
            LayoutParams layoutParams = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.ez));
            layoutParams.weight = 1;
            // Only options after the first get a left margin, so there are gaps between options
            // but none at the row's start.
            if (i >= 1) {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.i5);
            }
            addView(textView, layoutParams);
        }
    }


    private RoundRectTextView createOptionView(String text) {
        RoundRectTextView textView = new RoundRectTextView(getContext());
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c1));
        // The dimension is already in pixels, so the size unit must be PX or the value would be
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j0));
        textView.setBorderColor(ContextCompat.getColor(getContext(), R.color.c5));
        textView.setRectColor(Color.WHITE);
        textView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hf));
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Children that are not RoundRectTextView are skipped; among the rest, only the clicked
        // view is selected.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof RoundRectTextView) {
                if (childView == v) {
                    setCurrentSelect((RoundRectTextView) childView);
                } else {
                    setNormalStyle((RoundRectTextView) childView);
                }
            }
        }
    }

    private void setCurrentSelect(RoundRectTextView textView) {
        Object genderTag = textView.getTag(R.id.l4);
        // A view without an Integer tag is ignored, leaving selectedId and the listener untouched.
        if (genderTag instanceof Integer) {
            selectedId = (int) genderTag;
            setSelectStyle(textView);
            if (listener != null) {
                // Fires on every selection, including a repeated click on the option already
                // selected and each call from setCurrentSelectId.
                listener.onGenderChange((int) genderTag);
            }
        }
    }

    private void setSelectStyle(RoundRectTextView textView) {
        textView.setRectColor(ContextCompat.getColor(getContext(), R.color.e5));
        textView.setTextColor(Color.WHITE);
        textView.setBorderColor(ContextCompat.getColor(getContext(), R.color.e5));
    }

    /**
     * Restores the same colors and border that createOptionView applied at first.
     */
    private void setNormalStyle(RoundRectTextView textView) {
        textView.setRectColor(Color.WHITE);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c1));
        textView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hf));
        textView.setBorderColor(ContextCompat.getColor(getContext(), R.color.c5));
    }

    /**
     * An id with no matching option changes nothing, so getCurrentSelectId keeps returning its
     * previous value.
     */
    public void setCurrentSelectId(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof RoundRectTextView) {
                Object genderTag = childView.getTag(R.id.l4);
                if (genderTag instanceof Integer && (int) genderTag == id) {
                    setCurrentSelect((RoundRectTextView) childView);
                }
            }
        }
    }


    public int getCurrentSelectId() {
        return selectedId;
    }

    public void setOnGenderListener(GenderChangeListener listener) {
        this.listener = listener;
    }

    public interface GenderChangeListener {
        void onGenderChange(int genderId);
    }
}
