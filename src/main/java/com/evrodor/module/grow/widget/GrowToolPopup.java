/*
 * Shows a popup with a grid of grow tool categories loaded from GrowService, with a loading or
 * error text until the data arrives. Clicking a category stores it and toggles the popup. The
 * dismiss listener added in the constructor then passes the stored category to
 * OnCategoryClickListener, or null if none was clicked. Impression events are sent for each loaded
 * category and click events for each pick, all under a tracking path derived from the caller's.
 */
package com.evrodor.module.grow.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.popup.PopupListener;
import com.evrodor.module.grow.ui.ToolCategoryAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GrowToolPopup extends BasePopup implements View.OnClickListener {

    private OnCategoryClickListener listener;
    private ToolCategoryAdapter adapter;
    /**
     * Set when a category cell is clicked and read on dismiss, so it is null when the popup closes
     * any other way.
     */
    private DBGrowToolCategory selectedCategory;
    private String title;

    private UrlBuilder trackingParams;
    /**
     * Defaults to 3 and is passed as the first argument of loadToolCategoriesByTag; the grid
     * itself always uses 5 spans.
     */
    private int columns;

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public GrowToolPopup(String title, UrlBuilder trackingParams) {
        this.title = title;
        // Extends the caller's tracking path with a string resource. Every impression and click
        // event sent by this popup carries it.
        this.trackingParams = UrlBuilder.createChild(trackingParams, YeemiaoApp.getInstance().getResources().getString(R.string.lp));
        addListener(new PopupListener() {
            @Override
            public void onPopupShow(BasePopup p) {

            }

            @Override
            public void onPopupDismiss(BasePopup p) {
                // Each dismiss reports selectedCategory, even when it is null. The field is
                // cleared only when a listener is set.
                if (listener != null) {
                    listener.onClick(selectedCategory);
                    selectedCategory = null;
                }
            }

        });
        columns = 3;
    }

    public GrowToolPopup(String title, UrlBuilder trackingParams, int columns) {
        this(title, trackingParams);
        this.columns = columns;
    }

    @Override
    public Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(container.getContext(), R.anim.y);
    }

    @Override
    public Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(container.getContext(), R.anim.z);
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ft, null);
        view.findViewById(R.id.jr).setOnClickListener(this);
        // A click listener makes the content area consume taps, and onClick ignores its id, so
        // taps on it do nothing.
        view.findViewById(com.huawei.updatesdk.R.id.content_layout).setOnClickListener(this);

        final TextView textView = (TextView) view.findViewById(R.id.n6);
        textView.setText("正在加载...");

        TextView titleView = (TextView) view.findViewById(com.umeng.R.id.title);
        if (title != null) {
            titleView.setText(title);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.a8q);
        recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 5));
        adapter = new ToolCategoryAdapter();
        // The category is stored before toggle closes the popup, so the dismiss listener can
        // report it.
        adapter.setItemClickListener(new ToolCategoryAdapter.ToolCategoryClickListener() {
            @Override
            public void onCategoryClick(DBGrowToolCategory category) {
                selectedCategory = category;
                toggle();
                if (category != null) {
                    EventBuilder.create("newgrowth_icon_c").withId((Object) category.getTypeDesc()).withPathItem(trackingParams).send();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Success hides the loading text and fills the grid, sending one impression event per
        // category; a null list gives an empty grid. Failure leaves the grid unchanged and shows
        // an error message in place of the loading text.
        GrowService.getInstance().loadToolCategoriesByTag(columns, new ResultCallback() {
            @Override
            public void onSuccess(int state, Object data, boolean isFromLocal) {
                handleCategories(state, (List<GrowToolCategory>) data, isFromLocal);
            }

            public void handleCategories(int state, List<GrowToolCategory> categories, boolean isFromLocal) {
                List<DBGrowToolCategory> items = new ArrayList<>();
                if (categories != null) {
                    // The GrowToolCategory items go into a DBGrowToolCategory list, so each loaded
                    // category is then used as its DB type.
                    items.addAll(categories);
                    for (DBGrowToolCategory item : items) {
                        EventBuilder.create("newgrowth_icon_s").withId((Object) item.getTypeDesc()).withPathItem(trackingParams).send();
                    }
                }
                textView.setVisibility(View.GONE);
                adapter.setData(items);
            }

            @Override
            public void onFail(int state, String msg) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("未加载到提醒类型，请稍候再试~");
            }
        });
        return view;
    }

    @Override
    protected void addToContainer(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(view, lp);
    }

    @Override
    public void onClick(View v) {
        // Only R.id.jr toggles the popup; other clicks are ignored.
        if (v.getId() == R.id.jr) {
            toggle();
        }
    }

    public interface OnCategoryClickListener {
        void onClick(DBGrowToolCategory category);
    }
}
