/*
 * A vertical group of optional rows: a summary with a custom colored ellipsis, a title, a
 * subtitle, a footer and a bottom area. Each text setter hides its part when the text is empty and
 * shows it otherwise. Title, subtitle and footer get a typeface loaded from the app's assets. Taps
 * on the summary text and on the title, subtitle and footer rows are routed by view id to a single
 * host-set listener and are dropped while no listener is set. The summary container and the bottom
 * area are shown or hidden separately through their own methods.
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

public class ItemGroupView extends LinearLayout implements View.OnClickListener {

    private LinearLayout summaryLayout;
    private ContentTextView summaryText;

    private LinearLayout titleLayout;
    private TextView titleText;

    private LinearLayout subtitleLayout;
    private TextView subtitleText;

    private LinearLayout footerLayout;
    private TextView footerText;

    private LinearLayout bottomLayout;

    private OnItemClickListener itemClickListener;

    /**
     * Loaded once during initViews and reused by every setter that styles text.
     */
    private Typeface typeface;

    public ItemGroupView(Context context) {
        this(context, null);
    }

    public ItemGroupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.i_, this);

        typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);

        summaryLayout = ((LinearLayout) findViewById(R.id.qp));
        summaryText = ((ContentTextView) findViewById(R.id.qj));

        titleLayout = ((LinearLayout) findViewById(R.id.qo));
        titleText = ((TextView) findViewById(R.id.qn));

        subtitleLayout = ((LinearLayout) findViewById(R.id.qw));
        subtitleText = ((TextView) findViewById(R.id.qv));

        footerLayout = ((LinearLayout) findViewById(R.id.qm));
        footerText = ((TextView) findViewById(R.id.ql));

        bottomLayout = ((LinearLayout) findViewById(R.id.qq));

        // Must come after summaryText is looked up, because it configures that view.
        applyEllipsis();

        summaryText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        subtitleLayout.setOnClickListener(this);
        footerLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The summary text, not its container, is the clickable view, so its id is checked here.
        if (v.getId() == R.id.qj) {
            if (itemClickListener != null) {
                itemClickListener.onContentClick(v);
            }
        } else if (v.getId() == R.id.qo) {
            if (itemClickListener != null) {
                itemClickListener.onHeaderClick(v);
            }
        } else if (v.getId() == R.id.qw) {
            // Taps on the subtitle row are reported as the action click.
            if (itemClickListener != null) {
                itemClickListener.onActionClick(v);
            }
        } else if (v.getId() == R.id.qm) {
            if (itemClickListener != null) {
                itemClickListener.onFooterClick(v);
            }
        }
    }

    private void applyEllipsis() {
        // Indexes 3 to 5 cover the two characters after the three dots. Only that label gets the
        // color and size spans; the dots keep the text's own style.
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf("...全文");
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.e7));
        builder.setSpan(fcs, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan asc = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.jg));
        builder.setSpan(asc, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        summaryText.setEllipsisChar(builder);
    }

    public ItemGroupView setSummary(String text) {
        if (TextUtils.isEmpty(text)) {
            summaryText.setText("");
            // Only the text view itself is hidden here. The outer summary container keeps its
            // visibility, which showSummary and hideSummary control.
            summaryText.setVisibility(GONE);
        } else {
            summaryText.setText(text);
            summaryText.setVisibility(VISIBLE);
        }
        return this;
    }

    public ItemGroupView setTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            titleText.setText("");
            // Unlike setSummary, the whole title row is hidden, not just its text.
            titleLayout.setVisibility(GONE);
        } else {
            titleText.setText(text);
            // The typeface is applied on each non-empty call, so text set later still uses it.
            titleText.setTypeface(typeface);
            titleLayout.setVisibility(VISIBLE);
        }
        return this;
    }

    public ItemGroupView setSubtitle(String text) {
        if (TextUtils.isEmpty(text)) {
            subtitleText.setText("");
            subtitleLayout.setVisibility(GONE);
        } else {
            subtitleText.setText(text);
            subtitleText.setTypeface(typeface);
            subtitleLayout.setVisibility(VISIBLE);
        }
        return this;
    }

    public ItemGroupView setFooter(String text) {
        if (TextUtils.isEmpty(text)) {
            footerText.setText("");
            footerLayout.setVisibility(GONE);
        } else {
            footerText.setText(text);
            footerText.setTypeface(typeface);
            footerLayout.setVisibility(VISIBLE);
        }
        return this;
    }

    public ItemGroupView showSummary() {
        summaryLayout.setVisibility(VISIBLE);
        return this;
    }

    public ItemGroupView hideSummary() {
        summaryLayout.setVisibility(GONE);
        return this;
    }

    public ItemGroupView showBottom() {
        bottomLayout.setVisibility(VISIBLE);
        return this;
    }

    public ItemGroupView hideBottom() {
        bottomLayout.setVisibility(GONE);
        return this;
    }

    /**
     * Passing null stops click delivery, because onClick checks for a listener before each call.
     */
    public ItemGroupView setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onContentClick(View view);

        void onHeaderClick(View view);

        void onActionClick(View view);

        void onFooterClick(View view);
    }
}
