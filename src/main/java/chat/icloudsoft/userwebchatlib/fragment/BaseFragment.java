/*
 * Abstract base for framework fragments, where subclasses build their root view in
 * initFragmentView and may override the empty hooks initDataFragment and ResumeFragment. The hooks
 * run after onActivityCreated and in onResume. It registers a ConnectionChangeReceiver for
 * connectivity changes on the host activity, keeps it in myReceiver, and unregisters it in
 * onDestroy. It also offers one non-cancelable progress dialog at a time and a short toast helper.
 */
package chat.icloudsoft.userwebchatlib.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.ae;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

/**
 * 描述: Fragment 基类
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    public View mRootView;
    ProgressDialog mProgressDialog;
    ConnectionChangeReceiver myReceiver;
    public static int i = 0;
    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is also kept in mRootView so subclasses can reach it later.
        mRootView = initFragmentView();
        return mRootView;
    }

    public abstract View initFragmentView();

    public void initDataFragment() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers once; unregistering happens only in onDestroy.
        registerReceiver(getActivity());
        // Runs after the receiver is registered, so subclass data setup happens with connectivity
        // listening already in place.
        initDataFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check stops a fragment that never reached onActivityCreated, or was already
        // unregistered, from unregistering.
        if (this.myReceiver != null) {
            unregisterReceiver(getActivity());
        }
    }

    protected Fragment getRootFragment() {
        // This fragment must be nested, since the walk starts at the parent; for A holding B
        // holding this fragment, the result is A.
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    /**
     * 展示进度框
     */
    public void showDialog(String mess) {
        // While a dialog is open, later calls are ignored, including their new message.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(getActivity());
            this.mProgressDialog.setMessage(mess);
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.show();
        }
    }

    /**
     * 关闭进度框
     */
    public void closeDialog() {
        if (this.mProgressDialog != null)
            this.mProgressDialog.dismiss();
        // Cleared even when it was already null, so the next showDialog builds a fresh dialog.
        mProgressDialog = null;
    }

    /**
     * 展示吐司
     */
    public void showToast(String mess) {
        // Uses ContextHelper's context rather than getActivity().
        Toast.makeText(ContextHelper.getContext(), mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * 注册网络监听
     */
    private void registerReceiver(Context context) {
        if (myReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        context.registerReceiver(myReceiver, filter);
    }

    /**
     * 解注册网络监听
     */
    private void unregisterReceiver(Context context) {
        context.unregisterReceiver(myReceiver);
        // Clearing the field lets registerReceiver create and register a new receiver later.
        myReceiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeFragment();
    }

    /**
     * Empty hook, called from onResume after super.onResume().
     */
    protected void ResumeFragment() {
    }
}
