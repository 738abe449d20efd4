/*
 * Shows a content text and up to three text rows in a LinearLayout, plus a title and a footer that
 * callers show or hide. Each setter hides its row when given null or empty text and returns this,
 * so calls can be chained. Clicks on the content and on the three rows go through one onClick,
 * which calls the matching method of an optional OnRemindClickListener. initViews runs in the
 * constructor before any setter, since every setter uses the views it looks up.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.yeemiao.R;

/**
 * 健康界面边长时间提醒
 */

public class HealthGrowRemindView extends LinearLayout implements View.OnClickListener {

    private LinearLayout titleLayout;

    private ContentTextView contentText;

    private LinearLayout line1Layout;
    private TextView line1Text;

    private LinearLayout line2Layout;
    private TextView line2Text;

    private LinearLayout line3Layout;
    private TextView line3Text;

    private LinearLayout footerLayout;

    /**
     * Loaded once from assets and applied to the three row texts each time they are set to
     * non-empty text.
     */
    private Typeface typeface;

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnRemindClickListener listener;

    public HealthGrowRemindView(Context context) {
        this(context, null);
    }

    public HealthGrowRemindView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so initViews runs once per instance.
     */
    public HealthGrowRemindView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hn, this);
        typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);

        titleLayout = findViewById(R.id.pf);
        contentText = findViewById(R.id.p_);

        line1Layout = findViewById(R.id.pe);
        line1Text = findViewById(R.id.pd);
        line2Layout = findViewById(R.id.pn);
        line2Text = findViewById(R.id.pm);
        line3Layout = findViewById(R.id.pc);
        line3Text = findViewById(R.id.pb);
        footerLayout = findViewById(R.id.pg);

        // Must come after contentText is looked up, since it configures that view.
        setEllipsisText();

        // Listeners are set on the row layouts rather than their text views, so a tap anywhere in
        // a row counts. onClick matches these same ids.
        contentText.setOnClickListener(this);
        line1Layout.setOnClickListener(this);
        line2Layout.setOnClickListener(this);
        line3Layout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch checks the listener on its own, so a click with no listener set does
        // nothing.
        if (v.getId() == R.id.p_) {
            if (listener != null) {
                listener.onContentClick(v);
            }
        } else if (v.getId() == R.id.pe) {
            if (listener != null) {
                listener.onLine1Click(v);
            }
        } else if (v.getId() == R.id.pn) {
            if (listener != null) {
                listener.onLine2Click(v);
            }
        } else if (v.getId() == R.id.pc) {
            if (listener != null) {
                listener.onLine3Click(v);
            }
        }
    }

    private void setEllipsisText() {
        // The text is three dots followed by two characters. Spans from 3 to 5 color and resize
        // only those two characters, leaving the dots in the normal style, and the result is
        // passed to ContentTextView as its ellipsis.
        SpannableStringBuilder ellipsis = SpannableStringBuilder.valueOf("...\u5168\u6587");
        ellipsis.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.d8)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ellipsis.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.jn)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setEllipsisChar(ellipsis);
    }

    public HealthGrowRemindView setContent(String content) {
        // Null or empty content clears the text and sets GONE, which removes the view from layout
        // so no blank space is left.
        if (TextUtils.isEmpty(content)) {
            contentText.setText("");
            contentText.setVisibility(GONE);
        } else {
            contentText.setText(content);
            contentText.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthGrowRemindView setLine1(String title) {

        // Only the text view gets the typeface, but the whole row layout is hidden or shown.
        if (TextUtils.isEmpty(title)) {
            line1Text.setText("");
            line1Layout.setVisibility(GONE);
        } else {
            line1Text.setText(title);
            line1Text.setTypeface(typeface);
            line1Layout.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthGrowRemindView setLine2(String unit) {
        // Follows the same rule as setLine1, for the second row.
        if (TextUtils.isEmpty(unit)) {
            line2Text.setText("");
            line2Layout.setVisibility(GONE);
        } else {
            line2Text.setText(unit);
            line2Text.setTypeface(typeface);
            line2Layout.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthGrowRemindView setLine3(String info) {

        // Follows the same rule, for the third row.
        if (TextUtils.isEmpty(info)) {
            line3Text.setText("");
            line3Layout.setVisibility(GONE);
        } else {
            line3Text.setText(info);
            line3Text.setTypeface(typeface);
            line3Layout.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * Title and footer visibility do not depend on the content setters. They keep whatever the
     * layout sets until these methods are called.
     */
    public HealthGrowRemindView showTitle() {
        titleLayout.setVisibility(VISIBLE);
        return this;
    }

    public HealthGrowRemindView hideTitle() {
        titleLayout.setVisibility(GONE);
        return this;
    }

    public HealthGrowRemindView showFooter() {
        footerLayout.setVisibility(VISIBLE);
        return this;
    }

    public HealthGrowRemindView hideFooter() {
        footerLayout.setVisibility(GONE);
        return this;
    }

    public HealthGrowRemindView setOnRemindClickListener(OnRemindClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callback for taps. Each method receives the tapped view, which for the three line methods is
     * the row layout rather than its text.
     */
    public interface OnRemindClickListener {

        void onContentClick(View view);

        void onLine1Click(View view);

        void onLine2Click(View view);

        void onLine3Click(View view);
    }
}
