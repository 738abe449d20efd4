/*
 * Shows the home screen for the current child, swapping between a countdown view and an
 * in-progress vaccination view according to a state computed from the child's vaccines,
 * appointment, pre-check and inoculation step. Each resume asks the child to sync, fetches
 * advertisements to show at most one unread ad in a dialog once its image loads, and may upload a
 * once-a-day stats record per child. The view is built on inflate, followed by a fetch of the
 * recent appointment, and is rebuilt whenever EventBus delivers a child or appointment event.
 * Registration in onCreate and unregistration in onDestroy bracket those deliveries.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrodor.yeemiao.R;
import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AdvertisementResponse;
import com.evrodor.yeemiao.model.api.response.AppointmentRecentResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.event.AppointmentEvent;
import com.evrodor.yeemiao.event.ChildChangeEvent;
import com.evrodor.yeemiao.event.ChildEvent;
import com.evrodor.yeemiao.event.ChildUpdateEvent;
import com.evrodor.yeemiao.event.ChildUpdatedEvent;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.util.VaccineDetailStore;
import com.evrodor.yeemiao.request.ApiCallback;
import com.evrodor.yeemiao.request.ApiError;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {

    /**
     * These are the values vaccinateState returns and updateView switches on: states 1 to 4 go to
     * the countdown view, and 5 to 11 go to the vaccination process view.
     */
    public static final int STATE_NO_BABY = 1;//没有宝贝
    public static final int STATE_COUNT_DOWN = 2;//倒计时
    public static final int STATE_NO_PLAN = 3;//无计划
    public static final int STATE_COMPLETE = 4;//接种完毕
    public static final int STATE_PRE_CHECK = 5;//查看预检项目
    public static final int STATE_NO_APPOINT_CHECK_IN = 6;//无预约签到
    public static final int STATE_NO_CODE_CHECK_IN = 7;//输码模式
    public static final int STATE_QRCODE_CHECK_IN = 8;//二维码签到
    public static final int STATE_BARCODE_CHECK_IN = 9;//条形码签到
    public static final int STATE_APPOINTMENT_TIME_OVERDUE = 10; //预约时间已过
    public static final int STATE_STAY_OBSERVE = 11;//留观时间
    FrameLayout rootView;

    HomeCountdownView countdownView;
    HomeInoculateProcessView todayVaccinateView;
    Dialog advertisementDialog;

    /**
     * Maps a child id to the date of its last stats upload attempt; it lives only in this fragment
     * instance, so a fresh instance uploads again on the same day.
     */
    Map<Long, String> statUploadTime = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sync, ad load and stats upload run independently; none of them redraws the view
        // here.
        syncChildInfo();
        loadAdvertisement();

        statsHomePage(false);
    }

    /**
     * Children that are not synchronized are skipped. A record is sent only when force is true or
     * this child has no entry for today. The date is stored on success and on error alike, so a
     * failed upload is not retried until the next day or a forced call.
     */
    private void statsHomePage(boolean force) {
        final Child child = mUser.getCurrentChild();
        if (child == null || !child.isSynchronized()) {
            return;
        }
        String uploadTime = statUploadTime.get(child.getId());
        // With no map entry, uploadTime is null and equals returns false, so the first resume for
        // a child always sends.
        if (force || !DateUtils.getTodayDate().equals(uploadTime)) {
            // The date is recorded only in the callback, so two resumes before the response
            // arrives both send a record.
            ApiRequests.uploadStats(null, DateUtils.getCurrentTime(), child.getId(), new ApiCallback<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    statUploadTime.put(child.getId(), DateUtils.getTodayDate());
                }

                @Override
                public void onError(ApiError error) {
                    statUploadTime.put(child.getId(), DateUtils.getTodayDate());
                }
            });
        }
    }

    private void loadAdvertisement() {
        ApiRequests.loadAdvertisements(getActivity(), new ApiCallback<AdvertisementResponse>() {
            @Override
            public void onSuccess(AdvertisementResponse response) {
                if (response.getData() != null) {
                    List<DBAdvertisement> ads = response.getData();
                    // Orders ads by create time, newest first; when either time is null, compare
                    // returns 0 and treats the pair as equal.
                    Collections.sort(ads, new Comparator<DBAdvertisement>() {
                        @Override
                        public int compare(DBAdvertisement lhs, DBAdvertisement rhs) {
                            if (lhs.getCreateTime() != null && rhs.getCreateTime() != null) {
                                return rhs.getCreateTime().compareTo(lhs.getCreateTime());
                            } else {
                                return 0;
                            }
                        }
                    });
                    // Loads the whole local ad table once, then looks up each server ad in it by
                    // id.
                    DBAdvertisementDao advertisementDao = DbManager.getInstance().getDBAdvertisementDao();
                    List<DBAdvertisement> advertisementList = advertisementDao.loadAll();

                    // Walks the sorted ads and acts only on the first one whose stored row does
                    // not have read equal to 1; the break keeps it to one ad per load.
                    for (DBAdvertisement ad : ads) {
                        boolean alreadyRead = false;
                        if (advertisementList != null && advertisementList.size() > 0) {
                            for (DBAdvertisement item : advertisementList) {
                                if (ad.getId().equals(item.getId())) {
                                    if (item.getRead() == 1) {
                                        alreadyRead = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!alreadyRead) {
                            downloadImageAndShowDialog(ad);
                            // The ad is marked read and saved when its image load starts, whatever
                            // the image outcome, so it is not offered again on later resumes.
                            ad.setRead(1);
                            advertisementDao.insertOrReplace(ad);
                            break;
                        }
                    }

                }
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Only a completed image load opens the dialog; a failed or cancelled load does nothing.
     */
    final void downloadImageAndShowDialog(final DBAdvertisement advertisement) {
        ImageLoader.getInstance().loadImage(advertisement.getPicture(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showAdvDialog(loadedImage, advertisement);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    final void showAdvDialog(Bitmap adv, final DBAdvertisement adInfo) {
        // Keeps a second ad from stacking over one already on screen, and none opens for a screen
        // left while the image loaded.
        if (!isAdded() || (advertisementDialog != null && advertisementDialog.isShowing())) {
            return;
        }
        // The dialog is not cancelable, so only the image click and the close button dismiss it.
        advertisementDialog = new Dialog(
                getContext(),
                R.style.transparent_dialog);
        advertisementDialog.setCancelable(false);
        advertisementDialog.show();
        // The content is set after show(), and the views are looked up from the dialog only after
        // setContentView, because findViewById needs that layout.
        advertisementDialog.setContentView(R.layout.home_page_adv);
        ImageView advImage = (ImageView) advertisementDialog.findViewById(R.id.adv_image);
        advImage.setImageBitmap(adv);

        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementDialog.cancel();
                // A linkType of 0 opens the content link in a web page; any other value opens the
                // article screen with the article id. In both cases the final flag is true exactly
                // when the ad type is 1.
                if (adInfo.getLinkType() == 0) {
                    WebActivity.launch(getActivity(), adInfo.getContentLink(), adInfo.getAdName(),
                            null, adInfo.getType() == 1);
                } else {
                    ArticleDetailActivity.launch(getActivity(), adInfo.getArticleId(), adInfo.getContentLink(),
                            adInfo.getAdName(), adInfo.getType() == 1);
                }
            }
        });

        advertisementDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementDialog.cancel();
            }
        });
    }

    /**
     * Delegates syncing to the current child and does nothing when there is none.
     */
    private void syncChildInfo() {
        Child child = mUser.getCurrentChild();
        if (child != null) {
            child.syncBabyInfoPerOneMinute();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onInflateView(View inflatedView) {
        super.onInflateView(inflatedView);
        // The cast requires the fragment_home root to be a FrameLayout, which every redraw then
        // clears and refills.
        rootView = (FrameLayout) inflatedView;

        // The view is first drawn from cached data. loadAppointment's callback only updates the
        // child and does not call updateView itself.
        updateView();
        loadAppointment();
    }

    private void updateView() {
        int pageType = vaccinateState();
        Logger.debug("xxx", "Home Page Type:" + pageType);
        switch (pageType) {
            case STATE_NO_BABY:
            case STATE_NO_PLAN:
            case STATE_COUNT_DOWN:
            case STATE_COMPLETE:
                initHomeCountDownView(pageType);
                break;
            case STATE_PRE_CHECK:
            case STATE_NO_APPOINT_CHECK_IN:
            case STATE_NO_CODE_CHECK_IN:
            case STATE_QRCODE_CHECK_IN:
            case STATE_BARCODE_CHECK_IN:
            case STATE_APPOINTMENT_TIME_OVERDUE:
            case STATE_STAY_OBSERVE:
                initVaccinateProcessView(pageType);
                break;
        }
    }

    /**
     * Each call inflates a new view and replaces whatever rootView held. Clearing the other field
     * keeps at most one of countdownView and todayVaccinateView non-null.
     */
    private void initHomeCountDownView(int type) {
        countdownView = (HomeCountdownView) getLayoutInflater().inflate(R.layout.home_page_countdown_view, null);
        countdownView.setActivity(getActivity());
        countdownView.updateView(mUser.getCurrentChild(), type);
        rootView.removeAllViews();
        rootView.addView(countdownView);
        todayVaccinateView = null;
    }

    private void initVaccinateProcessView(int pageType) {
        todayVaccinateView = (HomeInoculateProcessView) getLayoutInflater()
                .inflate(R.layout.home_page_inoculate_view, null);
        todayVaccinateView.setActivity(getActivity());
        todayVaccinateView.updateView(mUser.getCurrentChild(), pageType);
        rootView.removeAllViews();
        rootView.addView(todayVaccinateView);
        countdownView = null;
    }


    /**
     * Checks run in a fixed order: no child gives STATE_NO_BABY, and a child without vaccines
     * gives STATE_NO_PLAN. Next come three stay-observe checks. Then the nearest uninoculated
     * vaccine, or the appointment, sets a day gap that picks pre-check, check-in, overdue or
     * countdown. With no pending vaccines, the result is complete for srcType 0 and no-plan
     * otherwise.
     */
    private int vaccinateState() {
        Child child = mUser.getCurrentChild();
        int type = 0;

        // hasChild is tested before child is used, because the current child may be null when
        // there is no child.
        if (!mUser.hasChild()) {
            type = STATE_NO_BABY;//显示用户添加宝宝
        } else if (!child.hasVaccine()) {
            type = STATE_NO_PLAN; //显示无疫苗接种计划
        } else {
            List<DBVaccine> todayVaccines = child.getTodayVaccines();
            // First stay-observe check: today has planned vaccines, today is not already
            // stay-observed, at least one of them is complete, the age in days is below 19 and
            // today's step is below 3.
            if (!InputValidator.isEmpty(todayVaccines)
                    && !child.isStayObserved(DateUtils.getTodayDate())) {
                List<DBVaccine> inoculatedVaccines = new ArrayList<>();
                for (DBVaccine vaccine : todayVaccines) {
                    //今天有计划
                    if (vaccine.getIsComplete() == 1) {
                        inoculatedVaccines.add(vaccine);
                    }
                }
                if (inoculatedVaccines.size() > 0
                        && DateUtils.getAgeInDays() < 19
                        && child.getInoculateStep(DateUtils.getTodayDate()) < 3) {
                    return STATE_STAY_OBSERVE;
                }
            }

            if (child.showingStayObserve(DateUtils.getTodayDate())) {
                return STATE_STAY_OBSERVE;
            }

            // Third stay-observe check, only for srcType 0: today's step is at least 1, the
            // appointment matches today, today is not stay-observed and the appointment is inside
            // its stay-observe window.
            if (child.getSrcType() == 0) {
                String oldOrNewDate = DateUtils.getTodayDate();
                if (child.getInoculateStep(oldOrNewDate) >= 1
                        && child.getAppointment().isMatch(oldOrNewDate)
                        && !child.isStayObserved(oldOrNewDate)
                        && child.getAppointment().isStayObserveTime()) {
                    return STATE_STAY_OBSERVE;
                }
            }

            // Only element 0 is used. Its inoculate time must have at least ten characters,
            // because substring keeps just the first ten.
            List<DBVaccine> isUnIncoalatedList = child.getRecentUnInoculateVaccines();
            if (isUnIncoalatedList != null && isUnIncoalatedList.size() != 0) {
                /**
                 * 计算离最近一次打疫苗的日期差
                 */
                Appointment appointment = child.getAppointment();
                String lastPlanInoculateDate = isUnIncoalatedList.get(0).getInoculateTime().substring(0, 10);//最近一针计划接种日期
                int diffDay = VaccineDetailStore.getIntervalDays(isUnIncoalatedList.get(0));
                /**
                 * 如果有预约，使用预约相关类型。
                 */
                if (appointment.isEffective() || appointment.matchInoculateDate(lastPlanInoculateDate)) {
                    diffDay = appointment.getLeftDays();
                    lastPlanInoculateDate = appointment.getDate();
                }

                // Only a gap of 0 or 1 reaches the pre-check and check-in logic, and any other gap
                // gives the countdown. For example, a gap of 1 with an age of 14 or more days and
                // no pre-check gives STATE_PRE_CHECK, and the same gap below 14 days gives the
                // countdown.
                if (diffDay <= 1 && diffDay >= 0) { //接种前一天或者当天
                    if (diffDay == 0) {
                        // Gap of 0: without a pre-check, age under 19 gives STATE_PRE_CHECK. With
                        // a pre-check, a matching appointment decides between check-in, overdue
                        // and countdown.
                        if (child.isPreChecked(lastPlanInoculateDate)) {//预检成功
                            if (appointment.isMatch(lastPlanInoculateDate)) { //有预约
                                // Inside the check-in time with a step below 2, the appointment's
                                // codeType picks the check-in screen.
                                if (appointment.isCheckInTime()
                                        && child.getInoculateStep(appointment.getDate()) < 2) { //可以签到
                                    type = getCheckInType(appointment.codeType);
                                } else if (appointment.isAppointmentTimeOverdue()
                                        && child.getInoculateStep(appointment.getDate()) < 3
                                        && child.getSrcType() == 0) {
                                    type = STATE_APPOINTMENT_TIME_OVERDUE;
                                } else {
                                    if (child.getInoculateStep(appointment.getDate()) < 3
                                            && DateUtils.getAgeInDays() < 19
                                            && child.getSrcType() != 0) { //去签到
                                        type = getCheckInType(appointment.codeType);
                                    } else { //倒计时
                                        type = STATE_COUNT_DOWN;
                                    }
                                }
                            } else { //无预约。
                                // Without a matching appointment, check-in without an appointment
                                // is offered while the step is below 2 and the age is under 19.
                                if (child.getInoculateStep(lastPlanInoculateDate) < 2
                                        && DateUtils.getAgeInDays() < 19) {
                                    type = STATE_NO_APPOINT_CHECK_IN;
                                } else { //倒计时
                                    type = STATE_COUNT_DOWN;
                                }
                            }

                        } else {
                            if (DateUtils.getAgeInDays() < 19) {
                                type = STATE_PRE_CHECK;
                            } else { //倒计时
                                type = STATE_COUNT_DOWN;
                            }
                        }
                    } else {
                        if (DateUtils.getAgeInDays() >= 14) {//提示预检//或者预检成功
                            if (child.isPreChecked(lastPlanInoculateDate)) {//预检成功
                                type = STATE_COUNT_DOWN;
                            } else {
                                type = STATE_PRE_CHECK;
                            }
                        } else {
                            type = STATE_COUNT_DOWN;
                        }
                    }
                } else { //倒计时
                    type = STATE_COUNT_DOWN;
                }
            } else {
                if (child.getSrcType() == 0) {
                    type = STATE_COMPLETE;
                } else {//所有疫苗接种完毕
                    type = STATE_NO_PLAN;
                }
            }
        }

        return type;
    }

    // 0: barcode, 1: QR code, otherwise manual code entry
    private int getCheckInType(int codeType) {
        return codeType == 0 ? STATE_BARCODE_CHECK_IN : codeType == 1 ? STATE_QRCODE_CHECK_IN : STATE_NO_CODE_CHECK_IN;
    }

    /**
     * Skips when there is no child or the child has no hospital. Non-null data replaces the
     * child's appointment, null data clears it, and an error leaves it unchanged.
     */
    private void loadAppointment() {
        if (mUser.hasChild()) {
            final Child child = mUser.getCurrentChild();
            if (child.getHospital() == null) {
                return;
            }
            ApiRequests.loadRecentAppointment(null, child.getId(), new ApiCallback<AppointmentRecentResponse>() {
                @Override
                public void onSuccess(AppointmentRecentResponse response) {
                    if (response.getData() != null) {
                        child.updateAppointment(response.getData(), true);
                    } else {
                        child.clearAppointment();
                    }
                }

                @Override
                public void onError(ApiError error) {

                }
            });
        }
    }

    /**
     * Event types 2, 3 and 4 redraw the view. Type 4 also forces a stats upload that bypasses the
     * once-a-day check.
     */
    public void onEventMainThread(ChildEvent event) {
        switch (event.type) {
            case 2:
            case 3:
            case 4:
                updateView();
                break;
        }
        if (event.type == 4) {
            statsHomePage(true);
        }
    }

    public void onEventMainThread(ChildUpdatedEvent event) {
        updateView();
    }

    /**
     * Redraws only when the event's child id equals the current child's id; the current child's id
     * must be non-null for equals.
     */
    public void onEventMainThread(ChildUpdateEvent event) {
        Child child = mUser.getCurrentChild();
        if (child != null && child.getId().equals(event.getChildId())) {
            updateView();
        }
    }

    public void onEventMainThread(ChildChangeEvent event) {
        Child child = mUser.getCurrentChild();
        if (child != null && child.getId().equals(event.getChildId())) {
            updateView();
        }
    }

    public void onEventMainThread(AppointmentEvent event) {
        updateView();
    }

    /**
     * Unregistering pairs with the registration in onCreate; without it the bus would keep
     * delivering events to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
