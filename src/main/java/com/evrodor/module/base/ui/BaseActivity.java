/*
 * Base activity that wraps each page's layout in a FrameLayout and ties the page to the app-wide
 * ActivityStack, analytics and visibility listeners. onCreate runs its steps in order:
 * readIntentPath seeds the title helper's prefix from the "path" extra, initContentView creates
 * contentFrame, initStatusBar makes the bar transparent, and initPage pushes the page onto the
 * stack. Subclasses therefore call setContentView only after super.onCreate. onResume and onPause
 * flip the resumed flag, notify listeners, call the SDK hooks and time the page. onStart and
 * onStop keep the stack's started-page count, and finish and onDestroy remove the page from the
 * stack. It also provides a reusable loading dialog, an overlay empty view and fragment
 * transaction helpers.
 */
package com.evrodor.module.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.common.util.ActivityStack;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EiParams;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.sdkinit.SdkInitializer;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.route.SplashRouter;
import com.evrodor.module.base.widget.IphoneStyleDialog;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.VisibilityListener;
import com.evrodor.yeemiao.event.AppEventBusManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements PagerVisibilityOwner {
    private FrameLayout contentFrame;
    private boolean noStatusBar = false;

    private IphoneStyleDialog loadingDialog;
    private EmptyView emptyView;

    private long pageStartTime;
    private EiParams pageTrace;
    /**
     * Prefix comes from the launching intent and path from setTitle. The prefix is sent as the
     * keywords of the page trace.
     */
    private final UrlBuilder titleHelper = UrlBuilder.create();
    /**
     * Created on the first addListener call, so every reader checks for null.
     */
    private List<VisibilityListener> listeners;
    private boolean resumed;
    /** When false the back key does nothing (the page is left by its own buttons only). */
    private boolean backEnabled = true;
    /** When true a touch outside the focused EditText hides the soft keyboard. */
    private boolean autoHideSoftInput;

    /**
     * A new listener is told the current resumed state at once, so it need not wait for the next
     * resume or pause. A listener already in the list, by equals, is ignored.
     */
    @Override
    public void addListener(VisibilityListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listener.onVisibilityChanged(resumed);
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(VisibilityListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners receive the resumed field rather than the argument. onResume and onPause set that
     * field just before calling here, so the two agree on those paths.
     */
    @Override
    public void dispatchVisibility(boolean visible) {
        if (listeners != null) {
            for (VisibilityListener visibilityListener : listeners) {
                visibilityListener.onVisibilityChanged(resumed);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, which is why this comes
        // before initContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntentPath();
        initContentView();
        initStatusBar();
        initPage();
    }

    /**
     * Read by initStatusBar during onCreate and again by setContentView(int). To skip the
     * transparent status bar it must be set before super.onCreate.
     */
    public void setNoStatusBar(boolean noStatusBar) {
        this.noStatusBar = noStatusBar;
    }

    private boolean statusBarEnabled = true;
    private boolean statusBarPadded = false;

    public void setStatusBarEnabled(boolean enable) {
        statusBarEnabled = enable;
    }

    /**
     * The window's screenBrightness runs from 0 to 1. A negative value returns control to the
     * user's system setting.
     */
    public void setScreenBrightness(Activity activity, float value) {
        Window mywindow = activity.getWindow();
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        lp.screenBrightness = value;
        mywindow.setAttributes(lp);
    }

    protected void initStatusBar() {
        if (!noStatusBar) {
            StatusBarUtils.makeStatusBarTransparent(this);
        }
    }

    /**
     * If reading the extra throws, path stays null and the prefix is left unset. A String becomes
     * the prefix as is, a UrlBuilder lends its prefix, and any other type is ignored.
     */
    protected void readIntentPath() {
        if (getIntent().hasExtra("path")) {
            Serializable path = null;
            try {
                path = getIntent().getSerializableExtra("path");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (path instanceof String) {
                titleHelper.setPrefix((String) path);
            } else if (path instanceof UrlBuilder) {
                titleHelper.setPrefixFrom((UrlBuilder) path);
            }
        }
    }

    protected void initContentView() {
        contentFrame = new FrameLayout(this);
        // contentFrame becomes the window content, so both setContentView overloads below add into
        // it.
        setContentView(contentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Deprecated
    public void trackEvent(String ei, Object id, Object type) {
        startTrace(ei).withId(id).withType(type);
    }

    /**
     * Only one EiParams exists per activity, and later calls change only its ei. Everything built
     * here is sent as one trace by reportPageTrace on each pause.
     */
    public EiParams startTrace(String ei) {
        if (pageTrace == null) {
            pageTrace = EiParams.of(ei);
        } else {
            pageTrace.withEi(ei);
        }
        return pageTrace;
    }


    public UrlBuilder getTitleHelper() {
        return titleHelper;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        titleHelper.setPath(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleHelper.setPath(title);
    }

    protected YeemiaoApp getYeemiaoApp() {
        return YeemiaoApp.getInstance();
    }

    protected ActivityStack getAppService() {
        return getYeemiaoApp().getActivityStack();
    }

    protected void initPage() {
        startPage(null);
    }

    /**
     * initPage pushes with a null tag. A non-null tag lets logEvent later finish this page
     * together with others pushed under the same tag.
     */
    protected void startPage(String tag) {
        ActivityStack ActivityStack = getAppService();
        if (ActivityStack != null) {
            ActivityStack.pushWithTag(this, tag);
        }
    }

    protected void endPage() {
        ActivityStack ActivityStack = getAppService();
        if (ActivityStack != null) {
            ActivityStack.remove(this);
        }
    }

    /**
     * Asks the activity stack to finish the pages pushed with this tag through startPage.
     */
    public void logEvent(final String tag) {
        ActivityStack ActivityStack = getAppService();
        if (ActivityStack != null) {
            ActivityStack.finishByTag(tag);
        }
    }

    /**
     * Runs through the application object rather than this activity. Cancelling needs the same
     * Runnable instance passed to removeRunnable.
     */
    public void postRunnable(Runnable runnable) {
        getYeemiaoApp().post(runnable);
    }

    public void postRunnableDelayed(Runnable runnable, int delay) {
        getYeemiaoApp().postDelayed(runnable, delay);
    }

    public void removeRunnable(Runnable runnable) {
        getYeemiaoApp().removeCallbacks(runnable);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        // For example, on Marshmallow or later with both flags left at their defaults, a spacer
        // sits above the content and statusBarPadded is false. If either flag is off there, the
        // view is added bare and statusBarPadded is true. Below Marshmallow it is always false.
        // Each call adds another child, and earlier ones are kept.
        if (!noStatusBar && statusBarEnabled && StatusBarUtils.isAboveMarshmallow()) {
            StatusBarUtils.attachStatusBarSpacer(contentFrame, contentView);
            statusBarPadded = false;
        } else {
            contentFrame.addView(contentView);
            statusBarPadded = StatusBarUtils.isAboveMarshmallow();
        }
    }

    public boolean isStatusBarPadded() {
        return statusBarPadded;
    }

    @Override
    public void setContentView(View view) {
        // Adds with no status bar spacer and leaves statusBarPadded as the last
        // setContentView(int) call set it.
        contentFrame.addView(view);
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed extra entry keeps the saved bundle non-empty before the framework saves its own
        // state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with decrementCount in onStop, so the count is the number of started pages. When
        // it drops to zero or below, the app runs scheduleDeferredInit.
        getAppService().incrementCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        dispatchVisibility(true);
        // The SDK calls are made only once SdkInitializer reports ready. trackPageStart and
        // trackPageEnd use the same getPageName key, so a subclass overriding it keeps both sides
        // paired.
        if (SdkInitializer.getInstance().isInitialized()) {
            AnalyticsTracker.trackPageStart(getPageName());
            AnalyticsTracker.trackResume(this);
            JPushInterface.onResume(this);
        }
        // Timed after the hooks, so getPageDuration at pause measures this resume-to-pause visit
        // only.
        recordStartTime();
        if (AppEventBusManager.getInstance().isEnabled()) {
            AppEventBusManager.getInstance().onPageResumed(getClass().getSimpleName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        dispatchVisibility(false);
        if (SdkInitializer.getInstance().isInitialized()) {
            AnalyticsTracker.trackPageEnd(getPageName());
            AnalyticsTracker.trackPause(this);
            JPushInterface.onPause(this);
        }
        // Sent on every pause, but only if startTrace was called at some point. Keywords are the
        // intent prefix, and duration is milliseconds since the last resume.
        reportPageTrace();
    }

    protected void recordStartTime() {
        pageStartTime = System.currentTimeMillis();
    }

    protected void reportPageTrace() {
        if (pageTrace != null) {
            pageTrace.withKeywords(getTitleHelper().getPrefix()).withDuration(getPageDuration()).send();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppService().decrementCount();
        if (getAppService().getCount() <= 0) {
            getYeemiaoApp().scheduleDeferredInit();
        }
    }

    public void showLoading() {
        showLoadingMessage(null);
    }

    /**
     * Returns early on a finishing activity so no dialog is shown on a closing window. The dialog
     * is built once and cannot be cancelled by back or outside touches. A null message comes from
     * showLoading.
     */
    public void showLoadingMessage(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new IphoneStyleDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Exceptions from dismiss are swallowed. The field is nulled in every case, so the next show
     * builds a fresh dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadingDialog = null;
    }


    protected long getPageDuration() {
        return System.currentTimeMillis() - pageStartTime;
    }

    protected String getPageName() {
        return this.getClass().getName();
    }

    public View inflateView(int layoutResId) {
        return LayoutInflater.from(this).inflate(layoutResId, null);
    }

    protected Fragment addFragment(int containerId, BaseFragment fragment, String tag) {
        // Defaults to empty arguments and puts the transaction on the back stack.
        return addFragment(containerId, fragment, tag, new Bundle(), true);
    }

    /**
     * A null fragment returns null. Non-null args replace the fragment's arguments even when it is
     * already added, and an added fragment is returned with no transaction. Otherwise it replaces
     * whatever is in the container under the given tag. commit is asynchronous, so the fragment is
     * not attached yet when this returns.
     */
    protected Fragment addFragment(int containerId, BaseFragment fragment, String tag, Bundle args, boolean canBack) {
        if (fragment == null) {
            return null;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (fragment.isAdded()) {
            return fragment;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (canBack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();

        return fragment;
    }

    protected boolean showFragmentByTag(int containerId, String tag) {
        return showFragmentByTagWithArgs(containerId, tag, new Bundle());
    }

    /**
     * Returns false when no fragment has the tag, and the caller must then add one. A found
     * fragment gets args merged into its existing arguments. If its view already exists,
     * onAttachedHook lets it react to the new values.
     */
    protected boolean showFragmentByTagWithArgs(int containerId, String tag, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            if (args != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(args);
                } else {
                    fragment.setArguments(args);
                }
                if (fragment.viewCreated) {
                    fragment.onAttachedHook();
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // No tag is passed because the found fragment already carries one.
            transaction.replace(containerId, fragment);
            transaction.addToBackStack(tag);
            transaction.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tag is the class's simple name, so a fragment manager holds at most one instance per
     * class through this method. For example, the first call for FooFragment with null args
     * creates it with an empty Bundle and tag "FooFragment". A later call finds it by that tag,
     * and if it is still added returns it without a transaction. A class without an accessible
     * no-arg constructor yields null.
     */
    protected <T extends BaseFragment> T getOrAddFragment(int containerId, Class<T> cls, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = cls.getSimpleName();
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        boolean isExist = true;
        if (fragment == null) {
            try {
                fragment = cls.newInstance();
                if (args != null) {
                    fragment.setArguments(args);
                } else {
                    fragment.setArguments(new Bundle());
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            isExist = false;
        } else {
            if (args != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(args);
                } else {
                    fragment.setArguments(args);
                }
                if (fragment.viewCreated) {
                    fragment.onAttachedHook();
                }
            }
        }
        if (fragment == null) {
            return null;
        }
        if (fragment.isAdded()) {
            return (T) fragment;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A found fragment keeps its old tag, and a new one is tagged with the class name. Either
        // way the transaction goes on the back stack under that name.
        if (isExist) {
            transaction.replace(containerId, fragment);
        } else {
            transaction.replace(containerId, fragment, tag);
        }
        transaction.addToBackStack(tag);
        transaction.commit();

        return (T) fragment;
    }

    /**
     * Besides answering, this opens the splash screen when no token is stored, so callers just
     * return on false.
     */
    public boolean isLoggedIn() {
        if (!AccountManager.getInstance().getUser().isTokenExist()) {
            SplashRouter.openSplash(this);
            return false;
        }
        return true;
    }

    public void handleExit() {
        if (isFinishing()) {
            return;
        }
        // When no main page is on the stack, the main page opens with the stack cleared instead of
        // finishing, so leaving this page does not leave the app empty.
        if (!getAppService().hasMain()) {
            MainRouter.openMainClearStack(this, true);
        } else {
            finish();
        }
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void setAutoHideSoftInput(boolean autoHideSoftInput) {
        this.autoHideSoftInput = autoHideSoftInput;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs only on ACTION_DOWN. The touch's raw screen position is compared with the focused
        // EditText's on-screen rectangle. The event is then dispatched normally whether or not the
        // keyboard was hidden.
        if (autoHideSoftInput && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                Rect rect = new Rect();
                focused.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }
        // A page that is already finishing just calls finish rather than the default back
        // handling.
        if (!isFinishing()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Created once, and added only when it has no parent, so repeated calls neither stack overlays
     * nor lose the instance. Subclasses choose where it goes by overriding addEmptyView.
     */
    public EmptyView showEmptyView() {
        if (emptyView == null) {
            emptyView = new EmptyView(BaseActivity.this);
        }
        if (emptyView.getParent() == null) {
            this.addEmptyView(emptyView);
        }
        return emptyView;
    }

    protected void addEmptyView(EmptyView emptyView) {
        contentFrame.addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The field is cleared only when the view was attached. A detached empty view stays cached for
     * the next showEmptyView.
     */
    protected void removeEmptyView() {
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
                emptyView = null;
            }
        }
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }


    @Override
    public void finish() {
        // Removing the page from the stack here takes effect at once. onDestroy calls endPage as
        // well, so pages destroyed without finish are removed too.
        super.finish();
        endPage();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is closed while the activity
        // window still exists.
        dismissLoading();
        super.onDestroy();
        endPage();
        if (listeners != null) {
            listeners.clear();
        }
    }


}
