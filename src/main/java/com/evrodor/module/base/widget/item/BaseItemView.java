/*
 * Base for list row views. The constructor inflates the subclass layout, calls init and attaches a
 * visibility tracker when a host is given. bind stores position and data, and host visibility
 * changes arrive through onPagerViewVisibleChanged as onShow or onHide.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;

public abstract class BaseItemView<T> extends FrameLayout implements HolderContract<T>, PagerVisibleListener {
    /** 当前位置 */
    protected int position;
    /** 负责的数据 */
    protected T data;

    /** 路径对象 */
    protected UrlBuilder path;
    protected PagerVisibilityOwner host;

    /** 宿主页面是否可见 */
    protected boolean visible;

    public BaseItemView(Context context, PagerVisibilityOwner host) {
        super(context);
        setUp(context, host);
    }

    private void setUp(Context context, PagerVisibilityOwner host) {
        this.host = host;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of the content.
        setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // A layout id of 0 or less skips inflation.
        if (getContentViewLayout() > 0) {
            inflate(context, getContentViewLayout(), this);
        }
        // init runs from the constructor after inflation but before subclass field initializers,
        // so a subclass field with an initializer would overwrite what init assigned.
        init();
        if (host != null) {
            VisibilityTrackers.createTracker(host).attachTo(this);
        }
    }

    /**
     * 获取子类定义的布局声明
     *
     * @return 布局声明
     */
    protected abstract int getContentViewLayout();

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        // Created on first use, so callers never get null.
        if (path == null) {
            path = UrlBuilder.create();
        }
        return path;
    }

    @Override
    public void bind(int position, T data) {
        this.data = data;
        this.position = position;
    }

    @Override
    public void onPagerViewVisibleChanged(boolean isVisible) {
        visible = isVisible;
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    /**
     * 当前Item的宿主页面可见时回调
     */
    protected void onShow() {

    }

    /**
     * 当前Item的宿主页面失去可见时回调
     */
    protected void onHide() {

    }

    /** 完成一些配置 */
    @Override
    public void init() {
    }
}
