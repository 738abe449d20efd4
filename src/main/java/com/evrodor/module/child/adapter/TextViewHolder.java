/*
 * Wraps a section header row and caches its text view, which ChildPropertyAdapter.bindSectionTitle
 * fills with the section title.
 */
package com.evrodor.module.child.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.R;

class TextViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
    }
}
