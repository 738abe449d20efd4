/*
 * Shows a nutrition header row: a bubble background with its arrow on the left, title, subtitle
 * and value texts, an icon and three dividers. The constructors build the bubble and look up the
 * views. setItemType hides dividers by item position type, and bindData fills the texts and icon.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.yeemiao.R;

public class NutritionTitleView extends LinearLayout {
    private DividerView dividerTop;
    private DividerView dividerMiddle;
    private DividerView dividerBottom;
    private TextView titleView;
    private TextView subtitleView;
    private TextView valueView;
    private ImageView iconView;

    public NutritionTitleView(Context context) {
        super(context);
        initView(context, null);
    }

    public NutritionTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NutritionTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.l_, this);
        ImageView bgView = (ImageView) contentView.findViewById(R.id.ur);

        // Dimensions come back as float pixels and are truncated to int by the cast.
        int radius = (int) context.getResources().getDimension(R.dimen.iq);
        int arrowHeight = (int) context.getResources().getDimension(R.dimen.hz);
        int color = ContextCompat.getColor(context, R.color.aw);

        // A flat colored bubble with no shadow, its corner radius and arrow height taken from the
        // dimensions above.
        bgView.setBackgroundDrawable(new BubbleDrawable.Builder()
                .bubbleType(BubbleDrawable.BubbleType.COLOR)
                .cornerRadius(radius)
                .arrowHeight(arrowHeight)
                .bubbleColor(color)
                .shadowEnabled(false)
                .arrowLocation(BubbleDrawable.ArrowLocation.LEFT)
                .build());

        dividerTop = (DividerView) contentView.findViewById(R.id.m9);
        dividerMiddle = (DividerView) contentView.findViewById(R.id.m7);
        dividerBottom = (DividerView) contentView.findViewById(R.id.m8);

        titleView = (TextView) contentView.findViewById(R.id.akh);
        subtitleView = (TextView) contentView.findViewById(R.id.am2);
        valueView = (TextView) contentView.findViewById(R.id.ajf);

        iconView = (ImageView) contentView.findViewById(R.id.uv);
    }

    /**
     * The method only hides dividers: 0 hides the top one, 1 hides the middle and bottom, 3 hides
     * all, and 2 or any other value changes nothing. Nothing is shown again, so calling 0 and then
     * 1 on the same view leaves all three hidden.
     */
    public void setItemType(int type) {
        switch (type) {
            case 0:
                dividerTop.setVisibility(GONE);
                break;
            case 1:
                dividerMiddle.setVisibility(GONE);
                dividerBottom.setVisibility(GONE);
                break;
            case 3:
                dividerTop.setVisibility(GONE);
                dividerMiddle.setVisibility(GONE);
                dividerBottom.setVisibility(GONE);
                break;
        }
    }

    /**
     * The unit text goes into the subtitle view, and the value is a SpannableStringBuilder, so its
     * spans keep their styling; a null drawable clears the icon.
     */
    public void bindData(String title, SpannableStringBuilder value, String unit, Drawable drawable) {
        titleView.setText(title);
        valueView.setText(value);
        subtitleView.setText(unit);
        iconView.setImageDrawable(drawable);
    }
}
