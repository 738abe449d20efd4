/*
 * A list footer that turns each status code from LoadingFooterView into the visibility of a status
 * view and a text line. For status 5 it uses the adapter's item count to choose between a
 * caller-supplied empty message with an icon and a plain text.
 */
package com.evrodor.module.hospital.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.yeemiao.R;

public class ListFooterDrawableView extends LoadingFooterView {

    /**
     * Read only in setStatus; when null, status 5 always takes the non-empty branch.
     */
    private RecyclerView.Adapter<?> adapter;
    /**
     * String resource shown with the icon when status 5 arrives and the adapter has no items.
     */
    private @StringRes
    int emptyTextRes;

    public ListFooterDrawableView(@NonNull Context context, RecyclerView.Adapter<?> adapter, @StringRes int emptyTextRes) {
        super(context);
        this.adapter = adapter;
        this.emptyTextRes = emptyTextRes;
    }

    private View statusView;
    private TextView statusText;

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.mi, this);
        statusView = findViewById(R.id.wa);
        statusText = findViewById(R.id.wb);

    }

    @Override
    public void setStatus(int status) {
        // Every branch sets both views and the text's compound drawables, because the footer is
        // reused across status changes and a TextView otherwise keeps its previous text and icon.
        if (status == 2) {
            statusView.setVisibility(VISIBLE);
            statusText.setVisibility(VISIBLE);
            statusText.setCompoundDrawables(null, null, null, null);
            statusText.setText(R.string.jm);
        } else if (status == 5) {
            if (adapter != null && adapter.getItemCount() == 0) {
                statusView.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(emptyTextRes);
                Drawable drawable = ImageUtils.getDrawable(getResources(), R.drawable.si);
                statusText.setCompoundDrawables(drawable, null, null, null);
            } else {
                statusView.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.jk);
                statusText.setCompoundDrawables(null, null, null, null);
            }
        } else if (status == 4) {
            statusView.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.jl);
            statusText.setCompoundDrawables(null, null, null, null);
        } else {
            // Unlisted statuses use INVISIBLE rather than GONE, so the footer keeps its height
            // while showing nothing.
            statusView.setVisibility(INVISIBLE);
            statusText.setVisibility(INVISIBLE);
            statusText.setCompoundDrawables(null, null, null, null);
        }
    }
}
