/*
 * Builds JSON POST requests for the configuration, version check, home function module, startup
 * log and statistics endpoints, and hands them to ApiClient to run asynchronously. Each method
 * only adds its parameters and enqueues the request, and the results go to the supplied callback.
 */
package com.evrodor.module.base.model.config;

import android.app.Activity;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAppFunctionLand;
import com.evrodor.module.base.api.response.result.ResultStatConfiguration;
import com.evrodor.module.base.model.vo.NewVersionInfo;

import java.util.List;
import java.util.Map;

public class ConfigApi {

    public static final String CUSTOMER_SERVICE_URL = "https://dm.service.example/app-page/customerService.html"; //客服页面
    public static final String SHARE_URL = "https://dm.service.example/share/share.html"; //分享页面
    public static final String VACCINE_ARTICLES_URL = "https://dm.service.example/mm/api/show/vaccine-articles";

    /**
     * 加载app配置
     */
    public static void loadAppConfig(Activity activity, TypedApiCallback<Map<String, String>> callback) {
        // Sends the running version name and deviceType 1; AppConfig calls this with a null
        // activity.
        JsonPostRequest request = JsonPostRequest.of("https://dm.service.example/", "common/config/appconf");
        request.addParam("appVersion", YeemiaoApp.getInstance().getAppComponent().getVersionName());
        request.addParam("deviceType", 1);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 版本升级检测
     *
     * @param callback
     */
    public static void checkVersion(int buildId, TypedApiCallback<NewVersionInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.service.example/", "version/check");
        // The caller supplies the build id, and platform is fixed at 1.
        request.addParam("buildId", buildId);
        request.addParam("platform", 1);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取首页功能模块
     *
     * @param childId
     * @param callback
     */
    public static void loadAppFunctionLand(Long childId, TypedApiCallback<ResultAppFunctionLand> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.service.example/", "common/getAppFunctionLand");
        // AppConfig passes its region id here, which may be null.
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 启动日志上报
     */
    public static void addStartingLog() {
        JsonPostRequest request = JsonPostRequest.of("https://dm.service.example/", "app/startingLog/add");
        // Fire-and-forget: no callback is supplied.
        ApiClient.enqueueWithDialog(null, request, null, false);
    }

    /**
     * 上报统计事件
     */
    public static void addStatEvent(String logs, ApiListener<?> callback) {
        // Statistics go to a separate host through plain enqueue, while the other calls here use
        // enqueueWithDialog.
        JsonPostRequest request = JsonPostRequest.of("https://dc.service.example/", "stat/event/add");
        // The logs arrive as one string under the log field, alongside a fixed app id and version
        // value.
        request.addParam("appId", "xdm");
        request.addParam("log", logs);
        request.addParam("version", "v1.1");
        ApiClient.enqueue(request, callback);
    }

    /**
     * 获取统计上传策略
     *
     * @param regionIds
     * @param callback
     */
    public static void loadStatConfiguration(List<? extends Number> regionIds, ApiListener<?> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://dc.service.example/", "stat/config/strategy");
        // The region id list is sent as given.
        request.addParam("regionIds", regionIds);
        request.addParam("version", "v1.1");
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

}
