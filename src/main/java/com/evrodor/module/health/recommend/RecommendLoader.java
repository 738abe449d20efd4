/*
 * Fills the header area of a HealthFragment's adapter with recommendation blocks, each identified
 * by a RangeKey type: current-child reminder, birthday reminders, ads, assessments, expert advice,
 * point rules, tools and recommended content. Each loader either sets or replaces its header type
 * when data arrives, or removes that type when data is absent or the request fails; on data most
 * of them also remove header type 15. loadRecommendContent sends a page array kept in preferences,
 * saves the array returned with the data, and then calls loadAdvertisements after both success and
 * failure. The birthday state in remindedChildIds and remindItems persists between calls, so
 * unchanged results skip adapter work and dismissBirthdayRemind can remove single headers.
 */
package com.evrodor.module.health.recommend;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.response.result.ResultPointModuleRuleList;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.bbs.BbsRepository;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.tool.ToolCache;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.model.vo.RecommendContent;
import com.evrodor.module.health.model.PointRuleData;
import com.evrodor.module.health.ui.HealthFragment;
import com.evrodor.module.health.ui.advert.AdvertItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommendLoader {

    private static final String PREF_NAME = "sp_growth_recommend_content_name";
    private static final String PAGE_ARR_KEY = "sp_growth_recommend_content_name_page_arr_key";

    /**
     * Null until read from preferences or returned by the server; sent as-is to
     * loadGrowthRecommend, so the first request ever may send null.
     */
    private Integer[] pageArr;
    /**
     * Child ids whose birthday headers are currently shown, in the order returned by
     * getAllChildren; compared with list equality, so order matters.
     */
    private ArrayList<Long> remindedChildIds = new ArrayList<>();
    /**
     * Keys currently placed under header type 3, kept so a dismissed child's key can be found by
     * its tag.
     */
    private final List<RangeKey> remindItems = new ArrayList<>();
    /**
     * Used only through getAdapter() to change header rows.
     */
    private HealthFragment view;

    public RecommendLoader(HealthFragment view) {
        this.view = view;
    }

    /**
     * 加载儿童提醒
     */
    public void loadChildRemind() {
        // With children present, header type 2 is keyed by the current child id; otherwise the
        // type is removed entirely.
        if (AccountManager.getInstance().getUser().getChildCount() > 0) {
            Long currentChildId = AccountManager.getInstance().getUser().getCurrentChildId();
            view.getAdapter().updateHeader(new RangeKey(2, 2, currentChildId), true);
        } else {
            view.getAdapter().removeHeaderTypes(new int[]{2});
        }
    }

    /**
     * 宝宝生日提醒
     */
    public void loadBirthdayRemind() {
        ArrayList<Long> nowReminedChildIds = new ArrayList<>();
        Calendar nowCalendar = Calendar.getInstance();
        for (Child child : AccountManager.getInstance().getUser().getAllChildren()) {

            Calendar childCalendar = Calendar.getInstance();
            // The birthday string must parse as yyyy-MM-dd, the same pattern used for the stored
            // reminder date.
            childCalendar.setTime(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));

            String childReminded = child.getStringProperty("birthday_remind_date");

            int[] diff = DateUtils2.getDateDifference(childCalendar.getTime(), nowCalendar.getTime());
            // remind is true when no date is stored or the stored date differs from today's date;
            // a child dismissed today stays hidden until the date changes.
            boolean remind = childReminded != null ? !childReminded.equals(DateUtils2.formatDate(new Date(), "yyyy-MM-dd")) : true;

            // A child qualifies when the first element of the difference is between 1 and 6 and
            // the other two are both 0, and no reminder was dismissed today.
            if (diff[0] >= 1 && diff[0] <= 6 && diff[1] == 0 && diff[2] == 0 && (childReminded == null || remind)) {
                nowReminedChildIds.add(child.getId());
            }
        }
        // Same ids in the same order mean nothing changed, so the adapter is left alone; for
        // example, after a dismissal both lists lack that child and the next call does no work.
        if (!remindedChildIds.equals(nowReminedChildIds)) {
            remindItems.clear();
            int size = nowReminedChildIds.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Long childId = nowReminedChildIds.get(i);
                    // Each key carries the child id as its tag, which dismissBirthdayRemind
                    // matches against.
                    remindItems.add(new RangeKey(3, childId));
                }
                // The whole type 3 block is replaced in one call with the shared remindItems list.
                view.getAdapter().replaceHeaderType(3, remindItems);
                view.getAdapter().removeHeaderTypes(new int[]{15});
                remindedChildIds.clear();
                remindedChildIds.addAll(nowReminedChildIds);
            } else {
                // No birthdays today: state is cleared and every type 3 header is removed.
                remindedChildIds.clear();
                view.getAdapter().removeHeaderTypes(new int[]{3});
            }
        }

    }

    /**
     * 宝宝生日提醒关闭，写入
     */
    public void dismissBirthdayRemind(long childId) {
        if (remindedChildIds.contains(childId)) {
            // childId is a long, so it is boxed to Long and remove(Object) runs, not the
            // remove-by-index overload.
            remindedChildIds.remove(childId);
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                // Storing today's date makes loadBirthdayRemind skip this child for the rest of
                // the day; if the child is not found nothing is stored and a later load shows the
                // reminder again.
                child.appendProperty("birthday_remind_date", DateUtils2.formatDate(new Date(), "yyyy-MM-dd"));
            }
            // Every key with a matching tag is removed from the adapter; remindItems itself stays
            // unchanged until loadBirthdayRemind rebuilds it.
            for (RangeKey rangeKey : remindItems) {
                if (rangeKey.tag instanceof Long && ((Long) rangeKey.tag).longValue() == childId) {
                    view.getAdapter().removeHeader(rangeKey);
                }
            }
        }
    }

    /**
     * 加载广告
     */
    public void loadAdvertisements() {
        AdvertisementManager.getInstance().loadAdvertisements(new ResultCallback<List<Advertisement>>() {
            @Override
            public void onSuccess(int statusCode, List<Advertisement> data, boolean fromMemory) {
                handleAdvertisements(statusCode, data, fromMemory);
            }

            void handleAdvertisements(int statusCode, List<Advertisement> data, boolean fromMemory) {
                // Ads are handled only when isAnyMissing("10005") returns true; otherwise the
                // callback changes nothing, not even a removal.
                if (FunctionCache.getInstance().isAnyMissing("10005")) {
                    // Null data counts as empty, and an empty list leaves any existing ad headers
                    // in place; only onFail removes type 9.
                    int size = data == null ? 0 : data.size();
                    List<RangeKey> rangeKeyList = new ArrayList<>(size);
                    if (size > 0) {
                        view.getAdapter().addHeader(new RangeKey(8, 13));
                        for (int i = 0; i < size; i++) {
                            Advertisement ad = data.get(i);
                            AdvertItem item = new AdvertItem();
                            // adType is the index in the returned list; for example, the third ad
                            // gets 2.
                            item.adType = i;
                            item.advertisement = ad;
                            rangeKeyList.add(new RangeKey(9, 14, item));
                        }
                        view.getAdapter().replaceHeaderType(9, rangeKeyList);
                        view.getAdapter().removeHeaderTypes(new int[]{15});
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                view.getAdapter().removeHeaderTypes(new int[]{9});
            }
        }, false, 54);
    }

    /**
     * 加载测评
     */
    public void loadAssessments() {
        // Passes 2 as the first argument of loadProjects.
        AssessmentRepository.getInstance().loadProjects(2, new ResultCallback<List<Assessment>>() {
            @Override
            public void onSuccess(int statusCode, List<Assessment> data, boolean fromMemory) {
                handleAssessments(statusCode, data, fromMemory);
            }

            void handleAssessments(int statusCode, List<Assessment> data, boolean fromMemory) {
                if (data == null || data.isEmpty()) {
                    view.getAdapter().removeHeaderTypes(new int[]{6});
                } else {
                    // The whole assessment list goes into one type 6 header.
                    view.getAdapter().setHeader(new RangeKey(6, 6, data));
                    view.getAdapter().removeHeaderTypes(new int[]{15});
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                view.getAdapter().removeHeaderTypes(new int[]{6});
            }
        });
    }

    /**
     * 加载专家建议
     */
    public void loadExpertAdvice() {
        Child cc = AccountManager.getInstance().getUser().getCurrentChild();
        // With no current child, -1 is sent as the child id.
        long childId = cc == null ? -1 : cc.getId().longValue();
        GrowService.getInstance().loadExpertAdvice(childId, new ResultCallback<ExpertAdvice>() {
            @Override
            public void onSuccess(int statusCode, ExpertAdvice data, boolean fromMemory) {
                handleAdvice(statusCode, data, fromMemory);
            }

            void handleAdvice(int statusCode, ExpertAdvice data, boolean fromMemory) {
                if (data != null) {
                    view.getAdapter().setHeader(new RangeKey(4, 4, data));
                    view.getAdapter().removeHeaderTypes(new int[]{15});
                } else {
                    view.getAdapter().removeHeaderTypes(new int[]{4});
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                view.getAdapter().removeHeaderTypes(new int[]{4});
            }
        });
    }

    /**
     * 加载宝宝成长值
     */
    public void loadModuleRules() {
        PointRepository.getInstance().loadRuleModuleList(new ResultCallback<ResultPointModuleRuleList>() {
            @Override
            public void onSuccess(int statusCode, ResultPointModuleRuleList data, boolean fromMemory) {
                handleRules(statusCode, data, fromMemory);
            }

            void handleRules(int statusCode, ResultPointModuleRuleList data, boolean fromMemory) {
                // The rules block is hidden when data or its list is null, the list is empty, or
                // showMoudle is false.
                if (data == null || data.ruleList == null || data.ruleList.size() <= 0 || !data.showMoudle) {
                    view.getAdapter().removeHeaderTypes(new int[]{5});
                } else {
                    PointRuleData pointRuleData = new PointRuleData();
                    pointRuleData.title = data.moduleTitle;
                    pointRuleData.description = data.moduleDesc;
                    pointRuleData.rules = data.ruleList;
                    view.getAdapter().setHeader(new RangeKey(5, 5, pointRuleData));
                    view.getAdapter().removeHeaderTypes(new int[]{15});
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                view.getAdapter().removeHeaderTypes(new int[]{5});
            }
        });
    }

    /**
     * 加载工具
     */
    public void loadVaccineItems() {
        ToolCache.getInstance().loadTools(Integer.valueOf(2), new ResultCallback<List<DBTool>>() {
            @Override
            public void onSuccess(int statusCode, List<DBTool> data, boolean fromMemory) {
                handleTools(statusCode, data, fromMemory);
            }

            void handleTools(int statusCode, List<DBTool> data, boolean fromMemory) {
                // Applying the tools is delayed by 100 ms through the application's postDelayed;
                // the lambda captures this call's data.
                YeemiaoApp.getInstance().postDelayed(() -> applyTools(data), 100);
            }

            private void applyTools(List data) {
                if (data == null || data.isEmpty()) {
                    view.getAdapter().removeHeaderTypes(new int[]{7});
                } else {
                    view.getAdapter().setHeader(new RangeKey(7, 7, data));
                    view.getAdapter().removeHeaderTypes(new int[]{15});
                }
            }

            // On failure the tools header is left as it was, unlike the other loaders, which
            // remove their type.
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 加载宝宝成长推荐内容，完成后加载广告
     */
    public void loadRecommendContent() {
        // The stored object is used only if it is an Integer[]; otherwise pageArr keeps its
        // previous value, which is null on the first call.
        Object pageArrObj = PrefixedPreferences.of(PREF_NAME)
                .getObject(PAGE_ARR_KEY);
        if (pageArrObj instanceof Integer[]) {
            pageArr = (Integer[]) pageArrObj;
        }
        BbsRepository.getInstance().loadGrowthRecommend(pageArr, new ResultCallback<RecommendContent>() {
            @Override
            public void onSuccess(int statusCode, RecommendContent data, boolean fromMemory) {
                handleRecommend(statusCode, data, fromMemory);
            }

            void handleRecommend(int statusCode, RecommendContent data, boolean fromMemory) {
                // data itself is not null-checked here; an empty content list is reported to the
                // adapter as a pull load error with an empty message.
                if (data.contentList == null || data.contentList.isEmpty()) {
                    view.getAdapter().onLoadError(LoadType.pull, "");
                } else {
                    view.getAdapter().removeHeaderTypes(new int[]{15});
                    view.getAdapter().addHeader(new RangeKey(8, 13));
                    List<Content> contentList = data.contentList;
                    view.getAdapter().loadData(LoadType.pull, contentList);
                    List<Integer> pageArrList = data.pageArr;
                    // The returned page list is converted to an array and saved, so the next call,
                    // even from a new loader, sends it.
                    pageArr = pageArrList.toArray(new Integer[pageArrList.size()]);
                    PrefixedPreferences.of(PREF_NAME).putObject(PAGE_ARR_KEY, pageArr);
                }
                // Ads are loaded only after the recommendation request finishes, on this path and
                // in onFail.
                loadAdvertisements();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                view.getAdapter().onLoadError(LoadType.pull, errorMsg);
                loadAdvertisements();
            }
        });
    }
}
