/*
 * Hosts the home inoculation list: a pull-to-refresh frame around a list fed by
 * InoculationAdapter, a floating header and a tip view. Loading starts on first visibility, which
 * also registers the fragment on the EventBus. Pull-to-refresh syncs the current child and then
 * repeats the same load. Child events from the bus switch the list mode and are passed on to
 * registered ChildChangeListeners, while access-button events show or hide the tip. Scrolling
 * fades the floating header in as the list's second item nears the top.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.event.TimeValue;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.home.recommend.RecommendPresenter;
import com.evrodor.module.home.ui.inoculation.adapter.InoculationAdapter;
import com.evrodor.module.home.ui.inoculation.tip.HomeChildInoculationTipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/home/fragment/inoculation")
public class InoculationFragment extends BaseFragment implements PtrCheckHandler {
    private LazyListView listView;
    private InoculationAdapter adapter;
    private RecommendPresenter presenter;

    private boolean loaded;
    private HomeChildInoculationTipView tipView;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseWrapper(false);
        super.onCreate(savedInstanceState);
        trackEvent("index_v", null, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Listeners are kept non-null and without duplicates, and onChildEvent calls them in the order
     * they were added.
     */
    private final List<ChildChangeListener> listeners = new ArrayList<>();

    public void addListener(ChildChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChildChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public InoculationAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onFirstVisible() {
        loadIfNeeded();
    }


    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        headerView = view.findViewById(R.id.ahe);
        PtrFrame ptrFrame = (PtrFrame) view.findViewById(R.id.a_z);
        listView = (LazyListView) view.findViewById(R.id.xn);
        tipView = (HomeChildInoculationTipView) view.findViewById(R.id.rk);

        // presenter is created last; loadIfNeeded and onRefreshBegin check that it exists before
        // they load anything.
        adapter = new InoculationAdapter(getContext(), this);
        adapter.bindPtrFrame(ptrFrame);
        adapter.setPageInfo(getPageInfo());
        listView.setAdapter(adapter);
        ptrFrame.setPtrHandler(this);
        presenter = new RecommendPresenter(this);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateHeaderAlpha();
            }
        });
    }

    private void updateHeaderAlpha() {
        RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // The item at position 1 drives the fade: its top edge, measured against the header
            // height, decides visibility and alpha. Example: with a 100 px header, a top of 40
            // gives alpha 1 - 0.4 = 0.6, a top of 150 hides the header, and a negative top makes
            // it fully opaque.
            View view = ((LinearLayoutManager) layoutManager).findViewByPosition(1);
            if (view != null) {
                if (isShowingHeader()) {
                    if (view.getTop() > headerView.getMeasuredHeight()) {
                        headerView.setVisibility(View.GONE);
                    } else if (view.getTop() <= headerView.getMeasuredHeight() && view.getTop() >= 0) {
                        float pro = (float) view.getTop() / headerView.getMeasuredHeight();
                        headerView.setAlpha(1 - pro);
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setAlpha(1);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }
            } else {
                if (isShowingHeader()) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /** The floating header mirrors the child header, so it shows only while the child list does. */
    private boolean isShowingHeader() {
        return adapter.isShowingChildList();
    }

    private void loadIfNeeded() {
        // The loaded flag makes registration and the first load happen once. The isRegistered
        // check keeps EventBus from rejecting a second registration of the same subscriber.
        if (!loaded) {
            loaded = true;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if (presenter != null) {
                refreshChildren();
                adapter.refreshData();
                presenter.load();
            }
        }
    }

    private void refreshChildren() {
        List<Child> list = AccountManager.getInstance().getUser().getAllChildren();
        // One or more children shows the child list; a null or empty list shows the add-child
        // item.
        if (list != null && list.size() > 0) {
            adapter.showChildList();
        } else {
            adapter.showAddChild();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
        return adapter.canRefresh(frame, content, header);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new AppEvent(5));
    }

    @Override
    public void onRefreshBegin(PtrFrame frame) {
        if (presenter != null) {
            // Only the current child is synced, and then the same three-step load as in
            // loadIfNeeded runs.
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            if (child != null) {
                child.syncAll();
            }

            refreshChildren();
            adapter.refreshData();
            presenter.load();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildEvent(ValueMessage event) {
        refreshChildren();
        for (ChildChangeListener listener : listeners) {
            listener.onChildChanged(event.value);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccessButtonEvent(TimeValue timeValue) {
        // The tip reacts only while the access-button record for the current child has not been
        // updated today. Code 1 hides it, code 0 shows it for that child, and any other code
        // leaves it unchanged. Once the record is updated today, the tip stays hidden.
        if (!OccurRecordCache.isUpdatedTodayFor("child_has_show_access_button",
                String.valueOf(AccountManager.getInstance().getUser().getCurrentChildId()))) {
            if (timeValue.code == 1) {
                tipView.setVisibility(View.GONE);
            } else if (timeValue.code == 0) {
                tipView.setVisibility(View.VISIBLE);
                tipView.updateChild(AccountManager.getInstance().getUser().getCurrentChildId());
            }
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration made in loadIfNeeded.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface ChildChangeListener {
        void onChildChanged(Long id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h_;
    }
}
