/*
 * Drives inoculation feedback: asks the server whether a child already has feedback of a given
 * type and, when none exists, shows an options dialog built from options cached in the
 * FEEDBACK_OPTIONS preferences or fetched on demand; when one exists, shows the server's text with
 * an optional call-the-clinic button. submitFeedback posts a chosen option and, on success, stamps
 * the child's stay-observed date and shows a message. Separately, loadChildIdsByRegion groups
 * synced children vaccinated in the last week by hospital region, waits 5 seconds, asks which
 * regions have feedback enabled and delivers the matching child ids, sorted, through a shared
 * ManagerCallbacks queue.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;
import androidx.collection.LongSparseArray;

import com.google.gson.reflect.TypeToken;
import com.evrodor.common.CommonApp;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckRegionInoculateFeedback;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InoculateFeedback;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 反馈管理类,主要是整理反馈页面的所有管理
 */
public class FeedbackManager {
    /**
     * Holds the options JSON and the time it was saved, read by GetFeedbackResponseListener.
     */
    private PrefixedPreferences optionsStore;
    /**
     * Created on first need and reused by refreshRunnable for every region check.
     */
    private TypedApiCallback<List<ResultCheckRegionInoculateFeedback>> regionListener;

    /**
     * Result list of child ids in enabled regions; rebuilt by regionListener and pruned in place
     * by getFilteredChildIds, so the same list object is handed to every callback.
     */
    private List<Long> regionChildIds;
    /**
     * Region ids sent in the last check, in key order, compared with the new ones to decide
     * whether the previous result may be reused.
     */
    private List<Long> lastChildIds;


    /**
     * Region id to child ids, replaced on each new check and read by both refreshRunnable and
     * regionListener.
     */
    private LongSparseArray<List<Long>> regionChildMap;
    /**
     * Queues callbacks waiting for the next delivery; its getLastUpdateTime is what the 60-second
     * reuse window is measured against.
     */
    private ManagerCallbacks<List<Long>> loadCache;

    public FeedbackManager() {
        optionsStore = new PrefixedPreferences("FEEDBACK_OPTIONS");
        regionChildIds = new ArrayList<>();
        lastChildIds = new ArrayList<>();
        loadCache = new ManagerCallbacks<>();
        regionChildMap = new LongSparseArray<>();
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }


    private static FeedbackManager instance;

    /**
     * 提交反馈，成功后弹出提示
     *
     * @param activity
     * @param childId
     * @param question
     * @param vaccine
     * @param feedbackType
     * @param result         反馈结果
     * @param optionId       反馈选项的标识
     * @param successMessage 提交成功后显示给用户的提示
     */
    public void submitFeedback(Activity activity, Long childId, String question, List<String> vaccine, int feedbackType, String result, long optionId, String successMessage) {
        // 发送到后台
        AdvertisementApi.submitFeedback(activity, childId, question, result, vaccine, feedbackType, optionId,
                new FeedbackResponseListener(activity, childId, successMessage));
    }

    // 反馈类型 2
    public void sendFeedback(Activity activity, Long childId, String question, List<String> vaccine) {
        queryFeedback(activity, childId, question, vaccine, 2);
    }

    public void requestPreFeedback(Activity activity, Long childId, String question, List<String> vaccine) {
        // Uses feedback type 5, which GetPreFeedbackResponseListener also passes on to
        // submitFeedback.
        AdvertisementApi.getFeedback(activity, childId, vaccine,
                question, 5,
                new GetPreFeedbackResponseListener(activity, childId, vaccine, question));
    }

    // 反馈类型 3
    public void sendFeedbackType3(Activity activity, Long childId, String question, List<String> vaccine) {
        queryFeedback(activity, childId, question, vaccine, 3);
    }

    public void sendFeedbackType4(Activity activity, Long childId, String question, List<String> vaccine) {
        // Same query as the other senders, with feedback type 4.
        queryFeedback(activity, childId, question, vaccine, 4);
    }

    public void queryFeedback(Activity activity, Long childId, String question, List<String> vaccine,
                              int feedbackType) {
        // GetFeedbackResponseListener later chooses between the options dialog and the existing
        // result.
        AdvertisementApi.getFeedback(activity, childId, vaccine,
                question, feedbackType,
                new GetFeedbackResponseListener(activity, childId, vaccine, question, feedbackType));
    }

    /**
     * 加载最近7天内接种过、且所在地区开启了反馈的宝宝ID列表
     *
     * @param callback
     */
    public void loadChildIdsByRegion(ManagerCallbacks.LoadCallback<List<Long>> callback) {
        // A null callback returns before any work, so no check is scheduled.
        if (callback == null) {
            return;
        }
        LongSparseArray<List<Long>> newRegionChildMap = new LongSparseArray<>();
        for (Child child : AccountManager.getInstance().getUser().getAllChildren()) {
            // 只处理已同步的宝宝
            if (!child.isSynchronized()) {
                continue;
            }
            // 取最近一组接种记录
            List<DBVaccine> vaccineGroup = VaccineManager.getInstance().findLastCompleteGroup(child.getVaccineList());
            if (vaccineGroup == null || vaccineGroup.size() <= 0) {
                continue;
            }
            Hospital forNow = child.getHospital();
            if (forNow == null) {
                continue;
            }
            // The check below accepts results from -7 to 0 inclusive; e.g. -3 qualifies while 1 or
            // -8 do not.
            int inoculateDays = DateUtils2.getDaysFromToday(vaccineGroup.get(0).getInoculateTime(), "yyyy-MM-dd");
            Long regionId = forNow.getRegionId();
            if (regionId != null && inoculateDays <= 0 && inoculateDays >= -7) {
                List<Long> childIds = newRegionChildMap.get(regionId);
                if (childIds == null) {
                    childIds = new ArrayList<>();
                    newRegionChildMap.put(regionId, childIds);
                }
                // Keeps a child from being listed twice under one region.
                if (!childIds.contains(child.getId())) {
                    childIds.add(child.getId());
                }
            }
        }

        // LongSparseArray keeps keys sorted ascending, so the same set of regions always gives an
        // equal list.
        List<Long> checkChildIds = new ArrayList<>();
        for (int i = 0; i < newRegionChildMap.size(); i++) {
            checkChildIds.add(newRegionChildMap.keyAt(i));
        }
        if (checkChildIds.size() > 0) {
            // Example: same regions and last update 30 000 ms ago, so the filtered list is
            // delivered at once with the flag true; at 60 000 ms or more, or with different
            // regions, a new check is scheduled.
            if (lastChildIds.equals(checkChildIds) && System.currentTimeMillis() - loadCache.getLastUpdateTime() < 60 * 1000) {
                // 如果上次的地区和这次的地区相同，且上次的更新时间和本次请求时间小于60秒，则回调
                ManagerCallbacks.callSuccess(callback, getFilteredChildIds(), true);
            } else {
                // 先更新当前数据，Listener会用来更新网络的数据
                regionChildMap = newRegionChildMap;
                // Map and region list are replaced before the check runs, so refreshRunnable and
                // regionListener see this call's data.
                lastChildIds = checkChildIds;
                if (regionListener == null) {
                    regionListener = new TypedApiCallback<List<ResultCheckRegionInoculateFeedback>>() {
                        @Override
                        public void onSuccess(ApiResponse<List<ResultCheckRegionInoculateFeedback>> response) {
                            List<ResultCheckRegionInoculateFeedback> checkList = response.getData();
                            // Cleared before refilling, so a response with null data delivers an
                            // empty list.
                            regionChildIds.clear();
                            if (checkList != null) {
                                List<Long> childIds;
                                for (ResultCheckRegionInoculateFeedback item : checkList) {
                                    if (item.enabled) {
                                        // The map is read when the response arrives, so it is
                                        // whichever map the latest call stored.
                                        childIds = regionChildMap.get(item.regionId);
                                        if (childIds != null) {
                                            regionChildIds.addAll(childIds);
                                        }
                                    }
                                }
                                // Sorted ascending, so the delivered order does not follow region
                                // order.
                                Collections.sort(regionChildIds);
                            }
                            // 分发
                            deliverChildIds();
                        }

                        @Override
                        public void onError(ApiException error) {
                            // On error the previous result, pruned, is delivered instead of an
                            // empty list.
                            deliverChildIds();
                        }
                    };
                }

                // The callback is queued rather than answered now; removing and re-posting the
                // runnable means calls within 5 seconds of each other lead to a single check whose
                // result reaches every queued callback.
                loadCache.addCallback(callback);
                CommonApp.getInstance().removeCallbacks(refreshRunnable);
                CommonApp.getInstance().postDelayed(refreshRunnable, 5 * 1000);
            }
        } else {
            // No qualifying regions, so any pending query is cancelled and the list is cleared
            // before it is delivered.
            CommonApp.getInstance().removeCallbacks(refreshRunnable);
            // Cleared so callers receive an empty list, and lastChildIds becomes empty so a later
            // non-empty call cannot match it.
            regionChildIds.clear();
            lastChildIds = checkChildIds;
            // 直接分发
            loadCache.addCallback(callback);
            // Delivered synchronously, with no request.
            deliverChildIds();
        }
    }

    /**
     * Runs on the app's handler 5 seconds after the last scheduling and sends the current map's
     * keys to checkOpenRegions without an activity.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            List<Long> regionIds = new ArrayList<>();
            for (int i = 0; i < regionChildMap.size(); i++) {
                regionIds.add(regionChildMap.keyAt(i));
            }
            FeedbackApi.checkOpenRegions(null, regionIds, regionListener);
        }
    };

    /**
     * 筛选出仍属于当前用户的孩子
     */
    private List<Long> getFilteredChildIds() {
        // Removes, in place, ids of children the user no longer has, so the stored list shrinks as
        // well.
        Iterator<Long> iterator = regionChildIds.iterator();
        while (iterator.hasNext()) {
            Long childId = iterator.next();
            if (!AccountManager.getInstance().getUser().hasChild(childId)) {
                iterator.remove();
            }
        }
        return regionChildIds;
    }

    private void deliverChildIds() {
        // The flag is false here and true on the 60-second reuse path.
        loadCache.notifySuccess(getFilteredChildIds(), false);
    }

    /**
     * Shows the message; when the child's hospital has a phone number, a second "联系医生" button
     * opens a dialog with the hospital name and number, otherwise only the confirm button is
     * offered.
     */
    private static void showContactDialog(Activity activity, long childId, String response) {
        Child user = AccountManager.getInstance().getUser().getChild(childId);
        if (user != null && user.getHospital() != null) {
            Hospital hospital = user.getHospital();
            String doctorName = hospital.getName();
            final String telePhone = hospital.getTelephone();
            if (!StringUtils.isEmpty(hospital.getTelephone())) {
                ConfirmDialog.present(activity, response, "确定", R.style.RoundRectTextView_Theme_Circle_Button,
                        "联系医生", R.style.RoundRectTextView_SimpleDailog_Doc_Button, new ConfirmDialog.Callback() {
                            @Override
                            public void onCancel() {
                                AlertDialogs.showDialog(activity, doctorName, telePhone);
                            }
                        });
                // Returning here keeps the plain dialog below from also opening.
                return;
            }
        }
        ConfirmDialog.present(activity, response, "确定", null);
    }

    /**
     * Completion listener for submitFeedback; holds the activity and success text only until the
     * request finishes.
     */
    private static class FeedbackResponseListener extends TypedApiCallback<Void> {
        private Activity activity;
        private long childId;
        private String response;

        FeedbackResponseListener(Activity activity, long childId, String response) {
            this.activity = activity;
            this.childId = childId;
            this.response = response;
        }

        /**
         * Called from onSuccess only, setting the child's stay-observed date to
         * DateUtils2.getCurrentDate().
         */
        public void onResult(ApiResponse<Void> response) {
            // 更新宝宝的留观时间
            AccountManager.getInstance().getUser().getChild(childId).setStayObserved(DateUtils2.getCurrentDate());
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            onResult(response);
            showContactDialog(activity, childId, this.response);
            // onFinish also clears the activity and the message.
            activity = null;
        }

        @Override
        public void onFinish() {
            activity = null;
            response = null;
        }
    }

    /**
     * Inner class so it can read the outer optionsStore and build the options dialog.
     */
    private class GetFeedbackResponseListener extends TypedApiCallback<InoculateFeedback> {
        Activity activity;
        String message;
        List<String> vaccine;
        Long childId;
        int feedbackType;

        private GetFeedbackResponseListener(Activity activity, Long childId, List<String> vaccine, String message, int feedbackType) {
            this.activity = activity;
            this.childId = childId;
            this.message = message;
            this.vaccine = vaccine;
            this.feedbackType = feedbackType;
        }

        @Override
        public void onSuccess(ApiResponse<InoculateFeedback> response) {
            InoculateFeedback feedback = response.getData();
            // No data means the child has no feedback of this type yet, so options are offered.
            if (feedback == null) {
                long lastUpdateTime = optionsStore.getLong("OPTIONS_LAST_UPDATE_TIME", -1);
                String json = optionsStore.getString("OPTIONS", "");
                List<InoculateFeedback> localOptions = null;
                if (!StringUtils.isEmpty(json)) {
                    try {
                        // A parse failure is printed and treated like having no local options.
                        localOptions = GsonUtils.fromJsonType(json, new TypeToken<List<InoculateFeedback>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (localOptions != null && localOptions.size() > 0) {
                    // Local options are shown at once, even when stale.
                    new FeedbackOptionsDialog(activity, childId, message, vaccine, feedbackType, localOptions).show();
                    // 本地选项超过一天则在后台刷新
                    if (System.currentTimeMillis() - lastUpdateTime > 24 * 60 * 60 * 1000) {
                        // 24*60*60*1000 is 86 400 000 ms; with no stored time (-1) the difference
                        // always exceeds it. This refresh uses show false, so it only stores the
                        // options and skips default error handling.
                        AdvertisementApi.getFeedbackOptions(activity, new FeedbackOptionsResponseListener(activity, childId, message, vaccine, feedbackType, false), false);
                    }
                } else {
                    // Without usable local options the dialog waits for the fetch; these fields
                    // are cleared because the new listener holds its own references.
                    AdvertisementApi.getFeedbackOptions(activity, new FeedbackOptionsResponseListener(activity, childId, message, vaccine, feedbackType, true), true);
                    activity = null;
                    message = null;
                }
            } else {
                // Feedback already exists, so the server's text is shown with the contact option.
                showContactDialog(activity, childId, feedback.result);
            }

        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            activity = null;
            message = null;
        }
    }

    /**
     * Saves fetched options as JSON with the save time under FEEDBACK_OPTIONS, then shows the
     * dialog only when show is true.
     */
    private class FeedbackOptionsResponseListener extends TypedApiCallback<List<InoculateFeedback>> {
        Activity activity;
        String message;
        List<String> vaccine;
        int feedbackType;
        Long childId;
        boolean show;

        private FeedbackOptionsResponseListener(Activity activity, Long childId, String message, List<String> vaccine, int feedbackType, boolean show) {
            this.activity = activity;
            this.message = message;
            this.vaccine = vaccine;
            this.feedbackType = feedbackType;
            this.childId = childId;
            this.show = show;
        }


        @Override
        public void onSuccess(ApiResponse<List<InoculateFeedback>> response) {
            try {
                // A fresh instance with the same prefix as the outer optionsStore field, which
                // this local name hides.
                PrefixedPreferences optionsStore = new PrefixedPreferences("FEEDBACK_OPTIONS");
                String optionsJson = GsonUtils.toJson2(response.getData());
                optionsStore.putString("OPTIONS", optionsJson);
                optionsStore.putLong("OPTIONS_LAST_UPDATE_TIME", System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (show) {
                FeedbackOptionsDialog dialog = new FeedbackOptionsDialog(activity, childId, message, vaccine, feedbackType, response.getData());
                dialog.show();
            }
            activity = null;
            message = null;
        }

        @Override
        public void onError(ApiException error) {
            // Only the fetch that shows a dialog gets the default error handling; background
            // refreshes fail quietly.
            if (show) {
                super.onError(error);
            }
            activity = null;
            message = null;
        }
    }

    /**
     * Handles the type-5 query: when nothing exists yet, offers to report the child as unable to
     * be vaccinated.
     */
    private class GetPreFeedbackResponseListener extends GetFeedbackResponseListener {
        private GetPreFeedbackResponseListener(Activity activity, Long childId, List<String> vaccine, String message) {
            super(activity, childId, vaccine, message, 5);
        }

        @Override
        public void onSuccess(ApiResponse<InoculateFeedback> response) {
            InoculateFeedback feedback = response.getData();
            if (feedback == null) {
                Child user = AccountManager.getInstance().getUser().getChild(childId);
                Hospital hospital = user.getHospital();
                String action = "取消";
                // The second button reads "联系医生" only when the hospital has a phone number,
                // otherwise "取消".
                if (hospital != null && !StringUtils.isEmpty(hospital.getTelephone())) {
                    action = "联系医生";
                }
                ConfirmDialog.present(activity, "宝宝生病不能及时接种\n是否反馈给门诊？", "反馈", action, new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // Confirm submits a fixed result with option id 8 and a fixed success text
                        // through submitFeedback, so the stay-observed date and message follow as
                        // for any submission.
                        submitFeedback(activity, childId, message, vaccine, feedbackType,
                                "宝宝生病，暂不接种", 8, "宝宝已经向门诊反馈过。\n若有症状可等待身体恢复后记得及时接种哦~");
                    }

                    @Override
                    public void onCancel() {
                        // Child and hospital are looked up again when the button is pressed rather
                        // than reused from above.
                        Child user = AccountManager.getInstance().getUser().getChild(childId);
                        Hospital hospital = user.getHospital();
                        if (hospital == null) {
                            return;
                        }
                        String doctorName = hospital.getName();
                        final String telePhone = hospital.getTelephone();
                        // Under the "取消" label there is no phone number, so pressing it shows
                        // nothing.
                        if (!StringUtils.isEmpty(telePhone)) {
                            AlertDialogs.showDialog(activity, doctorName, telePhone);
                        }
                    }
                });

            } else {
                showContactDialog(activity, childId, feedback.result);
            }

        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            activity = null;
            message = null;
        }
    }
}
