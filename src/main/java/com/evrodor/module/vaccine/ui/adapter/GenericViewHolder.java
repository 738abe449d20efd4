/*
 * Wraps a row view in the shared GenericHolder base and adds no binding of its own.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;

import com.evrodor.module.base.widget.item.GenericHolder;

public class GenericViewHolder extends GenericHolder {

    public GenericViewHolder(View contentView) {
        super(contentView);
    }
}
