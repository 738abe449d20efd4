/*
 * Reports the current child's id and region hierarchy to the page. Starting from the child's
 * region, it walks up the parent links. It fills "region", "city" and "province" entries for areas
 * of grade 3, 2 and 1. The result is sent synchronously through callJs even when there is no
 * current child, in which case it is an empty object.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentChildHandler extends BaseJsHandler {


    public CurrentChildHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        try {
            JSONObject result = new JSONObject();
            // getUser() is dereferenced without a check. A null user would throw
            // NullPointerException, which the JSONException handler does not catch.
            Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
            if (currentChild != null) {
                result.put("currentChildId", currentChild.getId());
                DBArea regionArea = RegionDataLoader.getInstance().getArea(currentChild.getRegionId());
                if (regionArea != null) {
                    // Each step applies only when the current area has the expected grade, so the
                    // walk can start at any level. For example, a grade-2 region yields "city" and
                    // "province" but no "region". A grade-3 region whose parent is missing yields
                    // only "region".
                    if (regionArea.getGrade() == 3) {
                        JSONObject area = new JSONObject();
                        area.put("id", regionArea.getId());
                        area.put("name", regionArea.getName());
                        result.put("region", area);
                        // Moves up one level. A null parent makes the later null checks skip the
                        // remaining steps.
                        regionArea = RegionDataLoader.getInstance().getArea(regionArea.getParentId());
                    }
                    if (regionArea != null && regionArea.getGrade() == 2) {
                        JSONObject area = new JSONObject();
                        area.put("id", regionArea.getId());
                        area.put("name", regionArea.getName());
                        result.put("city", area);
                        regionArea = RegionDataLoader.getInstance().getArea(regionArea.getParentId());
                    }
                    if (regionArea != null && regionArea.getGrade() == 1) {
                        JSONObject area = new JSONObject();
                        area.put("id", regionArea.getId());
                        area.put("name", regionArea.getName());
                        result.put("province", area);
                    }
                }

            }
            // Unlike most handlers here, callbackId is not checked before the reply.
            callJs(callbackId, result.toString());

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            respondBadRequest(callbackId);
        }

        return false;
    }
}
