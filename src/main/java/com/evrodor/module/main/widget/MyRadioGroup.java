/*
 * Keeps one MyRadioButton among the group's direct children in the checked look. After inflation
 * the group becomes the click listener of each such child and applies the state of the last child
 * that started checked. A tap on a child then checks it and unchecks the others. check notifies
 * the listener, setCheckedStyle applies the same styling silently, and both record the id as
 * checkedId.
 */
package com.evrodor.module.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.rey.material.widget.LinearLayout;

/**
 * 自定义控件，对其中的MyRadioButton子View进行单选
 */
public class MyRadioGroup extends LinearLayout implements View.OnClickListener {

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;

    public MyRadioGroup(Context context) {
        this(context, null);
    }

    public MyRadioGroup(Context context, AttributeSet set) {
        this(context, set, 0);
        setOrientation(HORIZONTAL);
    }

    public MyRadioGroup(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This local shadows the field; if several children start checked, the last one wins, and
        // if none does, NO_ID is passed on.
        int checkedId = View.NO_ID;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MyRadioButton) {
                final MyRadioButton radioButton = (MyRadioButton) getChildAt(i);
                radioButton.setOnClickListener(this);
                if (radioButton.isChecked()) {
                    checkedId = radioButton.getId();
                }
            }
        }
        check(checkedId);
    }

    /**
     * A button is shown checked only if its id matches and it is VISIBLE; a hidden match stays
     * unchecked while checkedId still records the id. The listener is called for each matching
     * visible button, also when the same id is checked again.
     */
    public void check(@IdRes int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MyRadioButton) {
                final MyRadioButton radioButton = (MyRadioButton) getChildAt(i);
                if (radioButton.getId() == id && radioButton.getVisibility() == View.VISIBLE) {
                    radioButton.showChecked();
                    if (listener != null) {
                        listener.onCheckedChanged(this, id);
                    }
                } else {
                    radioButton.showUnchecked();
                }
            }
        }
        checkedId = id;
    }

    public void setCheckedStyle(@IdRes int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MyRadioButton) {
                final MyRadioButton radioButton = (MyRadioButton) getChildAt(i);
                if (radioButton.getId() == id && radioButton.getVisibility() == View.VISIBLE) {
                    radioButton.showChecked();
                } else {
                    radioButton.showUnchecked();
                }
            }
        }
        checkedId = id;
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    public void onClick(View v) {
        // Only children present at inflation were given this listener; buttons added later are not
        // wired to it.
        check(v.getId());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, @IdRes int checkedId);
    }
}
