/*
 * Presents three equal-width buttons for mother, father and other. Mother sets relation code 1 and
 * father sets code 0. Other opens a RelationPicker with those two codes removed and applies
 * whatever is picked. setCurrentRelation is the only path that changes currentRelation, restyles
 * the buttons and notifies the listener. It does so only when the value actually changes.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.child.ChildRelation;
import com.evrodor.yeemiao.R;

/**
 * 选择家庭关系的UI实现
 */
public class SelectRelationView extends LinearLayout implements View.OnClickListener {

    public interface OnRelationChangeListener {
        void onRelationChange(int relation, String name);
    }

    private RoundRectTextView motherButton;
    private RoundRectTextView fatherButton;
    private RoundRectTextView otherButton;

    /**
     * -1 means nothing has been chosen yet. All three buttons keep the plain style from
     * createRelationButton until the first change.
     */
    private int currentRelation = -1;

    private OnRelationChangeListener relationListener;

    public SelectRelationView(Context context) {
        super(context);
        initViews();
    }

    public SelectRelationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectRelationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        motherButton = createRelationButton("妈妈");
        // Zero width with weight 1 splits the row evenly among the three buttons. Only father and
        // other get a left margin, so there is no gap before the first button.
        LayoutParams motherLp = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.ez));
        motherLp.weight = 1;
        addView(motherButton, motherLp);

        fatherButton = createRelationButton("爸爸");
        LayoutParams fatherLp = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.ez));
        fatherLp.weight = 1;
        fatherLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.i8);
        addView(fatherButton, fatherLp);

        otherButton = createRelationButton("其他");
        LayoutParams otherLp = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.ez));
        otherLp.weight = 1;
        otherLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.i8);
        addView(otherButton, otherLp);

        motherButton.setOnClickListener(this);
        fatherButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
    }

    private RoundRectTextView createRelationButton(String text) {
        RoundRectTextView btn = new RoundRectTextView(getContext());
        btn.setText(text);
        btn.setTextColor(getResources().getColor(R.color.bz));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j3));
        btn.setBorderColor(getResources().getColor(R.color.c1));
        btn.setRectColor(Color.WHITE);
        btn.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        return btn;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        // The casts rely on the buttons having been added with LinearLayout params in initViews.
        // requestLayout makes the new margin take effect.
        LayoutParams fatherLp = (LayoutParams) fatherButton.getLayoutParams();
        fatherLp.leftMargin = horizontalSpacing;
        fatherButton.requestLayout();
        LayoutParams otherLp = (LayoutParams) otherButton.getLayoutParams();
        otherLp.leftMargin = horizontalSpacing;
        otherButton.requestLayout();
    }

    private void showRelationPicker() {
        RelationPicker picker = new RelationPicker(getContext());
        // 妈妈(1)和爸爸(0)已有单独的按钮
        picker.removeRelations(1, 0);
        picker.setOnRelationSelectedListener(this::onCustomRelationPicked);
        picker.show();
    }

    private void onCustomRelationPicked(int newRelation, String name) {
        // The name from the picker is dropped. The button text is looked up again through
        // getCurrentRelationName.
        setCurrentRelation(newRelation);
    }

    @Override
    public void onClick(View v) {
        if (v == motherButton) {
            setCurrentRelation(1);
        } else if (v == fatherButton) {
            setCurrentRelation(0);
        } else if (v == otherButton) {
            showRelationPicker();
        }
    }

    /**
     * 设置当前选择
     */
    public void setCurrentRelation(int currentRelation) {
        // Setting the current code again does nothing, and the listener is not called, for example
        // when the same relation is picked twice from the picker.
        if (currentRelation != this.currentRelation) {
            this.currentRelation = currentRelation;
            // Buttons are restyled before the listener runs, so the listener sees the new state
            // and can read the new name.
            refreshButtons();

            if (relationListener != null) {
                relationListener.onRelationChange(currentRelation, getCurrentRelationName());
            }
        }
    }

    private void refreshButtons() {
        if (currentRelation == 1) {
            // 选择了母亲
            selectButton(motherButton, getCurrentRelationName());
            deselectButton(fatherButton, "爸爸");
            deselectButton(otherButton, "其他");
        } else if (currentRelation == 0) {
            // 选择了父亲
            selectButton(fatherButton, getCurrentRelationName());
            deselectButton(motherButton, "妈妈");
            deselectButton(otherButton, "其他");
        } else {
            selectButton(otherButton, getCurrentRelationName());
            deselectButton(fatherButton, "爸爸");
            deselectButton(motherButton, "妈妈");
        }
    }

    public String getCurrentRelationName() {
        // Looks up the shared table rather than the picker's pruned copy, so a name is found for
        // codes 0 and 1 as well.
        return ChildRelation.RELATION_NAMES.get(currentRelation);
    }

    private void selectButton(RoundRectTextView button, String text) {
        button.setRectColor(getResources().getColor(R.color.e0));
        button.setTextColor(Color.WHITE);
        button.setBorderColor(getResources().getColor(R.color.e0));
        button.setText(text);
    }

    private void deselectButton(RoundRectTextView button, String text) {
        button.setRectColor(Color.WHITE);
        button.setTextColor(getResources().getColor(R.color.bz));
        // The border width is reset here, but selectButton leaves it unchanged, so a selected
        // button keeps the width it already had.
        button.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.hi));
        button.setBorderColor(getResources().getColor(R.color.c1));
        button.setText(text);
    }

    public void setOnRelationListener(OnRelationChangeListener relationListener) {
        this.relationListener = relationListener;
    }
}
