package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.rey.material.widget.TabIndicatorView;

public class ButtonTabIndicatorView extends TabIndicatorView {
    public ButtonTabIndicatorView(Context context) {
        super(context);
    }

    public ButtonTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ButtonTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void a(@NonNull Canvas canvas) {
        int left = at;
        // Centres the indicator vertically and rounds its corners at one sixth of its height.
        int top = (getHeight() - av) / 2;

        canvas.drawRoundRect(new RectF(left, top, left + au, top + av), av / 6.0f, av / 6.0f, az);
    }
}
