/*
 * Acts as a send-status indicator that shows a spinner and switches to a failure view if nothing
 * settles the send within 12 seconds. showProgress posts a TimeoutRunnable on the view's Handler.
 * dismiss and showFailView cancel that task and set flag to true, so a task that still runs does
 * nothing. The timeout reaches the view and the delay listener only through weak references.
 * setCleanDelay drops the handler for good, which stops all further timeouts.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import chat.icloudsoft.userwebchatlib.R;

import java.lang.ref.WeakReference;

public class CustomProgressView extends RelativeLayout {

    public ProgressBar progressBar;
    public View sendFailView;

    private WeakReference<ProgressBar> progressBarRef;
    private WeakReference<View> sendFailViewRef;
    private WeakReference<CustomProgressView.SendDelayListener> sendDelayListenerRef;

    private Handler handler;
    private TimeoutRunnable hideTask;
    /**
     * flag is true once the outcome is settled by dismiss or showFailView; the timeout acts only
     * while it is false.
     */
    private boolean flag;
    private Context context;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * This chains to the two-argument constructor, which already calls initViews, so initViews
     * runs twice. Its removeAllViews leaves only the second inflated layout, and the public fields
     * point into that layout.
     */
    public CustomProgressView(Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The Handler binds to the looper of the constructing thread, so the view must be created
        // on a looper thread such as the UI thread.
        handler = new Handler();
        flag = false;
        this.removeAllViews();
        View view = View.inflate(context, R.layout.custom_progress_view, null);
        progressBar = (ProgressBar) view.findViewById(R.id.custom_progress_view_pb);
        progressBarRef = new WeakReference<>(progressBar);
        sendFailView = view.findViewById(R.id.custom_progress_view_send_fail);
        sendFailViewRef = new WeakReference<>(sendFailView);
        addView(view);
        sendFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failViewListener !=null){
                    failViewListener.onFailViewClick(v);
                }
            }
        });
        // This is the initial state, but no timeout is pending until showProgress is called.
        progressBar.setVisibility(View.VISIBLE);
        sendFailView.setVisibility(View.GONE);
    }

    // Fires when no confirmation arrived in time: notifies the listener and shows the fail view.
    static class TimeoutRunnable implements Runnable {
        /**
         * The view is held weakly, and the class is static, so a pending post does not keep a
         * discarded view alive.
         */
        private WeakReference<CustomProgressView> viewRef;

        public TimeoutRunnable(CustomProgressView view) {
            viewRef = new WeakReference<>(view);
        }
        @Override
        public void run() {
            // The task acts only while the view is alive, flag is false and a live listener is
            // set. The listener is notified before the fail view appears. If the listener is
            // missing, the spinner stays as it is.
            if (viewRef != null && viewRef.get() != null && !viewRef.get().flag && viewRef.get().sendDelayListenerRef!=null){
                if (viewRef.get().sendDelayListenerRef.get()!=null) {
                    viewRef.get().sendDelayListenerRef.get().onSendDelay();
                    viewRef.get().showFailView();
                }
            }
        }
    }
    public void dismiss(){
        progressBar.setVisibility(View.GONE);
        sendFailView.setVisibility(View.GONE);
        if(handler!=null){
            // Cancels the pending timeout so it cannot show the fail view after a confirmed send.
            handler.removeCallbacks(hideTask);
        }
        flag = true;
    }
    public void showFailView() {
        if(progressBarRef!=null){
            if (progressBarRef.get()!=null) {
                progressBarRef.get().setVisibility(View.GONE);
            }
        }
        if(sendFailViewRef!=null) {
            if (sendFailViewRef.get()!=null) {
                sendFailViewRef.get().setVisibility(View.VISIBLE);
            }
        }
        if(handler!=null){
            handler.removeCallbacks(hideTask);
        }
        flag = true;
    }

    /**
     * Posts a fresh task after 12*1000 = 12000 ms and overwrites hideTask with it. After
     * setCleanDelay the handler is null, so only the visibility changes happen.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        sendFailView.setVisibility(View.GONE);
        flag = false;
        if(handler!=null){
            hideTask = new TimeoutRunnable(this);
            handler.postDelayed(hideTask, 12*1000);
        }
    }

    FailViewListener failViewListener;

    public void setFailViewListener(FailViewListener failViewListener) {
        this.failViewListener = failViewListener;
    }

    public interface FailViewListener {
        void onFailViewClick(View view);
    }
    /**
     * The listener is held weakly, so the caller must keep its own strong reference. If it is
     * collected, the timeout silently does nothing.
     */
    public void setSendDelayListener(CustomProgressView.SendDelayListener sendDelayListener) {
        this.sendDelayListenerRef = new WeakReference<CustomProgressView.SendDelayListener>(sendDelayListener);
    }

    /**
     * Cancels the pending task and nulls the handler and listener. From then on, showProgress,
     * dismiss and showFailView skip all timeout handling.
     */
    public void setCleanDelay() {
        if(handler!=null) {
            handler.removeCallbacks(hideTask);
            handler=null;
            hideTask=null;
        }
        sendDelayListenerRef = null;
    }

    public interface SendDelayListener {
        void onSendDelay();
    }
}
