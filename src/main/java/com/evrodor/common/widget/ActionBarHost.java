/*
 * A vertical-agnostic LinearLayout that, once inflated from XML, looks up its title bar, left back
 * button, right action area and content frame by id and offers setters over them. onFinishInflate
 * must run before any other method, because every view field stays null until then. By default the
 * left button calls onBackPressed on the host Activity, and setLeftButtonListener replaces that
 * behaviour. addRightAction turns an ActionItemConfig into an ActionButton and puts it into the
 * right container, and callers keep the returned button if they later want to pass it to
 * removeRightAction.
 */
package com.evrodor.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class ActionBarHost extends LinearLayout {

    private LinearLayout rightContainer;
    private View leftButton;
    private ImageView leftIcon;
    private TextView leftText;
    private TextView titleView;
    private View topBar;
    private FrameLayout contentView;

    public ActionBarHost(Context context) {
        this(context, null);
    }

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rightContainer = (LinearLayout) findViewById(R.id.tp_rl_right);
        leftButton = findViewById(R.id.tp_left_btn);
        leftIcon = (ImageView) findViewById(R.id.tp_left_icon);
        leftText = (TextView) findViewById(R.id.tp_left_text);
        titleView = (TextView) findViewById(R.id.tp_title);
        topBar = findViewById(R.id.top_bar);
        contentView = (FrameLayout) findViewById(R.id.content_view);
        // The back action runs only when the view's context is itself an Activity; a wrapped
        // context makes the click do nothing.
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context c = getContext();
                if (c instanceof Activity) {
                    ((Activity) c).onBackPressed();
                }

            }
        });
    }

    /**
     * The icon is set only for a positive resource id, so text-only configs, which pass -1, get no
     * image. Text is added only when non-empty. ActionButton creates its children in the order
     * they are first touched, so an icon-and-text config shows the icon before the text.
     */
    public ActionButton addRightAction(ActionItemConfig goActionConf) {
        rightContainer.setVisibility(View.VISIBLE);
        // Inflating with a null root returns the layout's root view itself, and that root must be
        // an ActionButton or the cast throws.
        ActionButton goActionView = (ActionButton) inflate(getContext(), R.layout.action_button, null);
        if (goActionConf.iconRes > 0) {
            goActionView.setImageResource(goActionConf.iconRes);
            goActionView.setScaleType(ImageView.ScaleType.CENTER);
        }
        if (!TextUtils.isEmpty(goActionConf.text)) {
            goActionView.setText(goActionConf.text);
            goActionView.setTextColor(goActionConf.textColor);
            if (goActionConf.bold) {
                goActionView.setBold();
            }
            // The dimension is read in pixels and ActionButton.setTextSize treats its argument as
            // pixels, so no density scaling is applied twice.
            goActionView.setTextSize(getResources().getDimensionPixelSize(R.dimen.tool_bar_left_action_text_size));
        }

        goActionView.setOnClickListener(goActionConf.listener);
        // Inserting at index 0 places each new action ahead of those added earlier; its height
        // fills the container.
        rightContainer.addView(goActionView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return goActionView;
    }

    public void removeRightAction(ActionButton action) {
        rightContainer.removeView(action);
    }

    public void setLeftText(String text) {
        // This always resets the icon to a fixed arrow drawable. It does not make the icon visible
        // again if setLeftIconAndText(-1, ...) hid it earlier.
        leftIcon.setImageResource(R.drawable.arrow_black_left);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(text);
    }

    public void setLeftIconAndText(int icon, String text) {
        // -1 is the sentinel for "no icon"; any other value is used as a drawable resource id. The
        // icon's visibility is never restored in this method.
        if (icon == -1) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageResource(icon);
        }
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public FrameLayout getContentView() {
        return contentView;
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void hideTopBar() {
        topBar.setVisibility(GONE);
    }

    public void setTopBarBackgroundColor(int color) {
        topBar.setBackgroundColor(color);
    }

    /**
     * The argument is passed as a resource id, not a packed color value.
     */
    public void setTopBarBackgroundResource(int color) {
        topBar.setBackgroundResource(color);
    }

    /**
     * Holds one right-side action's settings. The outer class reads these private fields directly,
     * which Java allows for nested classes. An iconRes of -1 fails the positive check in
     * addRightAction and so means no icon.
     */
    public static class ActionItemConfig {
        private int iconRes;
        private String text;
        private int textColor;
        private boolean bold;
        private OnClickListener listener;

        public ActionItemConfig(int res, String text, int textColor, boolean bold,
                                OnClickListener listener) {
            super();
            this.iconRes = res;
            this.text = text;
            this.textColor = textColor;
            this.bold = bold;
            this.listener = listener;
        }


        public ActionItemConfig(String text, int textColor, boolean bold, OnClickListener listener) {
            this(-1, text, textColor, bold, listener);
        }

        public ActionItemConfig(int iconRes, OnClickListener listener) {
            // Icon-only: the null text makes addRightAction skip the text branch, so color and
            // bold are unused.
            this(iconRes, null, 0, false, listener);
        }

        public ActionItemConfig(String text, OnClickListener listener) {
            // Text-only action with a fixed default color and non-bold style.
            this(-1, text, 0xFF565664, false, listener);
        }
    }
}
