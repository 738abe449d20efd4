/*
 * Base card view that inflates its subclass's layout into itself on the first bind only, keeps the
 * latest Child and data in package-visible fields, and then hands both to bindData. A UrlBuilder
 * path is stored and returned through setPath and getPath, and pager visibility changes are
 * ignored here.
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
import com.evrodor.module.base.widget.PagerVisibleListener;

public abstract class NextPlanView<T> extends FrameLayout implements PagerVisibleListener {
    private boolean initialized;
    Child child;
    T data;


    private UrlBuilder path;

    public NextPlanView(@NonNull Context context) {
        super(context);
    }

    public NextPlanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getNextPlanViewLayout(), this);
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {

    }

    public void setPath(UrlBuilder urlBuilder) {
        path = urlBuilder;
    }

    public UrlBuilder getPath() {
        return path;
    }

    public void bind(Child child, T data) {
        // The initialized flag makes inflation happen once, so later binds reuse the same views
        // that subclasses looked up in inflateLayout.
        if (!initialized) {
            initialized = true;
            inflateLayout();
        }
        this.child = child;
        this.data = data;
        bindData(child, data);
    }

    public abstract int getNextPlanViewLayout();

    public abstract void bindData(Child child, T data);
}
