/*
 * The same footer as ListFooterDrawableView but without icons. The status code picks which of the
 * status view and text line are visible and which string resource is shown, and an empty adapter
 * turns status 5 into a fixed empty-list message.
 */
package com.evrodor.module.hospital.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.yeemiao.R;

public class ListFooterView extends LoadingFooterView {

    private RecyclerView.Adapter<?> adapter;

    public ListFooterView(@NonNull Context context, RecyclerView.Adapter<?> adapter) {
        super(context);
        this.adapter = adapter;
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
        if (status == 2) {
            statusView.setVisibility(VISIBLE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.jm);
        } else if (status == 5) {
            // A null adapter counts as non-empty, so status 5 then shows R.string.jk.
            if (adapter != null && adapter.getItemCount() == 0) {
                statusView.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.lf);
            } else {
                statusView.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.jk);
            }
        } else if (status == 4) {
            statusView.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.jl);
        } else {
            // Other statuses hide both views but keep their space.
            statusView.setVisibility(INVISIBLE);
            statusText.setVisibility(INVISIBLE);
        }
    }
}
