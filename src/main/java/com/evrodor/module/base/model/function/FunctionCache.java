/*
 * Keeps a local database copy of function rows for the signed-in user's child regions and answers
 * whether given menu codes are stored. The region id list is turned into a tag by regionKey.
 * refreshFunctions fetches through FunctionApi, and FunctionCallback replaces the rows stored
 * under that tag and notifies the tag's CallbackDispatcher in loadStates. isAnyMissing reads only
 * the database, so it reflects the last stored response.
 */
package com.evrodor.module.base.model.function;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBFunction;
import com.evrodor.module.base.model.db.dao.DBFunctionDao;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明：查询行政区功能数据
 */

public class FunctionCache {

    public static final String MENU_CODE_A = "";
    public static final String MENU_CODE_B = "";
    public static final String MENU_CODE_C = "";
    public static final String MENU_CODE_D = "";
    public static final String MENU_CODE_E = "";
    public static final String MENU_CODE_F = "";
    public static final String MENU_CODE_G = "";
    public static final String MENU_CODE_H = "";
    public static final String MENU_CODE_I = "";
    public static final String MENU_CODE_J = "";
    public static final String MENU_CODE_K = "";
    public static final String MENU_CODE_L = "";
    public static final String MENU_CODE_M = "";
    public static final String MENU_CODE_N = "";
    public static final String MENU_CODE_O = "";
    public static final String MENU_CODE_P = "";
    public static final String MENU_CODE_Q = "";
    public static final String MENU_CODE_R = "";
    public static final String MENU_CODE_S = "";
    public static final String MENU_CODE_T = "";
    public static final String MENU_CODE_U = "";
    public static final String MENU_CODE_V = "";
    public static final String MENU_CODE_W = "";
    public static final String MENU_CODE_X = "";
    public static final String MENU_CODE_Y = "";

    private static FunctionCache instance;

    public static synchronized FunctionCache getInstance() {
        if (instance == null) {
            instance = new FunctionCache();
        }
        return instance;
    }

    /**
     * One dispatcher per region tag, created on that tag's first refresh and not removed here; its
     * start time drives the five-minute throttle in refreshFunctions.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<Void>> loadStates;

    private FunctionCache() {
        loadStates = new ConcurrentHashMap<>();
    }

    /**
     * Returns true unless the number of rows matching the current tag and any of the given codes
     * equals the number of codes: codes A, B, C with rows only for A and C give 2 against 3, so
     * true. A null array or a database error also returns true, and {A, A} with one stored A row
     * gives 1 against 2.
     */
    public boolean isAnyMissing(String... flag) {
        if (flag != null) {
            List<Long> children = AccountManager.getInstance().getUser().getAllChildrenRegionIdList();
            String tag = regionKey(children);

            try {
                long count = DBFactory.sharedSessions().getDBFunctionDao().queryBuilder().where(
                        DBFunctionDao.Properties.Tag.eq(tag),
                        DBFunctionDao.Properties.MenuCode.in((Object[]) flag)
                ).count();
                return count != flag.length;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }


    public void refreshFunctions(ResultCallback<Void> callback) {
        List<Long> children = AccountManager.getInstance().getUser().getAllChildrenRegionIdList();
        String tag = regionKey(children);

        // The callback's onSuccess runs at once with code 1000000 and a true flag, before any
        // decision about fetching.
        if (callback != null) {
            callback.onSuccess(1000000, null, true);
        }

        // A known tag is throttled on its dispatcher's start time: a call within 5 * 60 * 1000 =
        // 300000 ms of it, e.g. 200000 ms later, returns here without registering the callback.
        CallbackDispatcher<Void> dispatcher = loadStates.get(tag);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            loadStates.put(tag, dispatcher);
        } else {
            long lastFetchTime = dispatcher.getStartTime();
            long now = System.currentTimeMillis();
            if (now - lastFetchTime < 5 * 60 * 1000) {
                return;
            }
        }

        dispatcher.addCallback(callback);
        // Once the window has passed but a fetch is still running, the callback joins that fetch
        // instead of starting another.
        if (!dispatcher.isLoading()) {
            dispatcher.startLoading();
            FunctionApi.fetchCloseAppFunctions(children, new FunctionCallback(tag));
        }
    }

    private String regionKey(List<Long> children) {
        StringBuilder key = new StringBuilder();
        for (Long child : children) {
            key.append(child);
            key.append("");
        }
        return key.toString();
    }

    /**
     * Keeps the tag from when the fetch began, so the response lands under it even if the user's
     * regions change meanwhile.
     */
    private static class FunctionCallback extends TypedApiCallback<List<DBFunction>> {
        private String tag;

        FunctionCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBFunction>> response) {
            handleFunctions(response);
        }

        @Override
        public void onError(ApiException e) {
            CallbackDispatcher<Void> dispatcher = FunctionCache.getInstance().loadStates.get(tag);
            if (dispatcher != null) {
                dispatcher.dispatchFail(1000000, e.getDetail());
            }
        }

        /**
         * Deleting the tag's rows before inserting drops codes the server no longer returns, and
         * null data leaves the tag with no rows. A failure in either database step is only logged,
         * and the dispatcher is told of success regardless.
         */
        public void handleFunctions(ApiResponse<List<DBFunction>> response) {
            // delete all old values
            try {
                DBFactory.sharedSessions().getDBFunctionDao().queryBuilder().where(
                        DBFunctionDao.Properties.Tag.eq(tag)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FunctionCache instance = FunctionCache.getInstance();
            List<DBFunction> functions = response.getData();
            if (functions != null) {
                for (DBFunction function : functions) {
                    function.setTag(tag);
                }

                // store fresh values
                try {
                    DBFactory.sharedSessions().getDBFunctionDao().insertOrReplaceInTx(functions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            CallbackDispatcher<Void> dispatcher = instance.loadStates.get(tag);
            if (dispatcher != null) {
                dispatcher.notifySuccess(null, false);
            }
        }
    }
}
