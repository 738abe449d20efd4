/*
 * A button that centers its children and creates its TextView label and ImageView icon lazily, on
 * the first text or image setter call. A button used only for text therefore holds no ImageView,
 * and one used only for an icon holds no TextView. Child order follows the order of the first
 * calls: ActionBarHost.addButton sets the icon before the text, so the icon comes first. While
 * pressed, the whole button is dimmed to 60% opacity.
 */
package com.evrodor.common.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionButton extends LinearLayout {

    private TextView label;
    private ImageView icon;


    public void setText(String text) {
        ensureLabel();
        label.setText(text);
    }

    public void setTextColor(int color) {
        ensureLabel();
        label.setTextColor(color);
    }

    public void setTextSize(float size) {
        ensureLabel();
        // The size is read as raw pixels, which matches the pixel dimension ActionBarHost passes.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setBold() {
        ensureLabel();
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setImageResource(int resId) {
        ensureIcon();
        icon.setImageResource(resId);
    }

    public void setScaleType(ImageView.ScaleType type) {
        ensureIcon();
        icon.setScaleType(type);
    }


    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setGravity(Gravity.CENTER);
    }

    /**
     * Each ensure method creates and appends its child only once, so repeated setters reuse the
     * same view.
     */
    private void ensureLabel() {
        if (label == null) {
            label = new TextView(getContext());
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void ensureIcon() {
        if (icon == null) {
            icon = new ImageView(getContext());
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.6f);
                break;
        }
        // The alpha changes happen before delegating, so the superclass still handles clicks and
        // its return value is kept.
        return super.onTouchEvent(event);
    }
}
