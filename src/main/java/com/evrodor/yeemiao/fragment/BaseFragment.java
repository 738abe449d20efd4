/*
 * Base for the app's fragments. It keeps the inflated layout so the view survives being recreated,
 * gives subclasses setup hooks, and reports page start and end to two analytics services. The
 * first onCreateView inflates getContentViewId and calls onInflateView, then onPrepareData. Later
 * calls detach and return the same view and call onRefreshData instead.
 */
package com.evrodor.yeemiao.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.evrodor.yeemiao.Session;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.vo.User;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    /**
     * Kept from the first onCreateView until onDestroy, across every destroy and recreate cycle of
     * the view.
     */
    private View mLayoutView;
    protected Session mSession;
    protected User mUser;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Session and user are read once here. getUser reads the user again on every call, so it
        // can differ from mUser.
        mSession = YeemiaoApp.getInstance().getSession();
        mUser = YeemiaoApp.getInstance().getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mLayoutView == null) {
            mLayoutView = inflate(inflater);
            onInflateView(mLayoutView);
            onPrepareData();
        } else {
            // A view can have only one parent, so the cached layout is removed from its old
            // container before it is returned for the new one.
            ViewGroup parent = (ViewGroup) mLayoutView.getParent();
            if (parent != null) {
                parent.removeView(mLayoutView);
            }
            onRefreshData();
        }
        return mLayoutView;
    }

    private View inflate(LayoutInflater inflater) {
        return inflater.inflate(getContentViewId(), null);
    }

    protected User getUser() {
        return YeemiaoApp.getInstance().getUser_2();
    }

    protected String getStatPageName() {
        return getClass().getName();
    }

    protected abstract int getContentViewId();

    public void onInflateView(View view) {
    }

    public void onPrepareData() {
    }

    public void onRefreshData() {
    }

    /**
     * Called when the activity hands this shown fragment new arguments (getArguments() holds them).
     */
    public void onArgumentsChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures are swallowed so they never interrupt resuming. onPause mirrors this
        // with the same page name.
        try {
            MobclickAgent.onPageStart(getStatPageName());
            StatService.onPageStart(getActivity(), getStatPageName());
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPageEnd(getStatPageName());
            StatService.onPageEnd(getActivity(), getStatPageName());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLayoutView = null;
    }

}
