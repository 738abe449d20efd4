/*
 * A full-size FrameLayout overlay that adds itself to a caller-given parent and shows a backdrop
 * image from a BlurPopup helper behind its inflated content. show sets the showing flag, starts
 * the helper and adds this view to the parent. The helper then calls onAttached with its
 * ImageView, which goes in at index 0 so it sits under the content. dismiss only asks the helper
 * to hide, and removal from the parent and the OnDismissListener call happen when the helper
 * reports onDetached. Subclasses may change the radius and scale factor, but the constructor
 * rejects a radius of 0 or below and a factor of 1 or below.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.rey.material.widget.FrameLayout;

public class BlurDialog extends FrameLayout implements BlurPopup.BlurListener {

    protected boolean showing;

    private BlurPopup blurHelper;

    private final Activity activity;

    private OnDismissListener dismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public BlurDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        blurHelper = new BlurPopup(activity, this);
        // getBlurRadius and getDownScaleFactor are called from the constructor, so a subclass
        // override runs before that subclass's own fields are set.
        int blurRadius = getBlurRadius();
        if (blurRadius > 0) {
            blurHelper.setBlurRadius(blurRadius);
        } else {
            throw new IllegalArgumentException("Blur radius must be strictly positive. Found : "
                + blurRadius);
        }

        float downScaleFactor = getDownScaleFactor();
        if (downScaleFactor > 1) {
            blurHelper.setScaleFactor(downScaleFactor);
        } else {
            throw new IllegalArgumentException("Down scale must be strictly greater than 1.0. Found : " + downScaleFactor);
        }

        // A tap on the overlay that no child consumes dismisses it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnBlurDialogListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setContentView(int layoutResId) {
        // Inflates the layout into this view, after any backdrop image already added.
        inflate(getContext(), layoutResId, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After a detach, the old helper is released and a new one with the same settings replaces
        // it, so the overlay can be shown again.
        blurHelper.release();
        blurHelper = new BlurPopup(activity, this);
        blurHelper.setBlurRadius(getBlurRadius());
        blurHelper.setScaleFactor(getDownScaleFactor());
    }

    public void show(ViewGroup dialogViewParent) {

        if (!showing && getParent() == null) {
            showing = true;
            blurHelper.show(true);
            // The showing flag and the parent check stop a second show from adding this view to a parent twice.
            dialogViewParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (showing) {
            showing = false;
            // Only starts hiding; detaching from the parent and the dismiss callback happen later,
            // in onDetached.
            blurHelper.dismiss();
        }
    }

    @Override
    public void onAttached(ImageView blurView) {
        addView(blurView, 0, new android.widget.FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDetached(ImageView blurView) {
        if (blurView != null) {
            removeView(blurView);
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
            // The listener is cleared after one call, so it has to be set again before each show
            // that needs it.
            dismissListener = null;
        }
    }

    /**
     * The default radius is 24, and an override must return a value above 0.
     */
    protected int getBlurRadius() {
        return 24;
    }

    /**
     * The default factor is 2, and an override must return a value above 1.
     */
    protected float getDownScaleFactor() {
        return 2f;
    }
}
