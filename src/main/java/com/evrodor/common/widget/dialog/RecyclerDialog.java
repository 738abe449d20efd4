/*
 * Shows a dialog whose body is a vertical RecyclerView bound to an adapter the caller supplies. It
 * also replaces the DialogListener base's button creation with fixed-size bold buttons separated
 * by colored spacers. RecyclerDialogBuilder collects the adapter. applyBuilder copies it after the
 * base's own options, and initView builds the list after the base's views.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.util.ViewUtil;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

public class RecyclerDialog extends DialogListener {

    private BaseRecyclerAdapter adapter;

    RecyclerDialog(Context context, RecyclerDialogBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyBuilder(ConfirmBuilder b) {
        super.applyBuilder(b);
        RecyclerDialogBuilder builder = (RecyclerDialogBuilder) b;
        this.adapter = builder.adapter;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // With no adapter, no body view is set, so the dialog shows only what the base builds.
        if (this.adapter != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.fj, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.a8r);
            // A LinearLayoutManager lays items out as a vertical list by default.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(this.adapter);
            setBodyView(view);
        }
    }

    /**
     * Extends the raw ConfirmBuilder type, so build() is typed as DialogListener. Use
     * buildDialog() to get a RecyclerDialog directly.
     */
    public static class RecyclerDialogBuilder extends ConfirmBuilder {

        /**
         * 为dialog 设置自定义的view
         */
        private BaseRecyclerAdapter adapter;

        public RecyclerDialogBuilder(Activity context) {
            super(context);
        }

        public RecyclerDialogBuilder setAdapter(BaseRecyclerAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public RecyclerDialog buildDialog() {
            return new RecyclerDialog(context, this);
        }


        @Override
        public DialogListener build() {
            return buildDialog();
        }
    }

    @Override
    public TextView createButton(Context context, int textRes, int styleRes) {
        RoundRectTextView button = new RoundRectTextView(context, null, 0, styleRes);
        button.setText(textRes);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ViewUtil.applyStyle((View) button, styleRes);
        int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.iu);
        int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.f_);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.ez);
        button.setLayoutParams(layoutParams);
        return button;
    }

    @Override
    public void addButton(Context context, LinearLayout parent, TextView button) {
        // Sets a horizontal row on every call, whatever the layout declares. A colored spacer with
        // MATCH_PARENT height then goes before every button after the first.
        parent.setOrientation(LinearLayout.HORIZONTAL);
        if (parent.getChildCount() > 0) {
            View space = new View(context);
            space.setBackgroundResource(R.color.eb);
            space.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.k0), -1));
            parent.addView(space);
        }
        parent.addView(button);
    }
}
