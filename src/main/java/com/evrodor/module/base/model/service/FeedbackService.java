/*
 * Runs a child's vaccination feedback through the server and decides which recently vaccinated
 * children may give feedback. requestFeedback and its wrappers first look up any existing feedback
 * for the child. If there is none, the user picks from feedback options, or for type 5 confirms a
 * fixed illness report, and submitFeedback posts it. The options are cached in preferences,
 * fetched when absent and refreshed when older than a day. Separately, refresh groups children by
 * hospital region, schedules one delayed server check of which regions accept feedback, and
 * completes callbacks queued in a shared PendingRequest with the matching child ids.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.module.base.manager.FeedbackOptionsDialog;
import android.app.Activity;
import androidx.collection.LongSparseArray;

import com.google.gson.reflect.TypeToken;
import com.evrodor.common.CommonApp;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.api.TypedApiCallback;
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

public class FeedbackService {

    private static FeedbackService instance;
    /**
     * Holds the cached options as JSON under "OPTIONS" and their fetch time in milliseconds under
     * "OPTIONS_LAST_UPDATE_TIME"; the options listener writes the same namespace through its own
     * instance.
     */
    private PrefixedPreferences prefStore = new PrefixedPreferences("FEEDBACK_OPTIONS");

    /**
     * Ids of children in regions the last check reported as enabled, sorted ascending; every read
     * through getValidChildIds first prunes children that no longer exist.
     */
    private List<Long> validChildIds = new ArrayList();
    /**
     * Region ids of the grouping last published by refresh, in ascending order; a new grouping
     * equal to this one within a minute is not checked again.
     */
    private List<Long> lastRegionKeys = new ArrayList();
    /**
     * Collects the refresh callbacks that dispatchPending completes together.
     */
    private PendingRequest<List<Long>> pendingRequest = new PendingRequest();

    /**
     * Region id to child ids from the last published grouping; the delayed task and regionCallback
     * read this field when they run, so they use the newest grouping rather than the one present
     * when the task was posted.
     */
    private LongSparseArray<List<Long>> regionChildIds = new LongSparseArray();
    /**
     * Created lazily on the first scheduled check and reused for every later one.
     */
    private TypedApiCallback<List<ResultCheckRegionInoculateFeedback>> regionCallback;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Builds the region list from the field at run time, so several refresh calls within
            // the delay send only the latest regions.
            List<Long> list = new ArrayList<>();
            for (int i = 0; i < regionChildIds.size(); i++) {
                list.add(regionChildIds.keyAt(i));
            }
            FeedbackApi.checkOpenRegions(null, list, regionCallback);
        }
    };

    /**
     * Fetches the option list, stores it in preferences and, for a foreground fetch, opens the
     * options dialog with it.
     */
    private class FeedbackOptionsResponseListener extends TypedApiCallback<List<InoculateFeedback>> {

        Activity activity;
        Long childId;
        String message;
        List<String> images;
        int type;
        boolean showDialog;

        private FeedbackOptionsResponseListener(Activity activity, Long childId, String message, List<String> images, int type, boolean showDialog) {
            this.activity = activity;
            this.childId = childId;
            this.message = message;
            this.images = images;
            this.type = type;
            this.showDialog = showDialog;
        }

        @Override
        public void onSuccess(ApiResponse<List<InoculateFeedback>> response) {
            // A storage failure is only logged, so the dialog below still opens with the fresh
            // data.
            try {
                PrefixedPreferences prefStore = new PrefixedPreferences("FEEDBACK_OPTIONS");
                String json = GsonUtils.toJson2(response.getData());
                prefStore.putString("OPTIONS", json);
                prefStore.putLong("OPTIONS_LAST_UPDATE_TIME", System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The once-a-day background refresh passes false, so the user does not get a second
            // dialog on top of the cached one.
            if (showDialog) {
                FeedbackOptionsDialog dialog = new FeedbackOptionsDialog(activity, childId, message, images, type, response.getData());
                dialog.show();
            }
            activity = null;
            message = null;
        }

        @Override
        public void onError(ApiException error) {
            // Only the foreground fetch reports errors through the base handler; a failed
            // background refresh stays silent.
            if (showDialog) {
                super.onError(error);
            }
            activity = null;
            message = null;
        }
    }

    /**
     * Handles the lookup of existing feedback: data means feedback was already given and its
     * result is shown, null means the user must still choose an option.
     */
    private class GetFeedbackResponseListener extends TypedApiCallback<InoculateFeedback> {

        Activity activity;
        Long childId;
        String message;
        List<String> images;
        int type;

        private GetFeedbackResponseListener(Activity activity, Long childId, List<String> images, String message, int type) {
            this.activity = activity;
            this.childId = childId;
            this.message = message;
            this.images = images;
            this.type = type;
        }

        @Override
        public void onSuccess(ApiResponse<InoculateFeedback> response) {
            if (response.getData() == null) {
                long time = prefStore.getLong("OPTIONS_LAST_UPDATE_TIME", -1);
                String json = prefStore.getString("OPTIONS", "");
                List<InoculateFeedback> list = null;
                if (!StringUtils.isEmpty(json)) {
                    try {
                        list = (List<InoculateFeedback>) GsonUtils.fromJsonType(json, new TypeToken<List<InoculateFeedback>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no usable cache, a foreground fetch shows the dialog once the options
                // arrive.
                if (list == null || list.size() <= 0) {
                    AdvertisementApi.getFeedbackOptions(activity, new FeedbackOptionsResponseListener(activity, childId, message, images, type, true), true);
                    activity = null;
                    message = null;
                } else {
                    // Show the cached options right away and refresh them in the background once a day
                    FeedbackOptionsDialog dialog = new FeedbackOptionsDialog(activity, childId, message, images, type, list);
                    dialog.show();
                    // 1000 * 60 * 60 * 24 is 86,400,000 ms; options stored 25 hours ago are shown
                    // and then refreshed silently.
                    if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24) {
                        AdvertisementApi.getFeedbackOptions(activity, new FeedbackOptionsResponseListener(activity, childId, message, images, type, false), false);
                    }
                }
            } else {
                showFeedbackResult(activity, childId, response.getData().result);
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
     * Variant for type 5 that asks to confirm a fixed illness feedback instead of showing the
     * option list.
     */
    private class GetPreFeedbackResponseListener extends GetFeedbackResponseListener {

        private GetPreFeedbackResponseListener(Activity activity, Long childId, List<String> images, String message) {
            super(activity, childId, images, message, 5);
        }

        @Override
        public void onSuccess(ApiResponse<InoculateFeedback> response) {
            if (response.getData() == null) {
                Child child = UserService.getInstance().getChildManager().getChild(childId);
                Hospital hospital = child.getHospital();
                // The negative button becomes a contact-doctor button only when the hospital has a
                // telephone, and onCancel then shows that number; without one, cancel only closes
                // the dialog.
                String nButtonText = "取消";
                if (hospital != null && !StringUtils.isEmpty(hospital.getTelephone())) {
                    nButtonText = "联系医生";
                }

                ConfirmDialog.present(activity, "宝宝生病不能及时接种\n是否反馈给门诊？", "反馈", nButtonText, new ConfirmDialog.Callback() {
                    @Override
                    public void onCancel() {
                        Child child = UserService.getInstance().getChildManager().getChild(childId);
                        Hospital hospital = child.getHospital();
                        if (hospital != null) {
                            String hospitalName = hospital.getName();
                            String hospitalTel = hospital.getTelephone();
                            if (!StringUtils.isEmpty(hospitalTel)) {
                                AlertDialogs.showDialog(activity, hospitalName, hospitalTel);
                            }
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // Submits fixed content with code 8, and the fixed text given here becomes
                        // the result shown on success.
                        submitFeedback(activity, childId, message, images, type, "宝宝生病，暂不接种", 8, "宝宝已经向门诊反馈过。\n若有症状可等待身体恢复后记得及时接种哦~");
                    }
                });
            } else {
                showFeedbackResult(activity, childId, response.getData().result);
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
     * Created on the first call and shared after that, so the fields below persist across calls.
     */
    public static FeedbackService getInstance() {
        if (instance == null) {
            instance = new FeedbackService();
        }
        return instance;
    }

    /**
     * The listener shows the result text on success, so the caller chooses the confirmation
     * message.
     */
    public void submitFeedback(Activity activity, Long childId, String remark, List<String> images, int type, String content, long code, String result) {
        AdvertisementApi.submitFeedback(activity, childId,
                remark, content, images, type, code,
                new FeedbackResponseListener(activity, childId, result));
    }

    /**
     * Types used here are 2 for general, 3 for abnormal and 4 for other feedback, each through
     * requestFeedback; type 5 goes through requestPreFeedback with its own listener.
     */
    public void sendFeedback(Activity activity, Long childId, String content, List<String> images) {
        requestFeedback(activity, childId, content, images, 2);
    }

    public void requestPreFeedback(Activity activity, Long childId, String content, List<String> images) {
        AdvertisementApi.getFeedback(activity, childId, images, content,
                5,
                new GetPreFeedbackResponseListener(activity, childId, images, content));
    }

    public void submitAbnormalFeedback(Activity activity, Long childId, String content, List<String> images) {
        requestFeedback(activity, childId, content, images, 3);
    }

    public void submitOtherFeedback(Activity activity, Long childId, String content, List<String> images) {
        requestFeedback(activity, childId, content, images, 4);
    }

    public void requestFeedback(Activity activity, Long childId, String content, List<String> images, int type) {
        AdvertisementApi.getFeedback(activity, childId, images, content,
                type,
                new GetFeedbackResponseListener(activity, childId, images, content, type));
    }

    /**
     * On success it stamps the child's stay-observed date, also when the activity is finishing,
     * but shows the result dialog only in onSuccess.
     */
    private static class FeedbackResponseListener extends TypedApiCallback<Void> {

        private Activity activity;
        private long childId;
        private String message;

        FeedbackResponseListener(Activity activity, long childId, String message) {
            this.activity = activity;
            this.childId = childId;
            this.message = message;
        }

        /**
         * Ignores the response and sets the child's stay-observed value to the current date.
         */
        public void recordStayObserved(ApiResponse<Void> response) {
            UserService.getInstance().getChildManager().getChild(childId).setStayObserved(DateUtils2.getCurrentDate());
        }

        public void onSuccess(ApiResponse<Void> response) {
            recordStayObserved(response);
            showFeedbackResult(activity, childId, message);
            activity = null;
        }

        @Override
        public void onFinish() {
            activity = null;
            message = null;
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Void> response) {
            recordStayObserved(response);
        }
    }


    /**
     * Groups the children vaccinated within the last 7 days by hospital region and asks,
     * delayed by 5 seconds, which of those regions accept feedback.
     */
    public void refresh(PendingRequest.Callback<List<Long>> callback) {

        // A null callback returns before any grouping, so nothing is scheduled and no state
        // changes.
        if (callback == null)
            return;

        // A local map, published to the field only when a check is scheduled or the result is
        // empty, so a duplicate call keeps the previous grouping.
        LongSparseArray<List<Long>> regionChildIds = new LongSparseArray();
        List<Child> list = UserService.getInstance().getChildManager().getAllChildren();


        List<Long> list2;
        List<Long> list1;
        for (Child c : list) {

            // Children skip grouping when unsynchronized, when they have no latest complete
            // vaccine group, when they have no hospital, or when the checks below fail.
            if (!c.isSynchronized()) {
                continue;
            }

            List<DBVaccine> list3 = VaccineService.getInstance().getLatestCompleteGroup(c.getVaccineList());
            if (list3 == null || list3.size() <= 0) {
                continue;
            }

            Hospital hospital = c.getHospital();
            if (hospital == null) {
                continue;
            }

            // Only day values from -7 to 0 for the group's first vaccine pass; for example -3 is
            // kept, while 1 or -8 is skipped, and so is a hospital without a region id.
            int days = DateUtils2.getDaysFromToday(list3.get(0).getInoculateTime(), "yyyy-MM-dd");
            Long hospitalRegionId = hospital.getRegionId();
            if (hospitalRegionId == null || days > 0 || days < -7) {
                continue;
            }

            list1 = regionChildIds.get(hospitalRegionId);
            if (list1 == null) {
                list1 = new ArrayList<>();
                regionChildIds.put(hospitalRegionId, list1);
            }
            // Keeps each child once per region.
            if (!list1.contains(c.getId()))
                list1.add(c.getId());

        }

        list2 = new ArrayList<>();
        // LongSparseArray keys come out in ascending order, so two equal groupings give equal
        // lists for the equals test below.
        for (int i = 0; i < regionChildIds.size(); i++) {
            list2.add(regionChildIds.keyAt(i));
        }

        // With no eligible region, any scheduled check is cancelled, the ids are cleared and this
        // and the waiting callbacks get the empty list.
        if (list2.size() <= 0) {
            CommonApp.getInstance().removeCallbacks(refreshTask);
            validChildIds.clear();
            this.regionChildIds = regionChildIds;
            this.lastRegionKeys = list2;
            pendingRequest.addCallback(callback);
            dispatchPending();
            return;
        }

        // A new check is scheduled when the region set changed or at least 60,000 ms passed since
        // the pending request's last request time; otherwise only this callback is answered at
        // once with the current ids.
        if (!lastRegionKeys.equals(list2)
                || System.currentTimeMillis() - pendingRequest.getLastRequestTime() >= 60 * 1000) {

            this.regionChildIds = regionChildIds;
            this.lastRegionKeys = list2;

            if (regionCallback == null) {

                regionCallback = new TypedApiCallback<List<ResultCheckRegionInoculateFeedback>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<ResultCheckRegionInoculateFeedback>> response) {

                        List<ResultCheckRegionInoculateFeedback> list = response.getData();
                        // Rebuilt from scratch from the enabled regions' children; null data
                        // leaves it empty.
                        validChildIds.clear();
                        if (list != null) {
                            for (ResultCheckRegionInoculateFeedback result : list) {
                                if (result.enabled) {
                                    List<Long> childIds = FeedbackService.this.regionChildIds.get(result.regionId);
                                    if (childIds != null) {
                                        validChildIds.addAll(childIds);
                                    }
                                }
                            }
                            Collections.sort(validChildIds);
                        }
                        dispatchPending();


                    }

                    @Override
                    public void onError(ApiException error) {
                        // On error the queued callbacks are still completed, with the ids left
                        // from the previous successful check.
                        dispatchPending();
                    }
                };
            }

            // The callback waits in the queue; removing the earlier posted task first means a
            // burst of calls produces one request 5000 ms after the last call.
            pendingRequest.addCallback(callback);

            CommonApp.getInstance().removeCallbacks(refreshTask);
            CommonApp.getInstance().postDelayed(refreshTask, 5000);
        } else {
            // 重复
            PendingRequest.deliver(callback, getValidChildIds(), true);
        }
    }

    private List<Long> getValidChildIds() {
        // Removes ids the child manager no longer holds and returns the shared list itself, not a
        // copy.
        for (Iterator<Long> iterator = validChildIds.iterator(); iterator.hasNext(); ) {
            Long childId = iterator.next();
            if (!UserService.getInstance().getChildManager().hasChild(childId)) {
                iterator.remove();
            }
        }
        return validChildIds;
    }

    private void dispatchPending() {
        // Completes every queued callback with the pruned ids.
        pendingRequest.complete(getValidChildIds(), false);
    }

    /**
     * Shows the result with a contact-doctor button when the child's hospital has a telephone,
     * otherwise as a plain confirm dialog.
     */
    private static void showFeedbackResult(Activity activity, long childId, String result) {
        Child child = UserService.getInstance().getChildManager().getChild(childId);
        if (child != null) {
            final Hospital hospital = child.getHospital();
            if (hospital != null) {
                final String hospitalName = hospital.getName();
                final String hospitalTel = hospital.getTelephone();
                if (!StringUtils.isEmpty(hospital.getTelephone())) {
                    new ConfirmDialog.Builder(activity)
                            .setMessage(result)
                            .setConfirmText("确定")
                            .setConfirmStyle(R.style.RoundRectTextView_Theme_Circle_Button)
                            .setCancelText("联系医生")
                            .setCancelStyle(R.style.RoundRectTextView_SimpleDailog_Doc_Button)
                            .setCallback(new ConfirmDialog.Callback() {
                                @Override
                                public void onCancel() {
                                    AlertDialogs.showDialog(activity, hospitalName, hospitalTel);
                                }
                            })
                            .build()
                            .show();
                    return;
                }
            }
        }
        ConfirmDialog.present(activity, result, "确定", null);
    }
}
