/*
 * Builds ARouter postcards for the health module. One method returns a new health fragment; the
 * other opens the expert advice page with its content as a Serializable extra.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 保健模块路由
 */
public class HealthRouter {

    /**
     * 保健模块的Fragment
     */
    public static final String IC_HEALTH_FRAGMENT = "/ic_health/fragment/ic_health";

    public static BaseFragment openIcHealthFragment() {
        Postcard postcard = ARouter.getInstance().build(IC_HEALTH_FRAGMENT);
        // Replaces the postcard's extras with an empty Bundle, which ARouter hands to the created
        // fragment as its arguments.
        postcard.with(new Bundle());
        // For a fragment route, navigation() without a context returns the fragment instance. The
        // route must resolve to a BaseFragment subclass for this cast to hold.
        return (BaseFragment) postcard.navigation();
    }


    /**
     * 保健模块的Activity
     */
    public static final String EXPERT_ADVICE = "/health/activity/expert_advice";

    /**
     * 跳转到专家建议页面
     *
     * @param context
     * @param data
     */
    public static void openExpertAdvice(Context context, ExpertAdvice.ModelContent data) {

        // The advice content travels as a Serializable under the key "data".
        Postcard postcard = BaseRouter.newPostcard(EXPERT_ADVICE).withSerializable("data", data);

        postcard.navigation(context);
    }
}
