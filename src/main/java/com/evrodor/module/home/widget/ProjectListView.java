/*
 * An ItemScrollView of child-care projects: each item view is a new ProjectView, filled with the
 * project name and a state of 1 for free or 2 otherwise.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.module.base.model.vo.ChildCareProject;

/**
 * 项目列表
 */
public class ProjectListView extends ItemScrollView {

    @Override
    protected View createItemView(int position) {
        // Delegates to the typed createItemView3 hook, which can be overridden.
        return createItemView3(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindItemView(View itemView, Object item, int position) {
        // The casts require item views from createItemView and ChildCareProject items; any other
        // type throws ClassCastException.
        bindProjectView((ProjectView) itemView, (ChildCareProject) item, position);
    }

    public ProjectListView(Context context) {
        super(context);
    }

    public ProjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected ProjectView createItemView3(int position) {
        return new ProjectView(getContext());
    }


    protected void bindProjectView(ProjectView projectView, ChildCareProject data, int position) {
        if (data != null) {
            projectView.setProjectName(data.name);
            // A free project maps to state 1, any other to 2; a null item leaves the view
            // unchanged.
            projectView.setProjectState(data.free ? 1 : 2);
        }
    }
}
