/*
 * Shows one nutrient row with a name, a status text and an icon. The row can be preset from XML
 * attributes at inflation, and setCondition later overwrites all three fields, choosing between
 * two fixed states.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.yeemiao.R;

/**
 * 营养状况单项视图
 */

public class NutritionConditionView extends LinearLayout {

    private TextView nameView;
    private TextView statusView;
    private ImageView iconView;

    public NutritionConditionView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NutritionConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NutritionConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {

        // The layout is inflated into this LinearLayout and the child views are looked up from it.
        View contentView = inflate(context, R.layout.tn, this);
        nameView = (TextView) contentView.findViewById(R.id.ak8);
        statusView = (TextView) contentView.findViewById(R.id.alp);
        iconView = (ImageView) contentView.findViewById(R.id.vd);

        if (attrs != null) {
            // Attribute indexes 0, 1 and 3 are read, while index 2 is not. A missing or empty name
            // or status, or a missing drawable, leaves the layout's defaults, and the array is
            // recycled after the reads.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GrowthNutritionConditionItemWidget, 0, 0);
            String name = array.getString(0);
            String status = array.getString(1);
            Drawable src = array.getDrawable(3);
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
            if (!TextUtils.isEmpty(status)) {
                statusView.setText(status);
            }
            if (src != null) {
                iconView.setImageDrawable(src);
            }
            array.recycle();
        }
    }

    /**
     * Only condition 1 gives the "缺乏" text with its color and icon; any other value, including 0
     * or negatives, gives the "不缺" state.
     */
    public void setCondition(String name, int condition) {
        nameView.setText(name);

        if (condition == 1) {
            statusView.setText("缺乏");
            statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.ee));
            iconView.setImageResource(R.drawable.nm);
        } else {
            statusView.setText("不缺");
            statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.ch));
            iconView.setImageResource(R.drawable.md);
        }
    }
}
