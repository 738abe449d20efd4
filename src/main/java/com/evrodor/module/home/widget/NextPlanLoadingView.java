/*
 * Card for the states before a next plan exists: loading, failed and empty. Each state has its own
 * show method, which hides the other two views and sets a matching analytics path. A tap on the
 * ac0 view asks the set listener to set a plan for the card's child, and a tap on a8l asks the
 * refresh listener to reload; with no listener set, a tap does nothing. bindData does nothing, so
 * what the card shows depends only on the last show method called.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 加载状态和,没有设置下一针计划空状态
 */
public class NextPlanLoadingView extends NextPlanCardView<NextPlan> implements View.OnClickListener {

    private View loadingView;
    private View failView;
    private View emptyView;
    private NextPlanSetListener setListener;
    private NextPlanRefreshListener refreshListener;

    public NextPlanLoadingView(@NonNull Context context) {
        super(context);
    }

    public NextPlanLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        loadingView = findViewById(R.id.a5);
        failView = findViewById(R.id.a4);
        emptyView = findViewById(R.id.ac1);
        // Listeners are looked up when a tap arrives, so they may be set after initView.
        findViewById(R.id.ac0).setOnClickListener(this);
        findViewById(R.id.a8l).setOnClickListener(this);
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.qw;
    }

    public void setOnNextPlanSetListener(NextPlanSetListener setListener) {
        this.setListener = setListener;
    }

    public void setOnNextPlanRefreshClickListener(NextPlanRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ac0) {
            if (setListener != null) {
                // Passes the child field inherited from the card.
                setListener.onSetNextPlan(child);
            }
        } else if (v.getId() == R.id.a8l) {
            if (refreshListener != null) {
                refreshListener.onRefreshClick();
            }
        }
    }

    public void showLoading() {
        // After any of the three show methods, exactly one state view is visible.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        setPath(UrlBuilder.createWithPath("加载下一针"));
    }

    public void showFailed() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        setPath(UrlBuilder.createWithPath("加载下一针失败"));
    }

    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        setPath(UrlBuilder.createWithPath("请设置下一针计划"));
    }

    @Override
    public void bindData(Child selectedChild, NextPlan object) {

    }
}
