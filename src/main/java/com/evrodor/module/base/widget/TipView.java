/*
 * Popup tip with a message and two buttons, whose view createView builds from the stored message.
 * Showing it records a prompt time in AppSettings. Either button first notifies the optional
 * TipListener, then records a refusal for the go button or opens the app settings screen for the
 * other button, and finally calls toggle.
 */
package com.evrodor.module.base.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evrodor.common.util.AppUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.yeemiao.R;

public class TipView extends BasePopup implements View.OnClickListener {
    private String message;
    private TextView messageView;
    private TipListener listener;

    @Override
    protected View createView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fl, null);
        messageView = v.findViewById(com.umeng.R.id.message);

        View goButton = v.findViewById(R.id.go);
        View settingsButton = v.findViewById(R.id.a2e);
        goButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // The message may be set before the view exists; it is applied here when the view is
        // built.
        messageView.setText(message);
        return v;
    }

    public TipView setMessage(String message) {
        this.message = message;

        // Before createView runs there is no view yet, so only the field is updated.
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public TipView setMessageRes(@StringRes int message) {
        this.setMessage(YeemiaoApp.getInstance().getString(message));
        return this;
    }

    @Override
    public void show(ViewGroup parent) {
        super.show(parent);
        AppSettings.getInstance().recordNoticePromptTime();
    }

    public TipView addListener(TipListener listener) {
        // Replaces any earlier listener, because only one is held.
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go) {
            if (listener != null) {
                listener.onPrimaryClick(this);
            }
            // Runs whether or not a listener is set.
            AppSettings.getInstance().recordNoticeRefusal();
        } else if (id == R.id.a2e) {
            if (listener != null) {
                listener.onSecondaryClick(this);
            }
            AppUtils.openAppSettings(v.getContext());
        }

        // Runs after every click, including ids that match neither branch.
        toggle();
    }

    public interface TipListener {
        void onSecondaryClick(TipView view);

        void onPrimaryClick(TipView view);
    }
}
