/*
 * Builds JSON POST requests for the article and recommendation endpoints and enqueues each one
 * with ApiClient.enqueueWithDialog, passing the caller's typed callback straight through. The
 * methods are static and keep no state. BbsRepository adds request sharing and list filtering on
 * top of them.
 */
package com.evrodor.module.base.model.bbs;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultBBSList;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.model.vo.BBSModuleContent;
import com.evrodor.module.base.model.vo.RecommendContent;

import java.util.List;

public class BbsApi {

    /**
     * 模块列表查询
     */
    public static void listGrowthHealthModules(int positionType, final TypedApiCallback<List<BBSModule>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/growthHealth/module/list");
        request.addParam("positionType", positionType);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 成长与健康文章列表查询
     */
    public static void listModuleContents(String moduleCode, final TypedApiCallback<BBSModuleContent> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/growthHealth/content/list");
        // The cast makes the compiler choose the addParam overload that takes an Object for the
        // module code.
        request.addParam("moduleCode", (Object) moduleCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 文章列表查询
     */
    public static void listContents(int listPosition, Long lastId, int page, int pageSize, final TypedApiCallback<ResultBBSList> callback) {
        // listPosition is sent under the key position, and BbsRepository passes 10 for today's
        // list and 20 for history. lastId is a boxed Long and is added as given, null included.
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/content/list");
        request.addParam("position", listPosition);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        request.addParam("lastId", lastId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


    /**
     * 孩子教育推荐
     */
    public static void listEducationRecommend(Activity activity, Integer[] pageArr, int refreshType, final TypedApiCallback<RecommendContent> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/content/educationRecommendContent");
        // The whole page array is sent as a single pageArr parameter. The growth and homepage
        // requests below send it the same way.
        request.addParam("pageArr", pageArr);
        request.addParam("refreshType", refreshType);
        // Only this method hands a caller-supplied Activity to enqueueWithDialog. Every other
        // request in this class passes null.
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 孩子成长推荐
     */
    public static void listGrowthRecommend(Integer[] pageArr, final TypedApiCallback<RecommendContent> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/content/growthRecommendContent");
        request.addParam("pageArr", pageArr);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


    /**
     * 首页推荐
     */
    public static void listHomepageRecommend(Integer[] pageArr, final TypedApiCallback<RecommendContent> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/content/homepageContent");
        request.addParam("pageArr", pageArr);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

}
