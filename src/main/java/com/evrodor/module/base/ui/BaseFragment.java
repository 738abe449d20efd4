/*
 * Base fragment that turns hidden-state changes, pager visibility hints, resume and pause into a
 * single visible/hidden lifecycle, keeps its inflated root view across view recreation, and
 * reports how long a page stayed shown. Each visibility source calls setVisibleState and then
 * onSupplement. onSupplement fires onFirstVisible once, then fires onShown or onHidden on each
 * change of loaded, and notifies the registered VisibilityListeners each time. The time between
 * markPageStart and reportStayTime is sent through the shared EiParams, but only if getPageStats
 * or trackEvent created it. The "path" argument read in onCreate becomes the prefix of pageInfo,
 * which is sent as keywords with the stay time.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EiParams;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.sdkinit.SdkInitializer;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.VisibilityListener;
import com.evrodor.yeemiao.event.AppEventBusManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有 Fragment 父类
 */
public abstract class BaseFragment extends Fragment implements PagerVisibilityOwner {

    /**
     * True while the fragment counts as shown. onSupplement sets it on the change to shown and
     * clears it on the change back, so onShown and onHidden alternate and never repeat.
     */
    protected boolean loaded;
    protected boolean visibleToUser;
    /**
     * Latches to true on the first visible state and never resets, so onFirstVisible cannot run
     * before the fragment has been seen at least once.
     */
    protected boolean visibledOnce;
    /**
     * Set only after the root view is first inflated; until then onSupplement defers every
     * callback.
     */
    protected boolean viewCreated;
    protected boolean lazyLoaded;

    /**
     * When true on Marshmallow and above, onCreateView wraps the layout with a status bar spacer.
     * It takes effect only if set before the first onCreateView, because later calls reuse
     * rootView.
     */
    private boolean useWrapper = false;

    private final UrlBuilder pageInfo = UrlBuilder.create();
    private EiParams pageStats;

    /**
     * Kept when the fragment's view is torn down, so the same tree is returned when the view is
     * recreated; cleared only in onDestroy.
     */
    protected View rootView;
    private long startTime;
    private List<VisibilityListener> visibilityListeners;

    public UrlBuilder getPageInfo() {
        return pageInfo;
    }

    @Override
    public void addListener(VisibilityListener listener) {
        // A new listener is told the current loaded state at once, before it is stored, so it does
        // not wait for the next change. A listener already in the list is not added a second time.
        if (visibilityListeners == null) {
            visibilityListeners = new ArrayList<>();
        }
        if (!visibilityListeners.contains(listener)) {
            listener.onVisibilityChanged(loaded);
            visibilityListeners.add(listener);
        }
    }

    @Override
    public void removeListener(VisibilityListener listener) {
        if (visibilityListeners != null) {
            visibilityListeners.remove(listener);
        }
    }

    @Override
    public void dispatchVisibility(boolean v) {
        // Each listener receives the current loaded flag rather than the argument v.
        if (visibilityListeners != null) {
            for (VisibilityListener visibilityListener : visibilityListeners) {
                visibilityListener.onVisibilityChanged(loaded);
            }
        }
    }

    @Deprecated
    public void trackEvent(String ei, Object id, Object type) {
        getPageStats(ei)
                .withId(id)
                .withType(type);
    }

    public EiParams getPageStats(String ei) {
        // One EiParams is reused for the whole life of the fragment. The first call creates it and
        // later calls only replace its event id, so an id and type set earlier stay on it.
        if (pageStats == null) {
            pageStats = EiParams.of(ei);
        } else {
            pageStats.withEi(ei);
        }
        return pageStats;
    }

    public void setUseWrapper(boolean wrapper) {
        this.useWrapper = wrapper;
    }

    protected YeemiaoApp getApp() {
        return YeemiaoApp.getInstance();
    }

    public void runOnApp(Runnable runnable) {
        getApp().post(runnable);
    }

    public void runOnAppDelayed(Runnable runnable, int delay) {
        getApp().postDelayed(runnable, delay);
    }

    public void removeFromApp(Runnable runnable) {
        getApp().removeCallbacks(runnable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The route may be a String or a UrlBuilder. Any other type, or a read that throws, leaves
        // pageInfo without a prefix.
        if (arguments != null && arguments.containsKey("path")) {
            Serializable pageRoute = null;
            try {
                pageRoute = arguments.getSerializable("path");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pageRoute instanceof String) {
                pageInfo.setPrefix((String) pageRoute);
            } else if (pageRoute instanceof UrlBuilder) {
                pageInfo.setPrefixFrom(((UrlBuilder) pageRoute));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            View newRoot = inflater.inflate(getLayoutId(), null, false);
            // With the wrapper, the inflated layout goes into a new FrameLayout with a status bar
            // spacer, and the frame becomes the root. wrapped stays false in that case and is true
            // only when the plain layout is used on Marshmallow and above.
            if (StatusBarUtils.isAboveMarshmallow() && useWrapper) {
                FrameLayout frameLayout = new FrameLayout(container.getContext());
                StatusBarUtils.attachStatusBarSpacer(frameLayout, newRoot);
                rootView = frameLayout;
                wrapped = false;
            } else {
                rootView = newRoot;
                wrapped = StatusBarUtils.isAboveMarshmallow();
            }
            // onViewInflated runs before viewCreated is set. The following onSupplement then gives
            // the first-visible and shown callbacks to a fragment that was already made visible
            // before its view existed.
            onViewInflated(rootView);
            viewCreated = true;
            onSupplement();
        } else {
            // A reused root may still be attached to the old container, and a view can have only
            // one parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private boolean wrapped = false;

    public boolean isWrapped() {
        return wrapped;
    }

    public void onWrapperChanged(boolean use) {

    }

    public void onViewInflated(View rootView) {

    }

    public void onAttachedHook() {

    }

    protected String getPageName() {
        return getClass().getName();
    }

    protected abstract int getLayoutId();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setVisibleState(!hidden);
        onSupplement();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setVisibleState(isVisibleToUser);
        onSupplement();
    }

    /**
     * Only records state; callers follow it with onSupplement for the callbacks to fire.
     */
    private void setVisibleState(boolean toUser) {
        if (toUser && !visibledOnce) {
            visibledOnce = true;
        }
        visibleToUser = toUser;
    }

    /**
     * Example: a pager page gets setUserVisibleHint(true) before its view exists, so nothing
     * fires. onCreateView later calls this with viewCreated true, which runs onFirstVisible and
     * then onShown. On pause, loaded turns false and the stay time is reported before onHidden.
     */
    private void onSupplement() {
        if (visibleToUser) {
            if (viewCreated && visibledOnce) {
                if (!lazyLoaded) {
                    lazyLoaded = true;
                    onFirstVisible();
                }
                if (!loaded) {
                    loaded = true;
                    markPageStart();
                    onShown();
                    dispatchVisibility(loaded);
                }
            }
        } else {
            if (loaded) {
                loaded = false;
                reportStayTime();
                onHidden();
                dispatchVisibility(loaded);
            }
        }
    }

    protected long getStayDuration() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start is tracked only once the SDK reports it is initialized, and any exception
        // from the tracker is caught so resume continues.
        if (SdkInitializer.getInstance().isInitialized()) {
            try {
                AnalyticsTracker.trackPageStart(getPageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pagers deliver the hint before the view exists, so resume re-applies it; a fragment
        // hidden by a transaction stays hidden.
        if (getUserVisibleHint() && !isHidden()) {
            setVisibleState(true);
            onSupplement();
        }
        if (AppEventBusManager.getInstance().isEnabled()) {
            AppEventBusManager.getInstance().onPageResumed(getClass().getSimpleName());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (SdkInitializer.getInstance().isInitialized()) {
            try {
                AnalyticsTracker.trackPageEnd(getPageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pausing always counts as hidden, so a paused fragment reports its stay time and receives
        // onHidden even if it is still the current page.
        setVisibleState(false);
        onSupplement();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the next onCreateView inflates the layout again instead of reusing the old
        // tree.
        rootView = null;
    }

    protected void markPageStart() {
        startTime = System.currentTimeMillis();
    }

    protected void reportStayTime() {
        // Sends the route prefix as keywords and the milliseconds since markPageStart as the
        // duration. Nothing is sent if no event id was ever set through getPageStats or
        // trackEvent.
        if (pageStats != null) {
            pageStats.withKeywords(getPageInfo().getPrefix())
                    .withDuration(getStayDuration())
                    .send();
        }
    }

    protected void onShown() {
    }

    protected void onFirstVisible() {

    }

    protected void onHidden() {
    }

    public void showLoading() {
        // Loading UI is delegated to the host activity. It is skipped when the host is not a
        // BaseActivity or the fragment is detached and getActivity returns null.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    public void showMessage(String msg) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingMessage(msg);
        }
    }

    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }
}
