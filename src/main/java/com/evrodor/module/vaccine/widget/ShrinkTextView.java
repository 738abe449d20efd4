/*
 * Shows text capped at three lines, with a toggle that shows the hidden part or restores the cap.
 * The layout's content view is an MTextView under the cap, and its toggle TextView starts the
 * click handling. A one-shot pre-draw listener is added at init and again on each setText. After
 * layout, it shows the toggle only when the text is truncated or has more than three lines. A
 * click either goes to an outside listener or flips the state itself. updateShrinkState applies
 * the state: line cap, toggle label, icon, then the status listener.
 */
package com.evrodor.module.vaccine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.MTextView;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.yeemiao.R;

public class ShrinkTextView extends FrameLayout {

    /**
     * The same cap of 3 is used both for the line limit and for the test that decides whether the
     * toggle is shown.
     */
    private final int maxLines = 3;

    private MTextView contentView;

    private TextView toggleView;

    private Drawable expandDrawable;

    private Drawable collapseDrawable;

    private ShrinkStatusListener statusListener;

    private View.OnClickListener toggleClickListener;


    public ShrinkTextView(Context context) {
        super(context);
        initView(null);
    }

    public ShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ShrinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.vj, this);
        contentView = findViewById(R.id.text);
        toggleView = findViewById(R.id.aed);
        toggleView.setOnClickListener(innerClickListener);
        contentView.setMaxLines(maxLines);
        // Show the toggle only when the text is truncated or longer than the line limit
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself makes this check run once per registration; returning false
                // cancels the current frame so it is drawn again with the new toggle visibility.
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (contentView.isTruncated() || contentView.getLines() > maxLines) {
                    toggleView.setVisibility(View.VISIBLE);
                } else {
                    toggleView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShrinkTextView);
            // Index 0 of the ShrinkTextView styleable holds the initial text, applied through
            // setText so it gets its own visibility check.
            if (typedArray.hasValue(0)) {
                setText(typedArray.getString(0));
            }
            // TypedArray must be recycled after reading so the framework can reuse it.
            typedArray.recycle();
        }
    }


    private void updateShrinkState(boolean expand) {
        // A true flag restores the three-line cap and shows the "查看详情" label. A false flag passes
        // -1 instead of the cap and shows "点击收起".
        if (expand) {
            contentView.setMaxLines(maxLines);
            toggleView.setText("查看详情");
            if (expandDrawable == null) {
                // Each icon is loaded on first use and then kept in its field.
                expandDrawable = ImageUtils.getDrawable(getContext(), R.drawable.pt);
            }
            toggleView.setCompoundDrawables(null, null, expandDrawable, null);
        } else {
            contentView.setMaxLines(-1);
            toggleView.setText("点击收起");
            if (collapseDrawable == null) {
                collapseDrawable = ImageUtils.getDrawable(getContext(), R.drawable.pu);
            }
            toggleView.setCompoundDrawables(null, null, collapseDrawable, null);
        }
        // The listener is told the same flag that was applied.
        if (statusListener != null) {
            statusListener.onShrinkStatusChanged(expand);
        }
    }

    public void setText(String content) {
        contentView.setText(content);
        // Each new text needs a fresh measurement, because toggle visibility depends on how the
        // new content lays out.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (contentView.isTruncated() || contentView.getLines() > maxLines) {
                    toggleView.setVisibility(View.VISIBLE);
                } else {
                    toggleView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    public void setShrinkStatus(boolean expand) {
        // Ignored while the toggle is hidden, so text that fits in three lines keeps its layout.
        if (toggleView.getVisibility() == View.VISIBLE) {
            updateShrinkState(expand);
        }
    }

    public void setOnTextShrinkStatusChangeListener(ShrinkStatusListener listener) {
        this.statusListener = listener;
    }

    public void setOnTextShrinkBtnClickListener(OnClickListener listener) {
        toggleClickListener = listener;
    }

    private final OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An outside click listener replaces the built-in toggle; that caller must then call
            // setShrinkStatus itself to change the state.
            if (toggleClickListener != null) {
                toggleClickListener.onClick(v);
            } else {
                // Truncated text gives false, which lifts the cap; untruncated text gives true,
                // which restores three lines.
                updateShrinkState(!contentView.isTruncated());
            }
        }
    };


    public interface ShrinkStatusListener {
        void onShrinkStatusChanged(boolean expand);
    }
}
