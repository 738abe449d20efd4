/*
 * A horizontal or vertical LinearLayout, as set in its XML, that looks up its child views by id
 * after inflation: top bar, left back button, close button, title, right button row and content
 * frame. It wires the back and close buttons to its own click and touch handlers. The close button
 * exits the hosting activity, through handleExit for a BaseActivity and finish otherwise, and the
 * left button calls onBackPressed. Callers add right-hand buttons from ButtonConfig values through
 * addButton, which inflates ActionButton views, and put their own content in the frame from
 * getContentView. Every view field stays null until onFinishInflate runs, so the other methods
 * must be called after inflation.
 */
package com.evrodor.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

public class ActionBarHost extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the look and the click listener for one right-hand button, and addButton reads its
     * private fields directly. An icon id of 0 or below, an empty text or a background id of 0 or
     * below means addButton skips that part.
     */
    public static class ButtonConfig {
        private int iconResId;
        private String text;
        private int textColor;
        private int backgroundResId;
        private boolean bold;
        private OnClickListener listener;


        public ButtonConfig(int iconResId, String text, int textColor, int backgroundResId, boolean bold, OnClickListener listener) {
            this.iconResId = iconResId;
            this.text = text;
            this.textColor = textColor;
            this.backgroundResId = backgroundResId;
            this.bold = bold;
            this.listener = listener;
        }


        public ButtonConfig(String text, int textColor, int backgroundResId, boolean bold, OnClickListener listener) {
            // An icon id of -1 fails the iconResId > 0 check in addButton, so the button shows
            // only text.
            this(-1, text, textColor, backgroundResId, bold, listener);
        }

        public ButtonConfig(int iconResId, OnClickListener listener) {
            // A null text makes addButton skip the label, so the button shows only the icon, and
            // the color 0 and background 0 are never read.
            this(iconResId, null, 0, 0, false, listener);
        }

        public ButtonConfig(String text, OnClickListener listener) {
            // Uses 0xff565664 as the default text color, with no background and no bold.
            this(-1, text, 0xff565664, 0, false, listener);
        }

        public ButtonConfig(String text, @androidx.annotation.ColorInt int textColor, boolean bold, OnClickListener listener) {
            this(-1, text, textColor, 0, bold, listener);
        }
    }

    private LinearLayout rightButtons;
    private View leftButton;
    private View closeButton;
    private ImageView leftIcon;
    private TextView backText;
    private TextView titleView;
    private FrameLayout contentView;
    private View topBar;

    public ActionBarHost(Context context) {
        this(context, null);
    }

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, which is why they run here and not in the
        // constructor. Every later method dereferences these fields.
        this.rightButtons = this.findViewById(R.id.aie);
        this.leftButton = this.findViewById(R.id.aia);
        this.leftIcon = this.findViewById(R.id.aib);
        this.backText = this.findViewById(R.id.aic);
        this.titleView = this.findViewById(R.id.aif);
        this.topBar = this.findViewById(R.id.aha);
        this.contentView = this.findViewById(R.id.k5);
        // Registering this object routes taps to onClick. setLeftButtonListener later replaces it,
        // which drops the default onBackPressed call.
        this.leftButton.setOnClickListener(this);
        this.closeButton = this.findViewById(R.id.ai_);
        this.closeButton.setOnClickListener(this);

        // The touch handler only changes alpha and returns false, so the click listeners still
        // fire.
        this.leftButton.setOnTouchListener(this);
        this.closeButton.setOnTouchListener(this);
    }

    public void showCloseButton() {
        this.closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        this.closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so any other view given this listener does nothing unless it
        // carries one of these two ids.
        if (v.getId() == R.id.ai_) {
            Context context = getContext();
            // BaseActivity is tested first because it is also an Activity. If the context is
            // neither, for example a ContextWrapper, the tap does nothing.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).handleExit();
            } else if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if (v.getId() == R.id.aia) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the touched view to 60% opacity on ACTION_DOWN and restores full opacity on UP or
        // CANCEL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1f);
                break;
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    /**
     * Each call inflates a new ActionButton from layout a3 and inserts it at index 0, so the
     * newest button comes first in the row. For example, adding A then B gives the order B, A. The
     * returned button is the handle to pass to removeButton.
     */
    public ActionButton addButton(ButtonConfig config) {
        rightButtons.setVisibility(View.VISIBLE);
        ActionButton button = (ActionButton) inflate(getContext(), R.layout.a3, null);
        if (config.iconResId > 0) {
            button.setImageResource(config.iconResId);
            button.setScaleType(ImageView.ScaleType.CENTER);
        }
        if (!TextUtils.isEmpty(config.text)) {
            button.setText(config.text);
            button.setTextColor(config.textColor);
            if (config.bold) {
                button.setBold();
            }
            // getDimensionPixelSize returns pixels, which matches ActionButton.setTextSize reading
            // its size as COMPLEX_UNIT_PX.
            button.setTextSize(getResources().getDimensionPixelSize(R.dimen.g9));
        }
        if (config.backgroundResId > 0) {
            button.setBackgroundResource(config.backgroundResId);
        }
        button.setOnClickListener(config.listener);

        rightButtons.addView(button, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return button;
    }

    public void removeButton(ActionButton button) {
        // Neither remove method changes the row's visibility, which only addButton sets.
        rightButtons.removeView(button);
    }

    public void removeAllButtons() {
        rightButtons.removeAllViews();
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }


    /**
     * Callers add their page content to this frame.
     */
    public FrameLayout getContentView() {
        return contentView;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public String getTitle() {
        // setTitle(int) resolves the resource into the view, so this returns the resolved text as
        // a String.
        return titleView.getText().toString();
    }

    public void hideTopBar() {
        topBar.setVisibility(View.GONE);
    }

    public void setTopBarBackgroundColor(int color) {
        topBar.setBackgroundColor(color);
    }

}
