/*
 * Provides a screen frame made of a top bar above a content area. onFinishInflate looks up the
 * parts of the bar and wires the left button to finish the host Activity, so every other method
 * depends on inflation having finished. Callers place their content in getContentView, set the
 * title and the left side, and add right-hand buttons described by RightButton values, each
 * inflated as an ActionButton.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.StringUtils;

public class ActionBarHost extends LinearLayout {

    private ImageView mLeftIcon;
    private TextView mLeftText;
    private View mLeftBtn;
    private FrameLayout mContentView;
    private TextView mTitleView;
    private View topBar;
    private LinearLayout mRightView;

    public ActionBarHost(Context context) {
        this(context, null);
    }

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation stacks the top bar above the content frame.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRightView = (LinearLayout) findViewById(R.id.rl_right);

        mLeftBtn = findViewById(R.id.left_btn);
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftText = (TextView) findViewById(R.id.left_text);
        mTitleView = (TextView) findViewById(R.id.title);
        topBar = findViewById(R.id.top_bar);
        mContentView = (FrameLayout) findViewById(R.id.content_view);

        // This is the default back action. If the context is not an Activity, for example a
        // wrapped context, a click does nothing.
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Shows the right-hand container and inflates a new ActionButton from rb. The button is
     * returned so the caller can change it later.
     */
    public ActionButton addRightButton(RightButton rb) {
        mRightView.setVisibility(VISIBLE);

        ActionButton ab = (ActionButton) inflate(getContext(), R.layout.action_button, null);

        // An icon of 0 means no image. The constructors that take no icon leave it at 0.
        if (rb.icon > 0) {
            ab.setImageResource(rb.icon);
            ab.setScaleType(ImageView.ScaleType.CENTER);
        }
        // The icon is applied before the text. Because ActionButton adds each child when it is
        // first used, the image comes before the text.
        if (!StringUtils.isEmpty(rb.text)) {
            ab.setText(rb.text);
            ab.setTextColor(Color.WHITE);
            // getDimensionPixelSize yields pixels, and ActionButton.setTextSize applies them as
            // COMPLEX_UNIT_PX, so the size is not scaled a second time.
            ab.setTextSize(getResources().getDimensionPixelSize(R.dimen.tool_bar_left_action_text_size));
        }
        ab.setOnClickListener(rb.listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts each new button before the ones added earlier. For example, adding A and
        // then B gives the order B, A.
        mRightView.addView(ab, 0, lp);
        return ab;
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
    }

    public void setLeftText(String text) {
        // Also makes the text visible, so one call is enough to show it.
        mLeftText.setVisibility(VISIBLE);
        mLeftText.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        // Replaces the default listener that finishes the Activity.
        mLeftBtn.setOnClickListener(listener);
    }

    public View getTopBar() {
        return topBar;
    }

    public FrameLayout getContentView() {
        return mContentView;
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence str) {
        mTitleView.setText(str);
    }

    public void hideTitleBar() {
        // Hides only the top bar; the content frame stays in place.
        topBar.setVisibility(GONE);
    }

    public LinearLayout getRightView() {
        return mRightView;
    }

    /**
     * Describes a right-hand button. A null text or a zero icon means that part is left out, and
     * addRightButton reads the private fields directly.
     */
    public static class RightButton {
        private String text;
        private int icon;
        private OnClickListener listener;

        public RightButton(String text, int icon, OnClickListener listener) {
            this.text = text;
            this.icon = icon;
            this.listener = listener;
        }

        public RightButton(int icon, OnClickListener listener) {
            this.icon = icon;
            this.listener = listener;
        }

        public RightButton(String text, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
