/*
 * Shared base for the section list fragments. onCreate reads the section id, type, name, category
 * code and type from the fragment arguments and sends view events; onResume reports the section
 * type and any non-empty category code. bindScrollListener forwards each scroll of a list to the
 * single listener set through addListener, and the handler given to setPtrHandler2 is read by
 * subclasses to gate pull-to-refresh.
 */
package com.evrodor.module.mother.ui.feed2;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.ui.BaseFragment;

public abstract class BaseSectionFragment extends BaseFragment {

    /**
     * Boxed, but Bundle.getLong and getInt return 0 for a missing key, so both hold a value after
     * onCreate.
     */
    protected Long sectionId;
    protected Integer sectionType;
    protected String sectionName;
    protected String categoryCode;
    protected String type;
    protected PtrCheckHandler ptrHandler;
    /**
     * Only one listener is kept; addListener replaces any earlier one.
     */
    private OnScrollListener scrollListener;

    public void setPtrHandler2(PtrCheckHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.sectionId = args.getLong("sectionId");
        this.sectionType = args.getInt("sectionType");
        this.sectionName = args.getString("sectionName");
        this.categoryCode = args.getString("categoryCode");
        this.type = args.getString("type");
        AnalyticsTracker.logEvent("e0526", String.valueOf(this.sectionId));
        trackEvent("momlesson_v", this.sectionId, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.onEvent(String.valueOf(this.sectionType));
        if (!StringUtils.isEmpty(this.categoryCode)) {
            AnalyticsTracker.onEvent(String.valueOf(this.categoryCode));
        }
    }

    public void addListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void bindScrollListener(PtrLazyListView listView) {
        listView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The listener is read on every scroll, so one set after binding still gets
                // events; the list must use a LinearLayoutManager or the cast throws
                // ClassCastException.
                if (BaseSectionFragment.this.scrollListener != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    BaseSectionFragment.this.scrollListener.onScroll(pos, dy);
                }
            }
        });
    }

    /**
     * Does nothing here; the list fragments override it.
     */
    public void refresh() {

    }
}
