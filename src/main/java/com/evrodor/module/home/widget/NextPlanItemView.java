/*
 * Abstract FrameLayout base for a "next plan" item. The subclass's layout is inflated only on the
 * first bind, then the child and data are stored and handed to onBind. It also holds a UrlBuilder
 * path through setPath and getPath, and it leaves the pager-visibility callback and
 * setVaccineInventoryList empty for subclasses to override.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.widget.PagerVisibleListener;

import java.util.List;

/**
 * 下次计划ItemView
 *
 */
public abstract class NextPlanItemView<T> extends FrameLayout implements PagerVisibleListener {

    private boolean inflated;

    private UrlBuilder path;

    public NextPlanItemView(@NonNull Context context) {
        super(context);
    }

    public NextPlanItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getNextPlanViewLayout(), this);
    }

    @Override
    public void onPagerViewVisibleChanged(boolean isVisible) {

    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    /**
     * Package-private copies of the last bound values; both are null until bind is first called.
     */
    Child child;
    T data;

    /**
     * The inflated flag limits inflation to one run, so a subclass's views exist only once bind
     * has run. onBind runs on every call, after child and data are assigned.
     */
    public void bind(Child child, T data) {
        if (!inflated) {
            inflated = true;
            inflateLayout();
        }
        this.child = child;
        this.data = data;
        onBind(child, data);
    }

    public abstract void onBind(Child child, T data);

    public abstract int getNextPlanViewLayout();

    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventories) {

    }
}
