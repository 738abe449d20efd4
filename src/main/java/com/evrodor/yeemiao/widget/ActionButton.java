/*
 * Acts as a centred button that creates its text and image children on demand. Each setter first
 * makes sure its child exists and appends it on first use. The children therefore appear in the
 * order in which their setters were first called, and a button that only ever gets an image has no
 * TextView at all.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.LinearLayout;

public class ActionButton extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public void setText(String text) {
        verifyTextViewInLayout();
        textView.setText(text);
    }

    public void setTextColor(int color) {
        verifyTextViewInLayout();
        textView.setTextColor(color);
    }

    public void setTextSize(float textsize) {
        verifyTextViewInLayout();
        // The size is taken as raw pixels, not scaled sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    }

    public void setImageResource(int resId) {
        verifyImageViewInLayout();
        imageView.setImageResource(resId);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        verifyImageViewInLayout();
        imageView.setScaleType(scaleType);
    }

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Only centres the children. The attrs and defStyle values are already handled by the super
     * constructor and are not read here.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        setGravity(Gravity.CENTER);
    }

    /**
     * Creates and appends the TextView on the first call only; later calls reuse it.
     */
    private void verifyTextViewInLayout() {
        if (textView == null) {
            textView = new TextView(getContext());
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void verifyImageViewInLayout() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }


}
