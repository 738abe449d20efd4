/*
 * Shows one of three mutually exclusive states of the next-dose card: loading, load failed, or a
 * prompt to set a plan. It does this by toggling the three layouts that inflateLayout looks up.
 * Each show method makes exactly one layout visible and records its own analytics path through
 * setPath. Clicks on two views are handed to listeners the host registers, so inflateLayout must
 * have run before any show method or click, while the layout fields are still null.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.yeemiao.R;

/**
 * 说明：首页下一针接种载入样式
 */
public class VaccineNextPlanLoadingView extends NextPlanItemView<NextPlan> implements View.OnClickListener {


    /**
     * Both listeners stay null until the host sets them, and onClick skips the call while one is
     * unset.
     */
    private ChildSelectListener setListener;
    private RefreshListener refreshClickListener;

    private View failureLayout;
    private View loadingLayout;
    private View setPlanLayout;

    // 所有支持的构造函数

    public VaccineNextPlanLoadingView(@NonNull Context context) {
        super(context);
    }

    public VaccineNextPlanLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineNextPlanLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        loadingLayout = findViewById(R.id.a5);
        failureLayout = findViewById(R.id.a4);
        setPlanLayout = findViewById(R.id.aca);

        // Only these two views get click handling; onClick tells them apart by id, so ac_ reaches
        // the ChildSelectListener and a8w the RefreshListener.
        findViewById(R.id.ac_).setOnClickListener(this);
        findViewById(R.id.a8w).setOnClickListener(this);
    }

    public void setOnNextPlanSetListener(ChildSelectListener listener) {
        this.setListener = listener;
    }

    public void setOnNextPlanRefreshClickListener(RefreshListener refreshListener) {
        this.refreshClickListener = refreshListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ac_) {
            if (setListener != null) {
                // Passes the child held by the base class, letting the host decide which child's
                // plan to set.
                setListener.onChildSelected(child);
            }
        } else if (v.getId() == R.id.a8w) {
            if (refreshClickListener != null) {
                refreshClickListener.onRefresh();
            }
        }
    }

    public void showLoading() {
        // Every show method sets all three layouts, so calling them in any order leaves exactly
        // one visible.
        loadingLayout.setVisibility(View.VISIBLE);
        setPlanLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        setPath(UrlBuilder.createWithPath("加载下一针"));
    }

    public void showLoadFailed() {
        setPlanLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        setPath(UrlBuilder.createWithPath("加载下一针失败"));
    }

    public void showSetPlanHint() {
        loadingLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        setPlanLayout.setVisibility(View.VISIBLE);
        setPath(UrlBuilder.createWithPath("请设置下一针计划"));
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.r8;
    }

    @Override
    public void onBind(Child child, NextPlan nextPlan) {
    }
}
