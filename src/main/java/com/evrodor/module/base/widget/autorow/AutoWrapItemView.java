/*
 * Base FrameLayout for one item cell of the wrapping list. Callers may give it a child id and an
 * analytics path, which it only stores, and subclasses must take their typed item through setTool.
 */
package com.evrodor.module.base.widget.autorow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 单个Item的Views
 */
public abstract class AutoWrapItemView<T> extends FrameLayout {

    public Long childId;

    //埋点路径
    public  UrlBuilder path;

    public AutoWrapItemView(Context context) {
        super(context);
    }

    public AutoWrapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setTool(T tool);

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }
}
