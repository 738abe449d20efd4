/*
 * Shows up to ten tools in two rows of five and opens a tool's link when its cell is tapped. Every
 * constructor inflates the layout and calls loadTools, which requests the list from
 * ToolRepository. The loading and loaded flags block overlapping or repeated requests, and a
 * failure clears loaded so another call would fetch again. setToolList rebuilds both rows from the
 * result, trimming long lists and adding an entry that leads to the full list. Each cell stores
 * its DBTool as a tag, which onClick reads to log an event and route the link.
 */
package com.evrodor.module.mother.ui.widget;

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
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.ToolRepository;
import com.evrodor.module.base.util.UrlRouter;
import com.evrodor.module.base.widget.SkeletonDrawable;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 发现工具列表
 */
public class ToolListView extends FrameLayout implements View.OnClickListener {

    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private View dividerView;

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
        LayoutInflater.from(getContext()).inflate(R.layout.parentint_tool_layout, this);
        firstRow = (LinearLayout) findViewById(R.id.row1);
        secondRow = (LinearLayout) findViewById(R.id.row2);
        dividerView = findViewById(R.id.divider_line);
        loadTools();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void loadTools() {
        if (!loading && !loaded) {
            loading = true;
            ToolRepository.getInstance().getToolList(new PendingRequest.Callback<List<DBTool>>() {

                @Override
                public void onSuccess(int statusCode, List<DBTool> data, boolean fromCache) {
                    loaded = true;
                    loading = false;
                    setToolList(data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    loaded = false;
                    loading = false;
                    // On failure the divider is hidden and the rows keep whatever they held.
                    dividerView.setVisibility(View.GONE);
                }
            });
        }


    }

    private void setToolList(List<DBTool> tools) {
        // Both rows are emptied first, so another call replaces the cells instead of adding to
        // them.
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        if (tools != null && tools.size() > 0) {
            int actualCount = tools.size();
            // Lists of up to ten are shown as they are; longer ones keep the first nine and get a
            // tenth entry with id -1 that routes to the tool list page. E.g. 14 tools become 9
            // plus that entry, 10 cells.
            if (actualCount > 10) {
                tools = tools.subList(0, 9);
                tools.add(new DBTool(-1L, "全部工具", "yeemiao://tool/list", "", ""));
                actualCount = tools.size();
            }
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) YeemiaoApp.getInstance().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int sidePadding = getResources().getDimensionPixelSize(
                    R.dimen.w20);
            int topPadding = getResources().getDimensionPixelSize(
                    R.dimen.h20);
            int bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.h30);
            // The screen width, minus the side padding at both ends, is split among at most five
            // cells per row. For a 1080 px screen, 20 px padding and 10 tools, each cell gets
            // (1080 - 40) / 5 = 208 px; with 3 tools each gets 1040 / 3 = 346 px.
            int width = (dm.widthPixels - sidePadding * 2) / Math.min(actualCount, 5);
            for (int i = 0; i < actualCount; i++) {
                DBTool tool = tools.get(i);
                View view = inflate(getContext(), R.layout.item_tool, null);
                RemoteImageView iconView = (RemoteImageView) view.findViewById(R.id.icon);
                TextView nameView = (TextView) view.findViewById(R.id.text);
                SkeletonDrawable lollipopSkeletonDrawable = new SkeletonDrawable();
                lollipopSkeletonDrawable.setColor(getResources().getColor(R.color.skeleton_color));
                // The skeleton behind each icon uses half of w76 as its radius.
                lollipopSkeletonDrawable.setRadius((getResources().getDimensionPixelSize(R.dimen.w76)) >> 1);
                iconView.setBackgroundDrawable(lollipopSkeletonDrawable);
                Long id = tool.get_id();
                // Id -1 marks the entry added above, which shows a local drawable instead of
                // loading a remote icon.
                if (id != null && id == -1L) {
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.more_tool));
                } else {
                    iconView.loadImageUrl(tool.getIconUrl(), -1);
                }
                nameView.setText(tool.getToolName());
                view.setOnClickListener(this);
                view.setTag(tool);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Indices 0–4 go into the first row with top and bottom margins, and 5–9 into the
                // second row with only a bottom margin; only the first cell of each row gets the
                // left side padding.
                if (i < 5) {
                    if (i == 0) {
                        params.leftMargin = sidePadding;
                    }
                    params.topMargin = topPadding;
                    params.bottomMargin = bottomMargin;
                    firstRow.addView(view, params);
                } else {
                    if (i == 5) {
                        params.leftMargin = sidePadding;
                    }
                    params.bottomMargin = bottomMargin;
                    secondRow.addView(view, params);
                }

            }
            // The divider is shown only when at least one cell was added.
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in setToolList supplies the tool; its name is logged with the find_tool_c
        // event and passed with the link to UrlRouter.
        DBTool tool = (DBTool) v.getTag();
        AnalysisManager.onEvent("find_tool_c", tool.getToolName());
        UrlRouter.open(getContext(), tool.getLinkUrl(), tool.getToolName(), "发现工具", false);
    }
}
