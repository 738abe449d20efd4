/*
 * Abstract base fragment: subclasses supply their view through initFragmentView and can hook into
 * initDataFragment and ResumeFragment. Once the activity exists, it registers a
 * ConnectionChangeReceiver for connectivity-change broadcasts on the host activity and then runs
 * initDataFragment. onDestroy unregisters the receiver. It also offers a single progress dialog
 * and short toasts.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * 根视图
     */
    public View mRootView;
    /**
     * Non-null only while a dialog shown by showDialog has not yet been closed.
     */
    ProgressDialog mProgressDialog;

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = initFragmentView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens before initDataFragment, so the receiver is already listening when
        // subclass setup runs.
        registerReceiver(getActivity());
        initDataFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null)
            unregisterReceiver(getActivity());

    }

    /**
     * Climbs parent links to the topmost enclosing fragment; this fragment must itself be nested,
     * because the loop starts from its parent.
     */
    protected Fragment getRootFragment() {
        Fragment parentFragment = getParentFragment();
        while (parentFragment.getParentFragment() != null) {
            parentFragment = parentFragment.getParentFragment();
        }
        return parentFragment;
    }

    public abstract View initFragmentView();

    public void initDataFragment() {

    }

    public void showDialog(String content) {
        // While a dialog is showing, later calls do nothing, so the first message stays.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(content);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public void closeDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next showDialog builds a new dialog.
        mProgressDialog = null;
    }

    public void showToast(String toast) {
        // Uses the context from ContextHelper rather than getActivity().
        Toast.makeText(ContextHelper.getContext(), toast, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 广播变量.
     */
    ConnectionChangeReceiver myReceiver;

    public static int i = 0;

    private void registerReceiver(Context context) {
        // Skips a second registration if this fragment already holds a receiver.
        if (myReceiver != null) {
            return;
        }

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        myReceiver = new ConnectionChangeReceiver();

        context.registerReceiver(myReceiver, mFilter);
    }

    private void unregisterReceiver(Context context) {
        context.unregisterReceiver(myReceiver);
        // Nulling the field makes onDestroy's check and registerReceiver's guard see it as
        // unregistered.
        myReceiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeFragment();
    }

    /**
     * Empty hook that onResume calls after the framework's onResume; subclasses override it.
     */
    protected void ResumeFragment() {
    }
}
