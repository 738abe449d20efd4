/*
 * A section header that inflates its own layout. It holds a background area, a content text in a
 * typeface loaded from the app's assets, a title and a divider. Each is set through chained
 * setters that return the same view.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.yeemiao.R;

public class SectionTitleView extends LinearLayout {

    private View backgroundView;

    private TextView contentText;

    private TextView titleText;

    private View divider;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.jh, this);

        backgroundView = findViewById(R.id.a2a);
        contentText = ((TextView) findViewById(R.id.a2_));
        Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
        // The typeface is applied once here, so every content text set later uses it.
        contentText.setTypeface(typeface);

        // The title's id comes from the imported R class of another package, unlike the other
        // child views.
        titleText = ((TextView) findViewById(com.umeng.R.id.title));
        divider = findViewById(R.id.ls);
    }

    public SectionTitleView setBackgroundRes(int resId) {
        backgroundView.setBackgroundResource(resId);
        return this;
    }

    /**
     * Takes a resolved color value, not a color resource id.
     */
    public SectionTitleView setContentColor(int colorValue) {
        contentText.setTextColor(colorValue);
        return this;
    }

    public SectionTitleView setContentText(String text) {
        contentText.setText(text);
        return this;
    }

    public SectionTitleView setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    /**
     * Expects one of View's visibility constants, such as VISIBLE or GONE.
     */
    public SectionTitleView setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
        return this;
    }
}
