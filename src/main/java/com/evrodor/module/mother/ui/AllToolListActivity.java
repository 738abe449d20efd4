/*
 * Shows every tool in a three-column grid and opens the tapped tool's link through WebNavigator.
 * onCreate wires up the list and the empty view, then loadTools asks ToolCache for the tools while
 * the empty view shows a loading state. A non-empty result is copied into ToolAdapter, which
 * inflates one cell per tool and stores the bound DBTool as that cell's tag. The click listener
 * reads the tag back to decide which link to open. An empty result or a failure puts a message in
 * the empty view instead, and a failure also offers a retry.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.tool.ToolCache;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.SkeletonDrawable;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/mother/activity/all_tool")
public class AllToolListActivity extends ActionBarActivity {
    RecyclerView recyclerView;
    EmptyView emptyView;
    ToolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        setTitle("全部工具");
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // Three cells per row; the divider decoration is built from the white color and the h64
        // dimension.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(ListDividerDecoration.createHorizontal(getResources().getColor(R.color.upsdk_white), 0, 0, getResources().getDimensionPixelSize(R.dimen.h64)));
        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
        loadTools();
    }

    private void loadTools() {
        emptyView.showLoading();
        ToolCache.getInstance().loadTools(null, new ResultCallback<List<DBTool>>() {

            @Override
            public void onSuccess(int statusCode, List<DBTool> data, boolean fromCache) {
                // A null or zero-size list counts as having no tools: the adapter is not touched
                // and only the empty view changes, to the "no tools yet" message.
                if (data != null && data.size() > 0) {
                    adapter.replaceTools(data);
                    emptyView.hide();
                } else {
                    emptyView.setEmptyStatus("暂无工具，敬请期待...");
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                // The error view's click handler calls loadTools again, which puts the view back
                // into loading and starts a fresh request.
                emptyView.showErrorStatus(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTools();
                    }
                });
            }
        });
    }

    /**
     * Holds the icon, name and root views of one grid cell so bindTool can fill them without
     * looking them up again.
     */
    class ToolViewHolder extends RecyclerView.ViewHolder {

        RemoteImageView iconView;
        TextView nameView;
        View rootView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (RemoteImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Keeps its own list: replaceTools clears it and copies in the given tools, so later changes
     * to the caller's list don't reach the grid, then redraws every cell.
     */
    private class ToolAdapter extends RecyclerView.Adapter {
        List<DBTool> tools = new ArrayList<>();
        public void replaceTools(List<DBTool> toolList) {
            tools.clear();
            tools.addAll(toolList);
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createToolViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTool((ToolViewHolder) holder, position);
        }
        
        public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
            // There is one listener per inflated cell, and cells are recycled, so it reads the
            // tool from the tag at click time instead of capturing it and opens whichever tool was
            // bound last; a cell with no tag does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBTool tool = (DBTool) v.getTag();
                    if (tool != null) {
                        WebNavigator.open(AllToolListActivity.this, tool.getLinkUrl(), tool.getToolName(), false);
                    }
                }
            });
            return new ToolViewHolder(view);
        }

        public void bindTool(ToolViewHolder holder, int position) {
            // A null entry is skipped, so the cell keeps whatever icon, name and tag it had
            // before.
            DBTool item = tools.get(position);
            if (item != null) {
                // A skeleton shape in skeleton_color sits behind the icon while the remote image
                // loads; its radius is half of w76 (shift right by one), e.g. 76 px gives 38.
                SkeletonDrawable lollipopSkeletonDrawable = new SkeletonDrawable();
                lollipopSkeletonDrawable.setColor(getResources().getColor(
                        R.color.skeleton_color));
                lollipopSkeletonDrawable
                        .setRadius(getResources().getDimensionPixelSize(R.dimen.w76) >> 1);
                holder.iconView.setBackgroundDrawable(lollipopSkeletonDrawable);
                holder.iconView.showUrl(item.getIconUrl(), -1);
                holder.nameView.setText(item.getToolName());
                // This tag is what the click listener set in createToolViewHolder reads to open
                // the link.
                holder.rootView.setTag(item);
            }
        }

        @Override
        public int getItemCount() {
            return tools != null ? tools.size() : 0;
        }

    }

    @Override
    public void onBackPressed() {
        // Back only finishes the page, skipping the default handling.
        finish();
    }
}
