/*
 * A tab-like button that shows a Lottie animation and a label and switches between two looks. init
 * inflates getLayout into itself, takes the animation view and text view from the first child, and
 * reads the styled attributes into the stored text, colors, animation file and image resource.
 * showChecked and showUnchecked rebuild the whole look from those stored values. The checked look
 * plays the animation with the checked color, and the unchecked look cancels it and shows the
 * still image with the unchecked color. Only those two methods change the checked flag.
 */
package com.evrodor.module.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.rey.material.widget.RelativeLayout;
import com.evrodor.yeemiao.R;

public class MyRadioButton extends RelativeLayout {

    protected LottieAnimationView animationView;
    protected TextView textView;
    private boolean checked = false;
    private int uncheckedTextColor;
    private int checkedTextColor;
    private String animationFile;
    private int imageResId;
    private String text;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public MyRadioButton(Context context, AttributeSet set, int defStyleAttr) {
        // init is called from the constructor, so a subclass's getLayout override runs before that
        // subclass's own fields are set.
        super(context, set, defStyleAttr);
        init(context, set);
    }

    protected void init(Context context, AttributeSet set) {
        // The layout's root must be a ViewGroup whose direct children include the
        // LottieAnimationView and the TextView. If they sit deeper they are not found, and the
        // private setters below then do nothing.
        inflate(getContext(), getLayout(), this);
        // 解析子View中需要的animationView和textView
        // 子View确保为一个ViewGroup，并且包含一个LottieAnimationView和一个TextView
        if (!(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        final ViewGroup root = (ViewGroup) getChildAt(0);
        // When several children match, the last one of each kind is kept.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof LottieAnimationView) {
                animationView = (LottieAnimationView) root.getChildAt(i);
            } else if (root.getChildAt(i) instanceof TextView) {
                textView = (TextView) root.getChildAt(i);
            }
        }
        // 属性解析
        if (set != null) {
            TypedArray attributes = context.obtainStyledAttributes(set, com.evrodor.yeemiao.R.styleable.MyRadioButton, 0, 0);
            if (attributes.hasValue(2)) {
                animationFile = attributes.getString(2);
            }
            if (attributes.hasValue(4)) {
                // If index 4 is present but is not a resource, -1 is stored.
                imageResId = attributes.getResourceId(4, -1);
            }
            if (attributes.hasValue(0)) {
                text = attributes.getString(0);
                setButtonText(text);
            }
            // These fallback colors apply only when an attribute set exists.
            uncheckedTextColor = attributes.getColor(5, 0xFFBFC9CE);
            checkedTextColor = attributes.getColor(3, 0xFF7BD557);
            // The starting checked attribute applies the full look right away, so MyRadioGroup can
            // read isChecked() when it finishes inflating.
            boolean checked = attributes.getBoolean(1, false);
            if (checked) {
                showChecked();
            } else {
                showUnchecked();
            }
            attributes.recycle();
        }
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.ts;
    }


    public boolean isChecked() {
        return checked;
    }

    public void showChecked() {
        checked = true;
        setAnimation(animationFile);
        playAnimation();
        setButtonText(text);
        setButtonTextColor(checkedTextColor);
    }

    public void showUnchecked() {
        checked = false;
        stopAnimation();
        setImageResource(imageResId);
        setButtonText(text);
        setButtonTextColor(uncheckedTextColor);
    }

    /**
     * Changes the image without touching the checked flag; the next showUnchecked restores
     * imageResId.
     */
    public void setTempImage(@DrawableRes int resource) {
        setImageResource(resource);
    }

    /**
     * Text and color set here last only until the next showChecked or showUnchecked, which restore
     * the stored ones.
     */
    public void setTextResAndColor(@StringRes int textRes, @ColorInt int color) {
        setButtonText(getResources().getString(textRes));
        setButtonTextColor(color);
    }

    public void setTextAndColor(CharSequence text, @ColorInt int color) {
        setButtonText(text);
        setButtonTextColor(color);
    }

    private void setButtonText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    private void setButtonTextColor(@ColorInt int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    private void setImageResource(@DrawableRes int resource) {
        if (animationView != null) {
            animationView.setImageResource(resource);
        }
    }

    private void setAnimation(String animationName) {
        if (animationView != null) {
            animationView.setAnimation(animationName);
        }
    }

    private void playAnimation() {
        if (animationView != null) {
            animationView.playAnimation();
        }
    }

    private void stopAnimation() {
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }
}
