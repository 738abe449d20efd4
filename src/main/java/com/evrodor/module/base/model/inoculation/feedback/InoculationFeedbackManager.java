package com.evrodor.module.base.model.inoculation.feedback;

import androidx.collection.LongSparseArray;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckRegionInoculateFeedback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created singleton that serves cached-then-fresh text tips and works out which of the
 * user's children are in regions where inoculation feedback is enabled. Each text loader first
 * delivers a stored value from PrefixedPreferences, or a built-in default, with the flag true,
 * then fetches from FeedbackApi, stores the fresh value and delivers it again with false, or calls
 * onFail. loadRegionChildIds groups children by their vaccination hospital's region, asks the
 * server which regions are open and refills the shared childIds list; a CallbackDispatcher queues
 * callers while a request runs and lets repeat calls within a minute reuse the last result. Every
 * result passes through getValidChildIds, which drops ids the current user no longer has.
 */
public class InoculationFeedbackManager {

    /**
     * Preferences prefix shared by both text loaders; their keys sit under it.
     */
    private static String cacheName = "VACCINE_CONFIGURATION";


    private static InoculationFeedbackManager instance;

    /**
     * Result list, sorted ascending after a successful load; it is cleared and refilled in place
     * and handed to callbacks directly, so every caller holds this same object.
     */
    private List<Long> childIds;
    /**
     * Regions of the most recent request; the response handler compares it by reference to spot
     * stale responses.
     */
    private List<Long> regionIds;
    private LongSparseArray<List<Long>> childIdsByRegion;

    /**
     * Tracks whether a region request is running, when it started, and the callbacks waiting for
     * it.
     */
    private CallbackDispatcher<List<Long>> requestState;

    public static InoculationFeedbackManager getInstance() {
        if (instance == null) {
            instance = new InoculationFeedbackManager();
        }

        return instance;
    }

    private InoculationFeedbackManager() {
        childIds = new ArrayList<>();
        regionIds = new ArrayList<>();
        requestState = new CallbackDispatcher<>();
        childIdsByRegion = new LongSparseArray<>();
    }

    // 获取接种留观提示中的备注(持续观察)
    public void loadObserverTip(final ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        String text = PrefixedPreferences.of(cacheName).
                getString("stay_observer_30_minute_tip", "接种后在接种现场观察 30分钟无特殊情况后方可离开");
        // Delivered synchronously before the network call, so a callback is invoked twice: once
        // here with true, and later with false on success or through onFail on error.
        callback.onSuccess(1000000, text, true);
        FeedbackApi.keepRemark(new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                String tip = response.getData();
                PrefixedPreferences.of(cacheName).putString("stay_observer_30_minute_tip", tip);
                callback.onSuccess(1000000, tip, false);
            }

            @Override
            public void onError(ApiException e) {
                callback.onFail(1000000, e.getDetail());
            }
        });
    }

    // 获取接种留观须知
    public void loadObserverNotice(final ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        String notice = PrefixedPreferences.of(cacheName).
                getString("stay_observer_notice", "1）预防接种后应多休息，多饮用开水，并注意注射部的清洁，以防局部感染\n" +
                        "2）接种后如果有发热、局部红肿疼痛等反应，应及时告知接种医生，做好对症处理\n" +
                        "3）极个别可能会出现高热（>38.6°C）或持续发热数日或出现其他异常的反应，应及时去医院就诊，以防延误病情，并及时告知接种单位医生做好相关记录");
        // Same two-step delivery as loadObserverTip, using the notice key and fetchRemark.
        callback.onSuccess(1000000, notice, true);
        FeedbackApi.fetchRemark(new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                String notice = response.getData();
                PrefixedPreferences.of(cacheName).putString("stay_observer_notice", notice);
                callback.onSuccess(1000000, notice, false);
            }

            @Override
            public void onError(ApiException e) {
                callback.onFail(1000000, e.getDetail());
            }
        });
    }

    // 加载所在地区已开通接种反馈的孩子ID
    public void loadRegionChildIds(ResultCallback<List<Long>> refresh) {
        if (refresh == null) {
            return;
        }

        // Local map and list shadow the fields and replace them only when a request is actually
        // made.
        LongSparseArray<List<Long>> childIdsByRegion = new LongSparseArray<>();
        List<Long> regionIds = new ArrayList<>();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            Hospital hospital = child.getVaccinationHospital();
            if (hospital == null) {
                continue;
            }
            Long regionId = hospital.getRegionId();
            if (regionId == null) {
                continue;
            }
            List<Long> childIds1 = childIdsByRegion.get(regionId);
            if (childIds1 == null) {
                childIds1 = new ArrayList<>();
                childIdsByRegion.put(regionId, childIds1);
            }
            // A child already listed for its region is not added again, and each region appears
            // once in regionIds.
            if (!childIds1.contains(child.getId())) {
                childIds1.add(child.getId());
            }

            if (!regionIds.contains(regionId)) {
                regionIds.add(regionId);
            }
        }

        if (regionIds.size() > 0) {
            // Reuse applies only if every current region was in the last request; e.g. last
            // request [5, 7] and now only [5] may reuse, while now [5, 9] always sends a new
            // request.
            if (this.regionIds.containsAll(regionIds)) { // 包含了所有的地区
                if (requestState.isLoading()) { // 有请求进行中，则等待请求回调
                    // The queued callback gets the result of the request already running instead
                    // of starting another.
                    requestState.addCallback(refresh);
                    return;
                } else {
                    // 如果重复调用的时间在1分钟以内，则不再请求网络
                    if (System.currentTimeMillis() - requestState.getStartTime() < 60 * 1000) {
                        CallbackDispatcher.dispatchSuccess(refresh, getValidChildIds(), true);
                        return;
                    }
                }
            }

            // 调用接口，判断地区是否开通接种反馈
            this.childIdsByRegion = childIdsByRegion;
            this.regionIds = regionIds;
            requestState.addCallback(refresh);
            requestState.startLoading();
            FeedbackApi.checkOpenRegions(null, regionIds, new TypedApiCallback<List<ResultCheckRegionInoculateFeedback>>() {
                @Override
                public void onSuccess(ApiResponse<List<ResultCheckRegionInoculateFeedback>> response) {
                    // Reference comparison: if a later call replaced regionIds, this response is
                    // dropped without dispatching anything.
                    if (InoculationFeedbackManager.this.regionIds != regionIds) {
                        return;
                    }

                    List<ResultCheckRegionInoculateFeedback> regions = response.getData();
                    // Cleared even when the data is null, so a null response produces an empty
                    // result.
                    childIds.clear();
                    if (regions != null) {
                        for (ResultCheckRegionInoculateFeedback region : regions) {
                            // E.g. region 5 enabled with children [1, 2] and region 7 disabled
                            // with child [3] gives childIds [1, 2].
                            if (region.enabled) {
                                List<Long> ids = InoculationFeedbackManager.this.childIdsByRegion.get(region.regionId);
                                if (ids != null) {
                                    childIds.addAll(ids);
                                }
                            }
                        }

                        Collections.sort(childIds);
                    }

                    requestState.dispatchSuccess(getValidChildIds(), false);
                }

                @Override
                public void onError(ApiException e) {
                    // Errors are reported as success, carrying whatever childIds held from the
                    // previous load.
                    requestState.dispatchSuccess(getValidChildIds(), false);
                }
            });
        } else {
            // With no regions, the ids are cleared and this dispatches to callbacks already
            // queued; refresh itself was never added, so it is called directly on this path.
            childIds.clear();
            this.regionIds = regionIds;
            requestState.dispatchSuccess(getValidChildIds(), false);
            CallbackDispatcher.dispatchSuccess(refresh, getValidChildIds(), false);
        }
    }

    /**
     * Prunes childIds in place against the current user's children and returns the field itself,
     * not a copy; an empty list stays empty.
     */
    private List<Long> getValidChildIds() {

        Iterator<Long> it = childIds.iterator();
        while (it.hasNext()) {
            if (!AccountManager.getInstance().getUser().hasChild(it.next())) {
                it.remove();
            }
        }

        return childIds;
    }
}
