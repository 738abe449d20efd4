/*
 * Shows a logout agreement page in an embedded web view and lets the user confirm only after
 * ticking an agreement checkbox. init inflates the layout, connects the web view to its empty view
 * and progress bar, and loads the page from UserApi.getLogoutUrl. When the web view reports
 * success, the checkbox and confirm button become visible. Ticking the box recolours the button,
 * and tapping it calls the registered AgreementListener only while the box is ticked; otherwise a
 * toast asks the user to tick it first.
 */
package com.evrodor.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.HashMap;

public class LogoutAgreementView extends LinearLayout implements View.OnClickListener {

    private RoundRectTextView confirmButton;
    private CheckBox agreeCheckBox;
    private AgreementListener agreeListener;

    public LogoutAgreementView(Context context) {
        super(context);
        init();
    }

    public LogoutAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoutAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.r3, this);
        MWebView webView = (MWebView) findViewById(R.id.ap8);
        confirmButton = (RoundRectTextView) findViewById(R.id.a10);
        EmptyView emptyView = (EmptyView) findViewById(R.id.mt);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.a54);
        agreeCheckBox = (CheckBox) findViewById(R.id.yp);
        // The button stays clickable in both states, so the colour (e0 when ticked, c7 when not)
        // is only a cue; onClick checks the box again before acting.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmButton.setRectColor(ContextCompat.getColor(getContext(), R.color.e0));
                } else {
                    confirmButton.setRectColor(ContextCompat.getColor(getContext(), R.color.c7));
                }
            }
        });
        webView.setEmptyView(emptyView);
        webView.setProgressBar(progressBar);

        // With both settings off, the page is laid out at the view's own width instead of in a
        // wide viewport zoomed out to fit.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.loadUrl(UserApi.getLogoutUrl(), new HashMap<String, String>());
        // The checkbox and confirm button are set visible here, once the web view reports that the
        // page loaded.
        webView.addWebEventListener(new WebCaptureAdapter() {
            @Override
            public void onSuccess(String log) {
                super.onSuccess(log);
                confirmButton.setVisibility(View.VISIBLE);
                agreeCheckBox.setVisibility(View.VISIBLE);
            }
        });
        confirmButton.setOnClickListener(this);
    }


    /**
     * The listener may stay null; a tap with the box ticked then does nothing.
     */
    public void setLogoutAgreeListener(AgreementListener listener) {
        agreeListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (agreeCheckBox.isChecked()) {
            if (agreeListener != null) {
                agreeListener.onAgree();
            }
        } else {
            ToastUtils.showToast("请先勾选已阅读提示才能继续哦");
        }
    }

    /**
     * Called from onClick on the UI thread on each confirm tap while the box is ticked, so
     * repeated taps call it again.
     */
    public interface AgreementListener {
        void onAgree();
    }
}
