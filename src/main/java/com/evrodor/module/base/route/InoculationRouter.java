/*
 * Returns the home module's inoculation fragment as a BaseFragment, built through ARouter with an
 * empty Bundle as its arguments.
 */
package com.evrodor.module.base.route;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.ui.BaseFragment;

public class InoculationRouter {
    /**
     * 接种模块的Fragment
     */
    public static final String INOCULATION_FRAGMENT = "/home/fragment/inoculation";

    public static BaseFragment openInoculationFragment() {
        Postcard postcard = ARouter.getInstance().build(INOCULATION_FRAGMENT);
        postcard.with(new Bundle());
        // This cast needs the route to resolve to a BaseFragment subclass.
        return (BaseFragment) postcard.navigation();
    }
}
