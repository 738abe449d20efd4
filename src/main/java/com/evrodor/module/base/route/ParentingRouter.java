/*
 * Builds the parenting fragment through ARouter and returns it, optionally with an anchor and a
 * type string; the shorter overloads pass null for both.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 育儿Router
 */
public class ParentingRouter {

    public static final String parentingFragmentPath = "/parenting/fragment/parenting_fragment";

    public static BaseFragment openParentingFragment(Context context, boolean openNewTask) {
        return openParentingFragmentAnchor(context, null, openNewTask);
    }

    public static BaseFragment openParentingFragmentAnchor(Context context, String anchor, boolean openNewTask) {
        return openParentingFragmentByType(context, anchor, null, openNewTask);
    }

    public static BaseFragment openParentingFragmentByType(Context context, String anchor, String type, boolean openNewTask) {
        Postcard postCard = ARouter.getInstance().build(parentingFragmentPath);
        // An empty or null anchor or type is left out of the arguments entirely rather than sent
        // as an empty string.
        if (!TextUtils.isEmpty(anchor)) {
            postCard.withString("anchor", anchor);
        }
        if (!TextUtils.isEmpty(type)) {
            postCard.withString("type", type);
        }
        if (openNewTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // For a fragment route, ARouter's navigation returns the new instance instead of starting
        // anything, which is why the result is cast; it returns null when the path cannot be
        // resolved.
        return (BaseFragment) postCard.navigation(context);
    }

}
