/*
 * Loads the homepage recommendation block into the inoculation fragment's adapter in two steps.
 * load asks the BBS repository for modules with argument 2 and passes the first module of a
 * non-empty result to loadContent. loadContent requests recommended content with page ids kept in
 * prefixed preferences. On non-empty content it sets the module and list on the adapter and stores
 * the returned page ids for the next request. Empty results clear both the module and the list;
 * failures clear only the list and leave any module already set.
 */
package com.evrodor.module.home.recommend;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.model.bbs.BbsRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.model.vo.RecommendContent;
import com.evrodor.module.home.ui.inoculation.InoculationFragment;

import java.util.List;

public class RecommendPresenter {

    private static final String PREF_NAME = "sp_homepage_recommend_content_name";
    private static final String PAGE_ARR_KEY = PREF_NAME + "_page_arr_key";

    private InoculationFragment view;

    /**
     * Page ids from the last successful load, reloaded from preferences before each content
     * request; stays null if no Integer[] was ever stored.
     */
    private Integer[] pageIds;

    public RecommendPresenter(InoculationFragment view) {
        this.view = view;
    }


    public void load() {
        BbsRepository.getInstance().loadModules(2, new ResultCallback<List<BBSModule>>() {

            @Override
            public void onSuccess(int statusCode, List<BBSModule> moduleList, boolean success) {
                if (moduleList != null && moduleList.size() > 0) {
                    // Only the first module is used; any further modules in the list are ignored.
                    BBSModule module = moduleList.get(0);
                    loadContent(module);
                } else {
                    view.getAdapter().clearRecommendModule();
                    view.getAdapter().setRecommendContentList(null);
                }
            }

            @Override
            public void onFail(int status, String error) {
                // On failure the module set by an earlier load is kept; only the content list is
                // cleared.
                view.getAdapter().setRecommendContentList(null);
            }
        });
    }


    public void loadContent(final BBSModule module) {
        PrefixedPreferences preferences = PrefixedPreferences.of(PREF_NAME);
        Object object = preferences.getObject(PAGE_ARR_KEY);

        // Anything stored that is not an Integer[] is ignored, and pageIds keeps its current
        // value, which is null on the first call of a new presenter.
        if (object instanceof Integer[]) {
            pageIds = (Integer[]) object;
        }
        
        BbsRepository.getInstance().loadHomepageRecommend(pageIds, new ResultCallback<RecommendContent>() {
            @Override
            public void onSuccess(int status, RecommendContent content, boolean success) {
                if (content != null && content.contentList != null && !content.contentList.isEmpty()) {
                    // The module is set only when there is content to show under it.
                    view.getAdapter().setRecommendModule(module);
                    List<Content> contentList = content.contentList;
                    view.getAdapter().setRecommendContentList(contentList);

                    // 保存本次返回的分页信息，供下次请求使用
                    List<Integer> temp = content.pageArr;
                    // The returned page list becomes both the in-memory ids and the stored ones,
                    // so the next loadContent sends these ids with its request.
                    pageIds = temp.toArray(new Integer[temp.size()]);
                    PrefixedPreferences preferences = PrefixedPreferences.of(PREF_NAME);
                    preferences.putObject(PAGE_ARR_KEY, pageIds);
                } else {
                    view.getAdapter().clearRecommendModule();
                    view.getAdapter().setRecommendContentList(null);
                }
            }
            
            @Override
            public void onFail(int status, String error) {
                view.getAdapter().setRecommendContentList(null);
            }
        });
    }

}
