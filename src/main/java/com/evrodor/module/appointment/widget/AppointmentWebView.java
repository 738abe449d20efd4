/*
 * A MWebView for appointment pages that exposes two JavaScript objects to page scripts and relays
 * a page's makeAppointment call to a native listener. addJsInterfaces registers both objects; the
 * host sets the listener through setOnMakeAppointmentListener, and each call from the page is
 * posted to the view's thread before the listener runs.
 */
package com.evrodor.module.appointment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.RequiresApi;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.YMJSCallbackInterface;
import com.evrodor.module.base.widget.jsbridge.YMJSInterface;

public class AppointmentWebView extends MWebView {
    private OnMakeAppointmentListener makeAppointmentListener;

    public AppointmentWebView(Context context) {
        super(context);
    }

    public AppointmentWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AppointmentWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public AppointmentWebView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public AppointmentWebView(Context context, AttributeSet attributeSet, int defStyleAttr, boolean privateBrowsing) {
        super(context, attributeSet, defStyleAttr, privateBrowsing);
    }

    @Override
    @SuppressLint({"AddJavascriptInterface"})
    protected void addJsInterfaces() {
        // Page scripts reach these objects as window.yeemiao_cb and window.yeemiao.
        addJavascriptInterface(new YMJSCallbackInterface(this), "yeemiao_cb");
        addJavascriptInterface(new JsAppointmentInterface(this), "yeemiao");
    }

    public void setOnMakeAppointmentListener(OnMakeAppointmentListener onMakeAppointmentListener) {
        this.makeAppointmentListener = onMakeAppointmentListener;
    }

    public class JsAppointmentInterface extends YMJSInterface {
        public JsAppointmentInterface(MWebView mWebView) {
            super(mWebView);
        }

        /**
         * WebView calls this on a background thread, so the work is posted to the view's thread.
         * It returns true at once, whether or not a listener later handles the call.
         */
        @JavascriptInterface
        public boolean makeAppointment(final boolean z, final String str) {
            AppointmentWebView.this.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted task runs, not when the page calls, so
                    // a listener set or cleared in between decides the outcome; with none set the
                    // call is dropped.
                    if (AppointmentWebView.this.makeAppointmentListener != null) {
                        AppointmentWebView.this.makeAppointmentListener.onMakeAppointment(z, str);
                    }
                }
            });
            return true;
        }
    }

    public interface OnMakeAppointmentListener {
        void onMakeAppointment(boolean z, String str);
    }
}
