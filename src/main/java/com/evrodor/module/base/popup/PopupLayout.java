/*
 * FrameLayout that BasePopup uses as a popup container. It can consume every touch that reaches it
 * without being handled by a child. It also reports layout bound changes to a single listener,
 * which BasePopup uses to start animations after the first layout.
 */
package com.evrodor.module.base.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class PopupLayout extends FrameLayout {

    private boolean interceptTouch;
    private LayoutChangeListener layoutListener;

    public PopupLayout(Context context) {
        super(context);
    }

    /**
     * When true, onTouchEvent returns true, so touches not handled by children stop at this
     * layout.
     */
    public void setInterceptEvent(boolean intercept) {
        this.interceptTouch = intercept;
    }

    public void setOnLayoutChangeListener(LayoutChangeListener listener) {
        this.layoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires only when the bounds actually changed, not on every layout pass.
        if (changed) {
            if (layoutListener != null) {
                layoutListener.onLayoutChanged(this, left, top, right, bottom);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (interceptTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    interface LayoutChangeListener {
        void onLayoutChanged(View view, int l, int t, int r, int b);
    }
}
