/*
 * Shows a placeholder over a screen area, either an empty view or a status view with an icon, a
 * message and an optional button. Each child is inflated from its own layout on first use and then
 * kept as a child. The public show and status methods all end in switchToEmptyView or
 * showStatusWithButton, which make this view visible, hide the other child and bind the texts.
 * onMeasure records the tallest child, and layoutChildren centres every child horizontally and on
 * one shared centre line. That line comes from a fixed top margin, from the screen's vertical
 * middle, or from half of this view's height.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.yeemiao.R;

/**
 * Description: 可设置图标，文字，按钮的缺省视图
 */

public class EmptyView extends ViewGroup {

    private View emptyView;// 数据为空的视图
    private View errorView;// 显示状态提示的视图

    /**
     * Largest child height measured so far. It only grows, because each measure takes the max with
     * the previous value.
     */
    private int maxChildHeight;

    /**
     * Consulted only when contentAreaMarginTop is not positive. When set, it pulls the content up
     * to the screen's vertical middle if that point is reachable.
     */
    private boolean screenCenter;
    /**
     * Distance in pixels from this view's top to the top of the content area. The attribute
     * default of -1, or any value of zero or less, turns it off.
     */
    private int contentAreaMarginTop;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        // Styleable index 1 holds the screen-centre flag (default true), and index 0 holds the top
        // margin (default -1).
        screenCenter = a.getBoolean(1, true);
        contentAreaMarginTop = a.getDimensionPixelSize(0, -1);
        a.recycle();

        setBackgroundColor(Color.WHITE);

        // A new view is visible unless its attributes hide it, so construction normally inflates
        // and adds the empty view at once.
        if (isShowing()) {
            switchToEmptyView();
        }
    }

    /**
     * 显示图标，文字部分放在屏幕中心
     *
     * @param screenCenter {@code true} 放在屏幕中心，{@code false} 放在中间
     */
    public void setScreenCenter(boolean screenCenter) {
        this.screenCenter = screenCenter;
        // Layout is requested because layoutChildren reads this flag when it places the children.
        requestLayout();
    }

    /**
     * 设置图文所在区域与自己的顶端的距离，默认为自己的高度一半，即开始于中间
     */
    public void setContentAreaMarginTop(int marginTop) {
        this.contentAreaMarginTop = marginTop;
        requestLayout();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Unlike show(), this call also brings the empty view forward and hides the status view.
     */
    public void showEmptyLayout() {
        setVisibility(VISIBLE);
        switchToEmptyView();
    }

    protected void switchToEmptyView() {
        // The empty view is inflated and added only once; later calls just make it visible again.
        if (emptyView == null) {
            emptyView = inflate(getContext(), R.layout.g5, null);
            addView(emptyView);
        }
        emptyView.setVisibility(VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * Shown while the content loads: the status view with the loading text and no button.
     */
    public void showLoading() {
        // Icon id 0 fails the positive-id check in bindStatusView, so any icon already set on the
        // message view by an earlier status stays in place.
        showStatusWithButton(0, "加载中...", null, null);
    }

    public void setEmptyStatus(@StringRes int strId) {
        // Uses the fixed r2 drawable as the icon and shows no button.
        showStatusResource(R.drawable.r2, strId);
    }

    public void setEmptyStatus(CharSequence text) {
        showStatus(R.drawable.r2, text);
    }


    public void showStatusResource(@DrawableRes int iconResId, @StringRes int strId) {
        showStatus(iconResId, getResources().getString(strId));
    }

    public void showStatus(@DrawableRes int iconId, CharSequence text) {
        setVisibility(VISIBLE);
        showStatusWithButton(iconId, text, null, null);
    }

    public void setErrorStatus(CharSequence status) {
        showErrorStatus(status, null);
    }

    public void showErrorStatus(CharSequence status, OnClickListener listener) {
        // Uses the fixed r3 drawable as the icon. A non-null listener shows the button with its
        // default text.
        showStatusAction(R.drawable.r3, status, listener);
    }

    public void showStatusMessage(@DrawableRes int iconResId, CharSequence status) {
        showStatusAction(iconResId, status, null);
    }

    public void showStatusAction(@DrawableRes int iconResId, CharSequence message, OnClickListener listener) {
        showStatusWithButton(iconResId, message, null, listener);
    }

    public void showStatusWithButton(@DrawableRes int iconResId, CharSequence message, String buttonText, OnClickListener listener) {
        setVisibility(VISIBLE);
        // getErrorView hides the empty view and creates the status view if needed before the texts
        // are bound.
        bindStatusView(getErrorView(), iconResId, message, buttonText, listener);
    }

    protected View getErrorView() {
        if (emptyView != null) { // 切换出来不显示，需要隐藏
            emptyView.setVisibility(View.GONE);
        }
        // Created once through the overridable createErrorView and reused on every later status
        // call.
        if (errorView == null) {
            errorView = createErrorView();
            addView(errorView);
        }
        errorView.setVisibility(VISIBLE);
        return errorView;
    }

    /**
     * An override must return a view that contains the ms and mq ids, because bindStatusView looks
     * both up and uses them without a null check.
     */
    protected View createErrorView() {
        return inflate(getContext(), R.layout.g6, null);
    }

    protected void bindStatusView(View errorView, int iconResId, CharSequence message, String buttonText, OnClickListener listener) {

        TextView messageView = errorView.findViewById(R.id.ms);
        TextView button = errorView.findViewById(R.id.mq);
        // A zero or negative id leaves the current top drawable untouched rather than clearing it.
        if (iconResId > 0) {
            Drawable top = ImageUtils.getDrawable(getResources(), iconResId);
            messageView.setCompoundDrawables(null, top, null, null);
        }
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);

        // The button is shown only when there is a listener. A null buttonText then falls back to
        // "重试", and with no listener the button is removed from layout.
        if (listener != null) {
            if (buttonText == null) {
                buttonText = "重试";
            }
            button.setVisibility(VISIBLE);
            button.setText(buttonText);
            button.setOnClickListener(listener);
            button.requestLayout();
        } else {
            button.setVisibility(GONE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sizes this view from the specs. Each existing child is then measured
        // with its margins and no used space, and maxChildHeight is updated.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (emptyView != null) {
            measureChildWithMargins(emptyView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxChildHeight = Math.max(maxChildHeight, emptyView.getMeasuredHeight());
        }
        if (errorView != null) {
            measureChildWithMargins(errorView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxChildHeight = Math.max(maxChildHeight, errorView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    protected void layoutChildren() {
        int width = getMeasuredWidth();
        int viewHalfHeight = getMeasuredHeight() >> 1;
        int contentViewHalfHeight = viewHalfHeight;
        // A positive margin sets the centre line at the margin plus half of the tallest child. For
        // example, margin 100 and maxChildHeight 200 give 200, so a 200 px child starts at y 100.
        if (contentAreaMarginTop > 0) {
            contentViewHalfHeight = contentAreaMarginTop + (maxChildHeight >> 1);
        } else if (screenCenter) {
            int[] navLocation = new int[2];
            // The screen centre is converted into this view's coordinates. For example, a display
            // 1920 px high with this view's top at 300 gives 660.
            getLocationOnScreen(navLocation);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenY = (dm.heightPixels >> 1) - navLocation[1];

            // The screen centre is used only if half of the tallest child fits above it. Even then
            // it can only raise the centre line above this view's middle, never push it lower.
            if (screenY >= (maxChildHeight >> 1)) {
                contentViewHalfHeight = Math.min(screenY, contentViewHalfHeight);
            }
        }
        // Both children share the same centre line; the show methods keep only one of them visible
        // at a time.
        if (emptyView != null) {

            int childWidth = emptyView.getMeasuredWidth();
            int childHeight = emptyView.getMeasuredHeight();

            // Centres horizontally. The result is negative when the child is wider than this view.
            int childLeft = (width - childWidth) / 2;
            int childTop = contentViewHalfHeight - (childHeight >> 1);

            emptyView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
        if (errorView != null) {

            int childWidth = errorView.getMeasuredWidth();
            int childHeight = errorView.getMeasuredHeight();

            int childLeft = (width - childWidth) / 2;
            int childTop = contentViewHalfHeight - (childHeight >> 1);

            errorView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only EmptyLayoutParams pass, so foreign params are converted by generateLayoutParams.
        // This keeps the MarginLayoutParams that measureChildWithMargins needs.
        return p instanceof EmptyView.EmptyLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params, such as the inflated views here, get wrap_content in both
        // directions.
        return new EmptyView.EmptyLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new EmptyView.EmptyLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new EmptyView.EmptyLayoutParams(getContext(), attrs);
    }

    /**
     * Margin-capable params, so every child can be measured with measureChildWithMargins.
     */
    public static class EmptyLayoutParams extends MarginLayoutParams {

        public EmptyLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public EmptyLayoutParams(int width, int height) {
            super(width, height);
        }

        public EmptyLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public EmptyLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
