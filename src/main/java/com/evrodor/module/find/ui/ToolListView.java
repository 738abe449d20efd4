/*
 * Shows a panel of tool shortcuts in up to two rows inside a FrameLayout. Construction inflates
 * the layout and asks ToolService for the tool list. The loading and loaded flags keep a second
 * request from starting while one is pending or after one has succeeded. On success the rows are
 * rebuilt, and each item gets an icon with a rounded placeholder background, its name, and the
 * tool as its tag. A click logs an analytics event and routes to the tool's link URL.
 */
package com.evrodor.module.find.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.service.ServiceCallbacks;
import com.evrodor.module.base.model.service.ToolService;
import com.evrodor.module.base.util.UrlRouter;
import com.evrodor.module.base.widget.SkeletonDrawable;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ToolListView extends FrameLayout implements View.OnClickListener {
    private LinearLayout row1;
    private LinearLayout row2;
    private View dividerLine;
    /**
     * loading is true while a request is pending; loaded is true after a success, and failure
     * resets it to false.
     */
    private boolean loading;
    private boolean loaded;

    public ToolListView(Context context) {
        super(context);
        initView();
    }

    public ToolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToolListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this view as the parent, so the rows and divider become its children
        // before the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.parentint_tool_layout, this);
        row1 = (LinearLayout) findViewById(R.id.row1);
        row2 = (LinearLayout) findViewById(R.id.row2);
        dividerLine = findViewById(R.id.divider_line);
        loadTools();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void loadTools() {
        // In the shown code only initView calls this, so each view instance makes one request.
        if (loading || loaded) {
            return;
        }
        loading = true;
        ToolService.getInstance().loadToolList(new ServiceCallbacks.ResultCallback<List<DBTool>>() {
            @Override
            public void onSuccess(int code, List<DBTool> dbTools, boolean cache) {
                // The cache flag is not used; setToolList clears both rows first, so each success
                // rebuilds them from scratch.
                loaded = true;
                loading = false;
                setToolList(dbTools);
            }

            @Override
            public void onFail(int code, String message) {
                // Both flags are reset, so a later call could request again; the rows keep
                // whatever they held.
                loaded = false;
                loading = false;
            }
        });
    }

    private void setToolList(List<DBTool> data) {
        row1.removeAllViews();
        row2.removeAllViews();
        // A null or empty list leaves both rows empty and hides the divider.
        if (data == null || data.size() <= 0) {
            dividerLine.setVisibility(GONE);
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int count = data.size();
        int padding = getResources().getDimensionPixelSize(R.dimen.w20);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.h20);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.h30);
        // Width comes from the full screen width, not this view's width. Example: 1080 pixels with
        // padding 40 leaves 1000; six items give 250 each, and three items give 333.
        int width = (metrics.widthPixels - padding * 2) / Math.min(count, 4);
        for (int i = 0; i < count; i++) {
            DBTool item = data.get(i);
            View view = inflate(getContext(), R.layout.item_tool, null);
            RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.icon);
            TextView text = (TextView) view.findViewById(R.id.text);
            SkeletonDrawable placehold = new SkeletonDrawable();
            placehold.setColor(getResources().getColor(R.color.skeleton_color));
            // The radius is half the w76 dimension, so the placeholder corners are rounded by half
            // that size.
            placehold.setRadius(getResources().getDimensionPixelSize(R.dimen.w76) >> 1);
            icon.setBackgroundDrawable(placehold);
            icon.loadUrl(item.getIconUrl(), -1);
            text.setText(item.getToolName());
            view.setOnClickListener(this);
            // onClick reads the tool back from this tag.
            view.setTag(item);
            ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Indexes 0 to 3 go to row1 with top and bottom margins. Every index from 4 onward
            // goes to row2 with only a bottom margin. Only the first item in each row gets the
            // left padding.
            if (i < 4) {
                if (i == 0) {
                    ((LinearLayout.LayoutParams) viewParams).leftMargin = padding;
                }
                ((LinearLayout.LayoutParams) viewParams).topMargin = paddingTop;
                ((LinearLayout.LayoutParams) viewParams).bottomMargin = paddingBottom;
                row1.addView(view, viewParams);
            } else {
                if (i == 4) {
                    ((LinearLayout.LayoutParams) viewParams).leftMargin = padding;
                }
                ((LinearLayout.LayoutParams) viewParams).bottomMargin = paddingBottom;
                row2.addView(view, viewParams);
            }
        }
        dividerLine.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view using this listener being an item tagged with a DBTool in
        // setToolList.
        DBTool tag = (DBTool) v.getTag();
        AnalysisManager.onEvent("find_tool_c", tag.getToolName());
        // Routes with the tool's link and name as the title, plus a fixed source label and false
        // as the last argument.
        UrlRouter.route(ToolListView.this.getContext(), tag.getLinkUrl(), tag.getToolName(), "发现工具", false);
    }
}
