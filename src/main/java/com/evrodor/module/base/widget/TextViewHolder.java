/*
 * Holds the TextView found under id vr in a row's view, looked up once when the holder is created.
 */
package com.evrodor.module.base.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(R.id.vr);
    }
}
