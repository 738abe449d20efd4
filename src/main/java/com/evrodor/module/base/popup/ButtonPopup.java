/*
 * Popup with a message and two buttons, built by createView each time BasePopup shows it. Button
 * texts and click listeners come from the setters, so they must be set before show. A visibility
 * tracker attached to the content forwards top-page changes to the optional visibility callback.
 * onClick toggles the popup, hiding it with animation while it is visible.
 */
package com.evrodor.module.base.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Listener;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

public class ButtonPopup extends BasePopup implements View.OnClickListener {

    private String message;
    private RoundRectTextView firstButton;
    private RoundRectTextView secondButton;
    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;
    private String firstText;
    private String secondText;
    private BaseActivity activity;
    private Listener<Boolean> visibilityCallback;

    /**
     * The activity is needed only for the visibility tracker made in createView.
     */
    public ButtonPopup(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected View createView(ViewGroup container) {
        // Inflated without a parent, because BasePopup adds the view with its own centered layout
        // params.
        View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.f3, null);
        TextView textView = (TextView) contentView.findViewById(com.umeng.R.id.message);
        textView.setText(message);
        firstButton = (RoundRectTextView) contentView.findViewById(R.id.ed);
        firstButton.setText(firstText);
        firstButton.setOnClickListener(firstClickListener);
        secondButton = (RoundRectTextView) contentView.findViewById(R.id.a10);
        secondButton.setText(secondText);
        secondButton.setOnClickListener(secondClickListener);

        // A new tracker is attached on every showing, since createView runs on each show.
        VisibilityTrackers.createTracker(activity)
                .setListener(new PagerVisibleListener() {
                    @Override
                    public void onPagerViewVisibleChanged(boolean isTopPage) {
                        if (visibilityCallback != null) {
                            visibilityCallback.onEvent(isTopPage);
                        }
                    }
                })
                .attachTo(contentView);
        return contentView;
    }

    /**
     * Read only in createView, so a change after show affects only the next showing. The same
     * holds for setSecondButton.
     */
    public void setFirstButton(String text, View.OnClickListener listener) {
        this.firstText = text;
        firstClickListener = listener;
    }

    public void setSecondButton(String text, View.OnClickListener listener) {
        this.secondText = text;
        secondClickListener = listener;
    }

    /**
     * Read when the visibility event fires, so it can be set or replaced after the popup is shown.
     */
    public void setVisibilityCallback(Listener<Boolean> callback) {
        visibilityCallback = callback;
    }

    @Override
    public void onClick(View v) {
        v.getId();
        toggle();
    }
}
