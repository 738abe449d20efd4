package com.evrodor.module.base.widget.item;

import android.view.View;

/**
 * Holder with no content; bindData does nothing and k() returns null.
 */
public class GenericHolder<T> extends com.c.a.a.a.e.a_2 {

    public GenericHolder(View view) {
        super(view);
    }

    public void bindData(int position, T t) {

    }

    @Override
    public View k() {
        return null;
    }
}
