/*
 * Tracks which menu functions are switched on for the current set of children's regions. refresh
 * fetches the function list for all region ids and throttles this per tag, the region ids joined
 * into one key, through PendingRequest entries in a concurrent map. The listener replaces the
 * database rows stored under that tag and completes the tag's entry. hasMissingMenu then answers
 * from those stored rows, without a network call.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBFunction;
import com.evrodor.module.base.model.db.dao.DBFunctionDao;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionService {

    private static FunctionService instance;

    private FunctionService() {
    }


    /*
     * Menu codes of the functions that can be switched on per region.
     */
    public static final String MENU_10001 = "10001";
    public static final String MENU_10002 = "10002";
    public static final String MENU_10003 = "10003";
    public static final String MENU_10004 = "10004";
    public static final String MENU_10005 = "10005";
    public static final String MENU_10006 = "10006";
    public static final String MENU_10007 = "10007";
    public static final String MENU_10008 = "10008";
    public static final String MENU_20001 = "20001";
    public static final String MENU_20002 = "20002";
    public static final String MENU_20003 = "20003";
    public static final String MENU_20004 = "20004";
    public static final String MENU_30001 = "30001";
    public static final String MENU_30002 = "30002";
    public static final String MENU_30003 = "30003";
    public static final String MENU_30004 = "30004";
    public static final String MENU_30005 = "30005";
    public static final String MENU_30006 = "30006";
    public static final String MENU_30007 = "30007";
    public static final String MENU_30008 = "30008";
    public static final String MENU_40001 = "40001";
    public static final String MENU_40002 = "40002";
    public static final String MENU_40004 = "40004";
    public static final String MENU_40005 = "40005";
    public static final String MENU_40006 = "40006";


    /**
     * Request state per tag; this class only adds entries, so a tag's last request time keeps
     * throttling later refreshes.
     */
    private final ConcurrentHashMap<String, PendingRequest<Void>> pendingRequests = new ConcurrentHashMap<>();

    public static synchronized FunctionService getInstance() {
        if (instance == null) {
            instance = new FunctionService();
        }
        return instance;
    }


    /**
     * Returns true unless every given menu code is stored for the current children's regions.
     */
    public boolean hasMissingMenu(String... menuCodes) {
        // Null codes, like a failed query, give true.
        if (menuCodes != null) {
            String tag = buildTag(UserService.getInstance().getChildManager().getAllChildrenRegionIdList());
            try {
                // Counts the rows for this tag whose code is among the given ones; if "10001" and
                // "20001" are both stored, the count is 2, equal to the length, so the result is
                // false.
                long count = DBFactory.sharedSessions()
                        .getDBFunctionDao()
                        .queryBuilder()
                        .where(DBFunctionDao.Properties.Tag.eq((Object) tag),
                                DBFunctionDao.Properties.MenuCode.in((Object[]) menuCodes))
                        .count();
                return count != menuCodes.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Answers the callback at once and then starts a fetch for the current tag unless one is
     * running or was made within five minutes.
     */
    public void refresh(PendingRequest.Callback<Void> callback) {
        List<Long> regionIdList = UserService.getInstance().getChildManager().getAllChildrenRegionIdList();
        String tag = buildTag(regionIdList);
        if (callback != null) {
            // The callback is not queued, so it learns nothing about the fetch started below.
            callback.onResult(1000000, null, true);
        }
        PendingRequest<Void> cache = pendingRequests.get(tag);
        if (cache == null) {
            cache = new PendingRequest<>();
            pendingRequests.put(tag, cache);
        } else {
            // An entry whose last request time is under 300,000 ms old returns here without
            // fetching.
            if (System.currentTimeMillis() - cache.getLastRequestTime() < 5 * 60 * 1000) {
                return;
            }
        }
        // A fetch already in progress for this tag is not repeated.
        if (!cache.isRequesting()) {
            cache.markRequesting();
            AdvertisementApi.getFunctions(regionIdList, new FunctionResponseListener(tag));
        }
    }

    private String buildTag(List<Long> regionIdList) {
        // For regions [12, 34] the tag is "12-34-"; no regions give an empty tag, and a different
        // order gives a different tag.
        StringBuilder builder = new StringBuilder();
        for (Long regionId : regionIdList) {
            builder.append(regionId).append("-");
        }
        return builder.toString();
    }

    private static class FunctionResponseListener extends TypedApiCallback<List<DBFunction>> {

        private String tag;
        FunctionResponseListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBFunction>> response) {
            try {
                // Old rows for the tag are deleted first so switched-off functions disappear; a
                // failed delete is logged and insertion still proceeds.
                DBFactory.sharedSessions()
                        .getDBFunctionDao()
                        .queryBuilder()
                        .where(DBFunctionDao.Properties.Tag.eq((Object) tag))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FunctionService service = FunctionService.getInstance();
            List<DBFunction> list = response.getData();
            if (list != null) {
                for (DBFunction function : list) {
                    // Stamps every row with the tag so hasMissingMenu can find it.
                    function.setTag(tag);
                }
                try {
                    DBFactory.sharedSessions().getDBFunctionDao().insertOrReplaceInTx(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Completes the entry that refresh registered for this tag.
            PendingRequest<Void> request = service.pendingRequests.get(tag);
            if (request != null) {
                request.complete(null, false);
            }
        }

        @Override
        public void onError(ApiException error) {
            FunctionService service = FunctionService.getInstance();
            PendingRequest<Void> cache = service.pendingRequests.get(tag);
            if (cache != null) {
                // Reports the failure through the tag's entry with the error detail and the same
                // code refresh gives its callback.
                cache.onError(1000000, error.getDetail());
            }
        }
    }
}
