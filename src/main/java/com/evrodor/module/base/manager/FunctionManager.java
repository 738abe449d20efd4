/*
 * Caches function lists per combination of the children's region ids, keyed by those ids each
 * followed by "-". loadFunctions answers from that cache when the key is present; otherwise it
 * queues the callback under the key and issues one ApiClient.queryFunctions, with later callers
 * for the same key joining the queue while it loads. FunctionResponseListener stores non-null data
 * under the key and notifies the queue, and isFunctionEnabled reads the same cache with the same
 * key.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionManager {
    private static FunctionManager instance;
    /**
     * Callback queues per region key, so concurrent loads for one key share a single request.
     */
    private final ConcurrentHashMap<String, ManagerCallbacks<List<Function>>> pendingRequests;
    /**
     * Function lists per region key, written only by FunctionResponseListener on non-null data.
     */
    private Map<String, List<Function>> functionsByRegion = new ConcurrentHashMap<>();
    public static final String MENU_CODE_20001 = "20001";
    public static final String MENU_CODE_20002 = "20002";
    public static final String MENU_CODE_30001 = "30001";


    private FunctionManager() {
        this.pendingRequests = new ConcurrentHashMap<>();
    }

    public synchronized static FunctionManager getInstance() {
        if (instance == null) {
            instance = new FunctionManager();
        }
        return instance;
    }

    // 菜单码出现在当前地区的功能列表中时返回 false
    public boolean isFunctionEnabled(String menuCode) {
        // A null code counts as enabled.
        if (menuCode == null) {
            return true;
        }
        StringBuilder destBuilder = new StringBuilder();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            Long regionId = child.getRegionId();
            if (regionId != null) {
                // Example: children in regions 11 and 12 give "11-12-"; children with no region
                // give "", still a usable key. The order follows the child list, so reordered
                // children give another key.
                destBuilder.append(regionId).append("-");
            }
        }
        // Before the list for this key is loaded every code reads as enabled.
        if (functionsByRegion.containsKey(destBuilder.toString())) {
            List<Function> functions = functionsByRegion.get(destBuilder.toString());
            if (functions != null) {
                for (Function function : functions) {
                    if (menuCode.equals(function.menuCode)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void loadFunctions(ManagerCallbacks.LoadCallback<List<Function>> callback) {
        List<Long> regionIds = new ArrayList<>();
        StringBuilder destBuilder = new StringBuilder();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            Long regionId = child.getRegionId();
            if (regionId != null) {
                regionIds.add(regionId);
                destBuilder.append(regionId).append("-");
            }
        }
        if (functionsByRegion.containsKey(destBuilder.toString())) {
            // A cache hit is answered synchronously with code 1000000 and the flag true.
            callback.onSuccess(1000000, functionsByRegion.get(destBuilder.toString()), true);
        } else {
            ManagerCallbacks<List<Function>> loadCallbacks = pendingRequests.get(destBuilder.toString());
            if (loadCallbacks == null) {
                loadCallbacks = new ManagerCallbacks<>();
                pendingRequests.put(destBuilder.toString(), loadCallbacks);
            }
            loadCallbacks.addCallback(callback);
            // A request for this key is already running, so the callback only waits in the queue.
            if (loadCallbacks.isLoading()) {
                return;
            }
            // Flag as started.
            loadCallbacks.startLoading();
            // The listener keeps the key string so its response updates exactly this queue and
            // cache entry.
            ApiClient.queryFunctions(null, regionIds, new FunctionResponseListener(destBuilder.toString()));
        }
    }

    private static class FunctionResponseListener extends TypedApiCallback<List<Function>> {
        private String key;

        FunctionResponseListener(String key) {
            this.key = key;
        }

        @Override
        public void onSuccess(ApiResponse<List<Function>> response) {
            FunctionManager functionManager = FunctionManager.getInstance();
            if (response.getData() != null) {
                // Null data is not cached, yet the queue is still notified with null.
                functionManager.functionsByRegion.put(key, response.getData());
            }
            ManagerCallbacks<List<Function>> loadCallback = functionManager.pendingRequests.get(key);
            loadCallback.notifySuccess(response.getData(), false);
        }

        @Override
        public void onError(ApiException error) {
            ManagerCallbacks<List<Function>> loadCallback = FunctionManager.getInstance().pendingRequests.get(key);
            // Errors reach the queue with the same 1000000 code and the error's detail; nothing is
            // cached.
            loadCallback.notifyError(1000000, error.getDetail());
        }
    }
}
