/*
 * A centered LinearLayout button whose ImageView and TextView are created lazily the first time a
 * setter for each is called, so a button holds only the children it needs. Children are appended
 * in the order they are first touched, which sets the icon/text order. Text size is applied in raw
 * pixels, so callers pass pixel values.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.LinearLayout;

/**
 * ActionBar 的按钮
 */
public class ActionButton extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public void setText(String text) {
        ensureTextView();
        textView.setText(text);
    }

    public void setTextColor(int color) {
        ensureTextView();
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        ensureTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setBold() {
        ensureTextView();
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setImageResource(int resId) {
        ensureImageView();
        imageView.setImageResource(resId);
    }

    public void setScaleType(ImageView.ScaleType type) {
        ensureImageView();
        imageView.setScaleType(type);
    }

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Only gravity is set here; attrs and defStyleAttr are not read.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setGravity(Gravity.CENTER);
    }

    private void ensureTextView() {
        // Creating the view on first use means repeated setter calls reuse one child instead of
        // adding duplicates.
        if (textView == null) {
            textView = new TextView(getContext());
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void ensureImageView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
