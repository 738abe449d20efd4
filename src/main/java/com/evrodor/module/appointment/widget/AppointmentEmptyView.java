/*
 * Empty and error view for appointment screens. Status and message calls all go through one error
 * layout, which adds an optional detail line with clickable links. showHint adds an extra hint
 * child that is measured and pinned bottom-centre, and tapping it opens the hotline dialog.
 * bindStats attaches a visibility tracker to a pager, and the stored page event is reported each
 * time the pager becomes visible. hide or showEmptyLayout clears that event and stops the
 * reporting.
 */
package com.evrodor.module.appointment.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

public class AppointmentEmptyView extends EmptyView {
    private View hintView;
    /**
     * Page event name and value read by the pager visibility callback. A null page suppresses
     * reporting.
     */
    private String statsPage;
    private Object statsArg;
    /**
     * Pager that a tracker is already attached for, so binding the same pager again does not
     * attach a second tracker.
     */
    private PagerVisibilityOwner statsPager;
    private OnClickListener clickListener;

    public AppointmentEmptyView(Context context) {
        super(context);
    }

    public AppointmentEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The hint layout is inflated and added once, then reused. Later calls only make it visible
     * again and reattach the lazily created click listener.
     */
    public void showHint() {
        if (hintView == null) {
            hintView = inflate(getContext(), R.layout.g4, null);
            addView(hintView);
        }
        if (clickListener == null) {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the view's context to Activity.
                    AlertDialogs.showHotline((Activity) getContext());
                }
            };
        }
        TextView hintTextView = hintView.findViewById(R.id.mr);
        if (hintTextView.getPaint() != null) {
            // setFlags replaces the paint flags, so underline and anti-alias are the only flags
            // left set.
            hintTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        hintView.setVisibility(VISIBLE);
        hintView.setOnClickListener(clickListener);
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing the page stops the still-attached pager listener from reporting.
        statsPage = null;
        statsArg = null;
    }

    @Override
    public void showEmptyLayout() {
        super.showEmptyLayout();
        statsPage = null;
        statsArg = null;
        // The hint stays attached but hidden, ready for the next showHint.
        if (hintView != null) {
            hintView.setVisibility(GONE);
        }
    }

    public void bindStats(PagerVisibilityOwner pager, String page, Object arg) {
        this.statsPage = page;
        this.statsArg = arg;
        // Rebinding the same pager only updates page and arg; the existing listener reads those
        // fields when it fires.
        if (this.statsPager != pager) {
            this.statsPager = pager;
            // report the stats event each time the pager page becomes visible
            VisibilityTrackers.createTracker(pager).setListener(new PagerVisibleListener() {
                @Override
                public void onPagerViewVisibleChanged(boolean isAppointmentVisibleToUser) {
                    if (isAppointmentVisibleToUser && statsPage != null) {
                        Analytics.trackEventWithValue(statsPage, statsArg);
                    }
                }
            }).attachTo(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hintView != null) {
            // The hint is an extra child, so it is measured here, margins included, giving
            // layoutChildren a measured width and height.
            measureChildWithMargins(hintView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    public void showMessage(@DrawableRes int stauts,
                            CharSequence title,
                            CharSequence detail) {
        // Shows a detail line with no button.
        showMessageWithDetail(stauts, title, detail, null, null);
    }

    @Override
    public void showStatusWithButton(@DrawableRes int stauts,
                                     CharSequence title,
                                     String buttonText,
                                     OnClickListener buttonListener) {
        // Goes through showMessageWithDetail so the view is also made visible and any old detail
        // line is hidden.
        showMessageWithDetail(stauts, title, null, buttonText, buttonListener);
    }

    public void showMessageWithDetail(@DrawableRes int stauts,
                                      CharSequence title,
                                      CharSequence detail,
                                      String buttonText,
                                      OnClickListener buttonListener) {
        setVisibility(VISIBLE);
        View errorView = getErrorView();
        bindDetailView(errorView, stauts, title, detail, buttonText, buttonListener);

    }

    @Override
    protected View createErrorView() {
        return inflate(getContext(), R.layout.g3, null);
    }

    @Override
    protected void bindStatusView(View view, @DrawableRes int status, CharSequence title, String buttonText, OnClickListener buttonListener) {
        // The base status binding is routed through bindDetailView with a null detail, so a detail
        // line left from an earlier message gets hidden.
        bindDetailView(view, status, title, null, buttonText, buttonListener);
    }

    /**
     * Binds the base status parts, then the detail line. A null detail hides it; otherwise
     * LinkMovementMethod is set so clickable spans in the detail respond to taps.
     */
    protected void bindDetailView(View view, @DrawableRes int status, CharSequence title, CharSequence detail, String buttonText, OnClickListener buttonListener) {
        super.bindStatusView(view, status, title, buttonText, buttonListener);
        TextView detailView = view.findViewById(R.id.ae_);
        if (detail == null) {
            detailView.setVisibility(GONE);
        } else {
            detailView.setVisibility(VISIBLE);
            detailView.setMovementMethod(LinkMovementMethod.getInstance());
            detailView.setText(detail);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (hintView != null) {
            // hint view is centered horizontally at the bottom, above its bottom margin
            int hintWidth = hintView.getMeasuredWidth();
            int hintHeight = hintView.getMeasuredHeight();
            MarginLayoutParams lp = (MarginLayoutParams) hintView.getLayoutParams();
            // Example: width 1080, hint 600×100, height 1920, bottom margin 40 gives l=240, r=840,
            // b=1880, t=1780.
            int l = (width - hintWidth) / 2;
            int r = l + hintWidth;
            int b = height - lp.bottomMargin;
            int t = b - hintHeight;
            hintView.layout(l, t, r, b);
        }
    }
}
