/*
 * Default footer for the paged lists, with a progress view and a text view that setStatus shows or
 * hides according to the adapter's status code.
 */
package com.evrodor.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public class DefaultLoadingFooterView extends LoadingFooterView {

    private View progressBar;
    private TextView statusText;

    public DefaultLoadingFooterView(Context context) {
        super(context);
    }

    public DefaultLoadingFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLoadingFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the LoadingFooterView constructor, before this class's constructor body; the two
     * fields have no initializers, so the views found here are not overwritten afterwards.
     */
    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.r0, this);
        progressBar = findViewById(R.id.wa);
        statusText = findViewById(R.id.wb);
    }

    @Override
    public void setStatus(int status) {
        // Loading (2) shows the spinner with its text; no more data (5) and failure (4) hide the
        // spinner and each show their own text.
        if (status == 2) {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.jm);
        } else if (status == 5) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.jk);
        } else if (status == 4) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.jl);
        } else {
            // Any other code, such as 1, 3 or 6, hides both views with INVISIBLE, so the footer
            // keeps its height.
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        }
    }
}
