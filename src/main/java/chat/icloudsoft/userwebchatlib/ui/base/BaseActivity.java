/*
 * Base activity for the library's screens: it colors the status bar, caches the input method
 * service and offers helpers for one non-cancelable progress dialog, toasts, the soft keyboard and
 * in-process broadcasts. Taps away from a focused EditText can hide the keyboard, and that
 * decision is reported to an optional OnKeyInputListener. Back presses also pop the activity
 * through ActivityManager.
 */
package chat.icloudsoft.userwebchatlib.ui.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.StatusBarUtils;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Never assigned in this class, so a subclass must set it before sendMessage is called.
     */
    protected Handler handler;
    InputMethodManager imm;
    private OnKeyInputListener mOnKeyInputListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, getResources().getColor(R.color.back_color));
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Wraps the JSON payload and the what code in a Message and queues it, so handleMessage runs
     * on the handler's looper thread.
     */
    public void sendMessage(JSONObject json, int what) {
        Message msg = new Message();
        msg.obj = json;
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Each call closes any dialog still showing before storing the new one.
     */
    public ProgressDialog showDialog(String message) {
        closeDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable, so back presses and outside taps leave it showing until closeDialog runs
        // or the returned dialog is dismissed.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public void closeDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Cleared even when the dialog is no longer showing, so a second call finds null and
            // does nothing.
            progressDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(ContextHelper.getContext(), message, Toast.LENGTH_SHORT).show();
    }


    public void showJanPan(EditText tv) {
        imm.showSoftInput(tv, 0);
    }

    public void HideJanPan(EditText tv) {
        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
    }


    /**
     * 键盘操作
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The listener gets the same decision on every ACTION_DOWN, including false when
            // nothing is hidden.
            if (null != mOnKeyInputListener)
                mOnKeyInputListener.onKeyInput(isShouldHideInput(v, ev));
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events other than ACTION_DOWN bypass super.dispatchTouchEvent: they go straight to the
        // window's views and fall back to onTouchEvent only when no view consumes them.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the tap's Y lies outside the
     * field's vertical span and above two thirds of the height AppUtil.getHeight gives. Example: a
     * height of 1800 gives a limit of 1200. A field at top 1500 with height 100 spans 1500 to
     * 1600, so a tap at y 900 hides the keyboard, while taps at 1550 and 1300 keep it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                //点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return event.getY() < (AppUtil.getHeight(this) * 2 / 3);
            }
        }
        return false;
    }

    public void setOnKeyInputListener(OnKeyInputListener mOnKeyInputListener) {
        this.mOnKeyInputListener = mOnKeyInputListener;
    }

    public interface OnKeyInputListener {
        void onKeyInput(boolean hideKey);
    }

    /**
     * 返回键发生作用之后的栈操作
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which finishes the activity by default, so the stack
        // entry is removed last.
        ActivityManager.popActivity(this);
    }

    /**
     * 本地广播
     */
    public static void sendLocalBroadcast(Intent intent) {
        // These static broadcast helpers use the LocalBroadcastManager for ContextHelper's
        // context. Intents stay inside this app process, and no activity instance is needed to
        // call them.
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * 注册本地广播
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * 注销本地广播
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).unregisterReceiver(receiver);
    }
}
