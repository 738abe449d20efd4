package com.evrodor.module.base.route;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 更多模块路由
 */
public class MoreRouter {

    /**
     * 更多模块的Fragment
     */
    public static final String MORE = "/more/fragment/more";

    /**
     * The route must point at a BaseFragment subclass or the cast fails. The empty Bundle makes
     * sure the fragment's arguments are not null.
     */
    public static BaseFragment openMoreFragment() {
        Postcard postcard = ARouter.getInstance().build(MORE);

        postcard.with(new Bundle());

        return (BaseFragment) postcard.navigation();
    }
}
