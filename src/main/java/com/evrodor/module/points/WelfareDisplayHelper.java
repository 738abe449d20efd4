/*
 * Decides whether the welfare entry may be shown: only while the account's creation time is at
 * most 60 days ago and the stored exposure count has not reached five. When showing, it first
 * records an exposure through reloadWelfareState, which counts only while the reload flag is
 * present and then deletes it, so several checks after one app start add a single exposure.
 */
package com.evrodor.module.points;

import android.util.Log;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;

import java.util.Date;

public class WelfareDisplayHelper {
    private static final String TAG="b";
    private static final int MAX_SHOW_COUNT = 5;
    public static final long MAX_DAYS = 60L;

    public static boolean shouldShowWelfare(){
        boolean show=false;
        Date createTimeDate;
        String createTimeStr= AccountManager.getInstance().getUser().getCreateTime();
        createTimeDate = DateUtils2.parseDate(createTimeStr,"yyyy-MM-dd HH:mm:ss");
        // Whole days from the account's creation time to now; an account created 61 days ago gives
        // 61 > 60 and is hidden, while one created exactly 60 days ago still passes this check.
        long days=DateUtils2.daysBetween(createTimeDate.getTime(), new Date().getTime());
        Log.d(TAG, "注册时间="+createTimeStr+" ;days="+days);
        if (days > MAX_DAYS) {
            show = false;
        } else {
            // Checks the stored exposure count against MAX_SHOW_COUNT under the same key that
            // reloadWelfareState increments.
            if (OccurRecordCache.hasShownAtLeast("welfare_show_count", MAX_SHOW_COUNT)) {
                Log.d(TAG, "不展示，已曝光第几次="+ OccurRecordCache.findCurrent("welfare_show_count").getShowCount());
                show = false;
            } else {
                // The exposure is recorded before returning true, so the showing now being granted
                // already counts toward the limit.
                reloadWelfareState();
                 show = true;
            }
        }
        return show;
    }

    // Counts one more exposure once per app start, then clears the start flag
    private static void reloadWelfareState() {
        if (OccurRecordCache.hasDefault("welfare_show_app_reload")) {
            OccurRecordCache.countShow("welfare_show_count");
            // Deleting the flag keeps later calls in the same app start from adding another
            // exposure.
            OccurRecordCache.deleteDefault("welfare_show_app_reload");
        }
        if(OccurRecordCache.findCurrent("welfare_show_count")!=null){
            Log.d(TAG, "已曝光第几次="+OccurRecordCache.findCurrent("welfare_show_count").getShowCount());
        }
    }
}
