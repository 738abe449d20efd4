package com.evrodor.module.base.model.tool;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.grow.ResultCallback;

import java.util.List;

/**
 * The tools kept in the local TOOL table (DBTool), handed to the caller as a cached result.
 */
public class ToolCache {

    private static ToolCache instance;

    public static synchronized ToolCache getInstance() {
        if (instance == null) {
            instance = new ToolCache();
        }
        return instance;
    }

    private ToolCache() {
    }

    /**
     * Loads the stored tools. The TOOL table holds no place column, so every stored tool is
     * returned whatever the place asked for.
     */
    public void loadTools(Integer place, ResultCallback<List<DBTool>> callback) {
        List<DBTool> tools;
        try {
            tools = DBFactory.sharedSessions().getDBToolDao().loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(ResultCallback.DEFAULT_CODE, e.getMessage());
            return;
        }
        callback.onSuccess(ResultCallback.DEFAULT_CODE, tools, true);
    }
}
