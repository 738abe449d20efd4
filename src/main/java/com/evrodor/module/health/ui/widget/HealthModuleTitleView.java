/*
 * Header row for a health module: a title, a subtitle and a "more" view inflated from a layout
 * into this LinearLayout. The texts come from XML attributes or the setters, and callers show,
 * hide and wire the "more" view.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.LinearLayout;
import com.evrodor.yeemiao.R;

public class HealthModuleTitleView extends LinearLayout {
    private TextView titleView;
    private TextView subtitleView;
    private TextView moreView;

    public HealthModuleTitleView(Context context) {
        this(context, null);
    }

    public HealthModuleTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthModuleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    /**
     * Must run before any setter, since they all use the views found here.
     */
    private void initViews(AttributeSet attrs) {
        inflate(getContext(), R.layout.lv, this);
        titleView = findViewById(R.id.zx);
        subtitleView = findViewById(R.id.zw);
        moreView = findViewById(R.id.zv);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HealthModuleTitleView);
            // Indices into R.styleable.HealthModuleTitleView: 1 holds the title and 0 the
            // subtitle. Empty values are skipped, so the layout's own texts stay.
            String healthModuleTitle = typedArray.getString(1);
            String healthModuleSubtitle = typedArray.getString(0);
            typedArray.recycle();

            if (!TextUtils.isEmpty(healthModuleTitle)) {
                setModuleTitleText(healthModuleTitle);
            }

            if (!TextUtils.isEmpty(healthModuleSubtitle)) {
                setModuleSubtitleText(healthModuleSubtitle);
            }
        }
    }

    public void setModuleTitleText(String title) {
        titleView.setText(title);
    }

    public void setModuleSubtitleText(String subtitle) {
        // Prefixes the subtitle with a middle dot and two spaces, so "x" becomes "·  x".
        subtitleView.setText(String.format("·  %1$s", subtitle));
    }

    /**
     * Only VISIBLE is changed to GONE, so an INVISIBLE view is left as it is; showMore likewise
     * only restores from GONE.
     */
    public void hideMore() {
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(GONE);
        }
    }

    public void showMore() {
        if (View.GONE == moreView.getVisibility()) {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    public void setModuleMoreOnClickListener(OnClickListener listener) {
        if (moreView != null) {
            moreView.setOnClickListener(listener);
        }
    }
}
