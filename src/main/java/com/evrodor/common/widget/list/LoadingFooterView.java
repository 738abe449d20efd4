/*
 * Base for list footer views. Each constructor calls initView right after the FrameLayout
 * constructor, so subclasses build their children there. setStatus then receives the adapter's
 * status code through updateFooter.
 */
package com.evrodor.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class LoadingFooterView extends FrameLayout {

    public LoadingFooterView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoadingFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public abstract void setStatus(int status);

    /**
     * Runs before any subclass constructor body or field initializer.
     */
    protected abstract void initView(Context context);
}
