/*
 * ViewHolder that only wraps its item view and has no binding or state of its own.
 */
package com.evrodor.module.grow.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
