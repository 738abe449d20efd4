/*
 * Lazily created singleton that collects region ids for all of the current user's children and
 * passes the birthday through DateUtils2. It requests linkage data through LinkageApi and turns
 * the typed response into ResultCallback success or failure with code 1000000.
 */
package com.evrodor.module.base.model.linkage;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultLnkageData;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;

import java.util.List;

/**
 * 联动信息获取
 */
public class LinkageManager {
    private static LinkageManager instance;

    public static LinkageManager getInstance() {
        if (instance == null) {
            instance = new LinkageManager();
        }
        return instance;
    }


    public void loadLinkage(int pageType, String childBirthday, List<String> vccIds, final ResultCallback<ResultLnkageData> callback) {
        // Needs a user object: getUser() is dereferenced without a null check.
        List<Long> regionIds = AccountManager.getInstance().getUser().getAllChildrenRegionIdList();
        // A null birthday stays null. Any other value goes through DateUtils2.convertDateFormat
        // with yyyy-MM-dd as both input and output pattern.
        String birthday = childBirthday != null ? DateUtils2.convertDateFormat(childBirthday, "yyyy-MM-dd", "yyyy-MM-dd") : childBirthday;
        LinkageApi.requestLinkageModule(pageType, birthday, vccIds, regionIds, new TypedApiCallback<ResultLnkageData>() {

            @Override
            public void onSuccess(ApiResponse<ResultLnkageData> result) {
                handleResponse(result);
            }

            public void handleResponse(ApiResponse<ResultLnkageData> response) {
                // The data is forwarded as received, with false as the cache flag; a null callback
                // just drops the result.
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });

    }

}
