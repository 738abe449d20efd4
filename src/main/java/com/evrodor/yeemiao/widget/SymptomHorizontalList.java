/*
 * Shows symptoms as a horizontally scrolling row of buttons and reports taps through
 * ItemClickListener. setSymptomList rebuilds the whole row. It clears the scroll view, builds a
 * new horizontal container and inflates one button per symptom, tagging each button with its
 * symptom. setItemClickListener may be called before or after the list is set, because every click
 * handler reads the itemListener field only when a tap happens.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBSymptom;

import java.util.List;

public class SymptomHorizontalList extends HorizontalScrollView {

    private ItemClickListener itemListener;

    /**
     * Holds the list last passed to setSymptomList. This includes a null or empty list, even
     * though such a list leaves the old buttons on screen.
     */
    public List<DBSymptom> symptomList;

    /**
     * Stays null until the first non-empty setSymptomList call and is replaced on each later one.
     * setItemClickListener checks it before touching any children.
     */
    private LinearLayout container;

    public interface ItemClickListener {
        void onItemClick(DBSymptom symptom);
    }

    /**
     * Background and text color are picked by position modulo 4, so both arrays must keep four
     * entries in matching order.
     */
    int[] bg = new int[]{R.drawable.disease_fever_bg, R.drawable.disease_diarrhea_bg, R.drawable.disease_cough_bg, R.drawable.disease_other_bg};
    int[] textColor = new int[]{R.color.symptom_1, R.color.symptom_2, R.color.blue_theme, R.color.symptom_4};

    public SymptomHorizontalList(Context context) {
        super(context);
        init();
    }

    public SymptomHorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SymptomHorizontalList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * When buttons already exist, attaches to each one a handler that casts the button's tag back
     * to DBSymptom and forwards it.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemListener = listener;

        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DBSymptom symptom = (DBSymptom) v.getTag();
                        if (itemListener != null) {
                            itemListener.onItemClick(symptom);
                        }
                    }
                });
            }
        }
    }

    public void setSymptomList(List<DBSymptom> list) {

        this.symptomList = list;

        // A null or empty list returns before removeAllViews, so the buttons already shown stay in
        // place.
        if (this.symptomList == null || this.symptomList.size() == 0) {
            return;
        }

        removeAllViews();

        container = new com.rey.material.widget.LinearLayout(getContext());
        container.setClickable(true);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER_VERTICAL);

        int index = 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (DBSymptom symptom : this.symptomList) {
            // Writes each symptom's position into the model object itself, so the caller's objects
            // are changed.
            symptom.setIndex(index);
            // Each button is an h120 by h120 square with a w20 margin on both sides.
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.h120), (int) getResources().getDimension(R.dimen.h120));
            clp.leftMargin = (int) getResources().getDimension(R.dimen.w20);
            clp.rightMargin = (int) getResources().getDimension(R.dimen.w20);

            // Inflated without a parent, so the layout's own root params are dropped and clp below
            // takes their place.
            Button childView = (Button) inflater.inflate(R.layout.item_symptom, null);
            childView.setLayoutParams(clp);
            // Example: the sixth symptom has index 5, and 5 % 4 = 1, so it gets the second
            // background and the second text color.
            childView.setBackgroundResource(bg[index % 4]);
            childView.setTextColor(getResources().getColor(textColor[index % 4]));

            childView.setText(symptom.getName());
            childView.setTag(symptom);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick((DBSymptom) v.getTag());
                    }
                }
            });
            container.addView(childView);
            childView.requestLayout();
            index++;
        }
        addView(container);
        postInvalidate();
    }

}
