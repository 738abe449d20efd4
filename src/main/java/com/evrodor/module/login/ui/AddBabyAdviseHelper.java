/*
 * After login, decides between the add-child advice screen and the main screen. A user with no
 * children sees the advice once, tracked by a stored flag; every other case opens the main screen
 * with the back stack cleared.
 */
package com.evrodor.module.login.ui;

import android.app.Activity;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.MainRouter;

public class AddBabyAdviseHelper {

    public static void show(Activity activity) {
        if (AccountManager.getInstance().getUser().getChildCount() == 0) {
            //尚未提示过添加宝宝时先提示一次
            if (!OccurRecordCache.hasCurrent("user_login_add_baby_advise_flag")) {
                // The flag is recorded before navigating, so the next call for a user who still
                // has no children goes straight to the main screen.
                OccurRecordCache.touchCurrent("user_login_add_baby_advise_flag");
                ChildRouter.openAddAdvise(activity);
            } else {
                MainRouter.openMainClearStack(activity, false);
            }
        } else {
            MainRouter.openMainClearStack(activity, false);
        }
    }
}
