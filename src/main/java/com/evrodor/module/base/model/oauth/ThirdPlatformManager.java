/*
 * Keeps one shared, lazily created manager that decides whether a URL belongs to a known
 * third-party platform, and wraps the authorization-code calls for ResultCallback users.
 * syncThirdPlatforms fetches the platform list from the server, keeps it in memory and replaces
 * the database table with it. isThirdPlatformUrl reads the in-memory list, loads it from the
 * database once if it is still null, and falls back to fixed addresses only when no list is
 * available. The validate and confirm methods forward to OauthApi and report success or failure
 * with the constant 1000000 as the first argument.
 */
package com.evrodor.module.base.model.oauth;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.URLValidateResult;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBThirdPlatform;
import com.evrodor.module.base.model.db.dao.DBThirdPlatformDao;
import com.evrodor.module.base.model.grow.ResultCallback;

import java.util.List;

public class ThirdPlatformManager {

    /**
     * Created on the first call to getInstance and reused afterwards.
     */
    private static ThirdPlatformManager instance;
    /**
     * Null until a sync succeeds with data or the database is read; while null, isThirdPlatformUrl
     * uses its fixed-address fallback.
     */
    private List<DBThirdPlatform> thirdPlatforms;

    private ThirdPlatformManager() {
    }

    public static ThirdPlatformManager getInstance() {
        if (instance == null) {
            instance = new ThirdPlatformManager();
        }
        return instance;
    }

    /**
     * 同步各种平台的地址
     */
    public void syncThirdPlatforms() {
        OauthApi.fetchThirdPlatformList(new TypedApiCallback<List<DBThirdPlatform>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBThirdPlatform>> apiResponse) {
                // Only successful responses reach storage; onError is empty, so a failed sync
                // keeps whatever list was held before.
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<List<DBThirdPlatform>> apiResponse) {
                List<DBThirdPlatform> thirdPlatforms = apiResponse.getData();
                saveThirdPlatforms(thirdPlatforms);
            }

            @Override
            public void onError(ApiException apiException) {

            }
        });
    }

    private void saveThirdPlatforms(List<DBThirdPlatform> thirdPlatforms) {
        // Null data leaves both the in-memory list and the database unchanged.
        if (thirdPlatforms != null) {
            // The memory copy is replaced before the database write, so it holds the new list even
            // if that write throws.
            this.thirdPlatforms = thirdPlatforms;
            DBThirdPlatformDao dbThirdPlatformDao = DBFactory.sharedSessions().getDBThirdPlatformDao();

            try {
                // Clearing the table before inserting makes the stored rows match the latest
                // server list exactly, with no stale entries left behind.
                dbThirdPlatformDao.deleteAll();
                dbThirdPlatformDao.insertOrReplaceInTx(thirdPlatforms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isThirdPlatformUrl(String url) {

        // A null url returns false.
        if (url != null) {
            if (thirdPlatforms == null) {
                try {
                    DBThirdPlatformDao dbThirdPlatformDao = DBFactory.sharedSessions().getDBThirdPlatformDao();
                    // Read at most until one query succeeds, because a non-null result is never
                    // re-queried; a query that throws leaves the list null, and the next call
                    // retries.
                    thirdPlatforms = dbThirdPlatformDao.queryBuilder().list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (thirdPlatforms != null) {
                for (DBThirdPlatform thirdPlatform : thirdPlatforms) {
                    // Entries without a URL are skipped instead of matching.
                    if (thirdPlatform.getUrl() != null && url.startsWith(thirdPlatform.getUrl())) {
                        return true;
                    }
                }
            }else {
                //判断mami
                if (OauthApi.getMamiUrl().equals(url)) {
                    return true;
                }
                //判断成长评估
                if (OauthApi.getGrowthAssessmentUrl().equals(url)) {
                    return true;
                }

                if (OauthApi.getHomepageUrl().equals(url)) {
                    return true;
                }

                // This prefix check accepts every address under the parenting base, including the
                // course-details pages.
                if (url.startsWith(OauthApi.getParentingUrl())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是不是mami地址
     */
    public boolean isMamiUrl(String url) {

        if (url != null) {
            // This is a prefix test, so the mami address with extra query parameters appended
            // still matches.
            return url.startsWith(OauthApi.getMamiUrl());
        }

        return false;
    }

    /**
     * 判断是不是妈咪指数
     */
    public boolean isAskDoctorUrl(String url) {

        if (url != null) {
            // The mami address also starts with this base, so isAskDoctorUrl returns true for it
            // as well.
            return url.startsWith(OauthApi.getAskDoctorUrl());
        }

        return false;
    }


    /**
     * 判断是不是成长评估
     */
    public boolean isGrowthAssessmentUrl(String url) {

        if (url != null) {
            // Prefix test, so pages under the growth-assessment address with extra path or query
            // text also match.
            return url.startsWith(OauthApi.getGrowthAssessmentUrl());
        }

        return false;
    }


    /**
     * 校验授权码
     */
    public void validateAuthCode(String url, final ResultCallback<URLValidateResult> callback) {
        // The same constant, 1000000, goes to onSuccess and onFail, and false is the third
        // argument of onSuccess. A null callback still sends the request but drops the result.
        OauthApi.initAuthCode(url, new TypedApiCallback<URLValidateResult>() {
            @Override
            public void onSuccess(ApiResponse<URLValidateResult> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<URLValidateResult> apiResponse) {
                if (callback != null) {
                    callback.onSuccess(1000000, apiResponse.getData(), false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                if (callback != null) {
                    callback.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * 校验js授权码
     */
    public void validateJsAuthCode(String url, String appKey, final ResultCallback<URLValidateResult> callback) {
        // Same forwarding as validateAuthCode, with the appKey sent along with the url.
        OauthApi.initJsAuthCode(url, appKey, new TypedApiCallback<URLValidateResult>() {
            @Override
            public void onSuccess(ApiResponse<URLValidateResult> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<URLValidateResult> apiResponse) {
                if (callback != null) {
                    callback.onSuccess(1000000, apiResponse.getData(), false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                if (callback != null) {
                    callback.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * 确认授权
     */
    public void confirmAuthCode(String authCode, String appKey, final ResultCallback<Void> callback) {
        OauthApi.confirmAuth(authCode, appKey, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<Void> apiResponse) {
                if (callback != null) {
                    // Passes null as data because the response type is Void.
                    callback.onSuccess(1000000, null, false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                if (callback != null) {
                    callback.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

}
