/*
 * Turns GrowService's tool categories for a place into DBTool rows for the caller. It keeps
 * nothing itself, so every call asks GrowService again.
 */
package com.evrodor.module.base.model.tool;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowToolCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's tools by place, as the tool catalog answers them (growup/childGrowthLog/icons, its
 * "location" the place), which GrowService keeps per place and refreshes; handed to the caller as
 * DBTool (name, link, icon).
 */
public class ToolCache {

    /** The place of the growth tools (GrowService.loadToolCategories), asked for when no place is given. */
    private static final int DEFAULT_PLACE = 2;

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
     * Loads the tools of the place (null: the growth tools): the kept ones first, then the
     * catalog's answer, as GrowService.loadToolCategoriesByTag delivers them.
     */
    public void loadTools(Integer place, final ResultCallback<List<DBTool>> callback) {
        // A null place becomes DEFAULT_PLACE 2; any other value, including 0, is passed on
        // unchanged.
        GrowService.getInstance().loadToolCategoriesByTag(place != null ? place : DEFAULT_PLACE, new ResultCallback<List<GrowToolCategory>>() {
            @Override
            public void onSuccess(int code, List<GrowToolCategory> categories, boolean fromCache) {
                // Each answer gets a new list. When GrowService answers twice (kept, then fresh),
                // the caller receives two separate lists, told apart by fromCache.
                List<DBTool> tools = new ArrayList<>();
                for (GrowToolCategory category : categories) {
                    // Only the category's text, link and image are carried over; the first and
                    // last DBTool values stay null.
                    tools.add(new DBTool(null, category.getTypeDesc(), category.getLinkUrl(), category.getImgUrl(), null));
                }
                callback.onSuccess(code, tools, fromCache);
            }

            @Override
            public void onFail(int code, String message) {
                // Failures pass through with GrowService's code and message.
                callback.onFail(code, message);
            }
        });
    }
}
