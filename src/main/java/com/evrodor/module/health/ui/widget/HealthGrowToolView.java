/*
 * Loads grow tool categories from CategoryRepository as soon as the view is built and lists them
 * in a horizontal RecyclerView with a ScrollBar attached to it. While loading, or after a failure,
 * a status text is shown. Each item view receives the current path and childId when it is bound,
 * so setChildId refreshes the adapter to rebind rows for a new child. A separate button opens the
 * growth note list for that child.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.router.GrowthNoteRouter;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.grow.CategoryRepository;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.widget.autorow.AutoRowAdapter;
import com.evrodor.module.grow.widget.GrowToolView;
import com.evrodor.module.grow.widget.ScrollBar;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 工具列表
 */

public class HealthGrowToolView extends FrameLayout implements View.OnClickListener {

    private ScrollBar scrollBar;
    private AutoRowAdapter adapter;
    private TextView statusText;
    private View categoryContainer;
    private RecyclerView toolList;

    /**
     * Defaults to 0 until setChildId is called. Both fields are read when rows are bound, not
     * copied when the adapter is built.
     */
    private long childId;
    private String path;

    public HealthGrowToolView(Context context) {
        super(context);
        initView();
    }

    public HealthGrowToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HealthGrowToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.ho, this);

        categoryContainer = findViewById(R.id.aei);
        scrollBar = findViewById(R.id.a9g);
        statusText = findViewById(R.id.m3);
        toolList = findViewById(R.id.aek);
        toolList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        findViewById(R.id.aej).setOnClickListener(this);

        // Loading starts from the constructor, before a caller can set childId or path. Rows bound
        // afterwards still pick up later values, because binding reads the fields at that time.
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aej) {
            // childId is boxed to Long for the router, and the trailing false is passed as given.
            GrowthNoteRouter.openGrowthNoteList(getContext(), Long.valueOf(childId), false);
            Analytics.onEvent("newgrowth_moregrowthnote_c");
        }
    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        statusText.setText("正在加载...");
        statusText.setVisibility(VISIBLE);
        // onSuccess may deliver cached data, flagged by isCache. The response is cast to a
        // category list without checking, so the repository must deliver that type.
        CategoryRepository.getInstance().loadGrowToolCategories(new DataCallback() {
            @Override
            public void onSuccess(int code, Object response, boolean isCache) {
                onCategoriesLoaded(code, (List<GrowToolCategory>) response, isCache);
            }

            @Override
            public void onFail(int code, String message) {
                // On failure the list stays as it was, and only the status message changes.
                statusText.setVisibility(VISIBLE);
                statusText.setText("未加载到提醒类型，请稍候再试~");
            }

            public void onCategoriesLoaded(int code, List<GrowToolCategory> response, boolean isCache) {
                // On any success the status text is hidden and the list shown, even when the list
                // is empty. In that case showCategories hides the category container instead.
                statusText.setVisibility(GONE);
                scrollBar.setVisibility(VISIBLE);
                toolList.setVisibility(VISIBLE);
                showCategories(response);
            }
        });
    }

    /**
     * 显示分类
     */
    private void showCategories(List<GrowToolCategory> categories) {
        // A null or empty list hides the whole category area, and any adapter set earlier stays
        // attached.
        if (categories == null || categories.isEmpty()) {
            categoryContainer.setVisibility(GONE);
        } else {
            categoryContainer.setVisibility(VISIBLE);
            // A new adapter is built on each load and replaces the field that setChildId
            // refreshes.
            adapter = new AutoRowAdapter<GrowToolCategory, GrowToolView>(categories) {

                @Override
                public GrowToolView createItemView(ViewGroup parent) {
                    return new GrowToolView(HealthGrowToolView.this.getContext());
                }

                @Override
                public void bindItem(GrowToolView itemView, GrowToolCategory growToolCategory) {
                    itemView.setPath(path);
                    itemView.setChildId(childId);
                    itemView.setTool(growToolCategory);
                }
            };
            toolList.setAdapter(adapter);
            // The scroll bar is linked to the list only after the list has an adapter.
            scrollBar.setTargetView(toolList);
        }
    }

    public void setChildId(long childId) {
        // An equal id skips the refresh. When there is no adapter yet, the new id is read once
        // rows are first bound.
        if (this.childId != childId) {
            this.childId = childId;
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    public void setPath(String path) {
        // Unlike setChildId this does not refresh, so rows already bound keep the old path until
        // they are rebound.
        this.path = path;
    }
}
