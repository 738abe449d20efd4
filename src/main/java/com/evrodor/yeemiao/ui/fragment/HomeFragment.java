/*
 * Hosts the home screen and shows one of two home views chosen by the current child's vaccination
 * state. updateView computes a HomeState code in vaccinateState and installs a countdown view for
 * codes 1 to 4 or an inoculation process view for codes 5 to 11, then forwards lifecycle calls to
 * it. EventBus events about the child, its vaccines, hospital, appointment and inoculation step
 * make it recompute. Each resume may also run a child sync, fetch advertisements at most once a
 * minute and show one unseen advertisement as a dialog, and report a home page visit at most once
 * per date per child.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.event.ChildAppointmentEvent;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.event.ChildHospitalEvent;
import com.evrodor.yeemiao.event.ChildVaccineEvent;
import com.evrodor.yeemiao.event.InoculateStepEvent;
import com.evrodor.yeemiao.event.MessageEvent;
import com.evrodor.yeemiao.message.MessageManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AdvertisementResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {
    /**
     * The inflated content view; it holds the single current home view as its only child.
     */
    FrameLayout rootView;
    /**
     * A HomeCountdownView or a HomeInoculateProcessView, replaced only when the state moves
     * between those two groups.
     */
    HomeView homeView;
    /**
     * Last code computed by updateView; the child event handler reads it to skip a refresh when
     * STATE_NO_BABY is already shown.
     */
    private int currentState;
    Dialog advertisementDialog;

    /**
     * Child id to the date string of the last home page report for that child, so a child is
     * reported once per date.
     */
    private Map<Long, String> statUploadTime = new HashMap<>();
    /**
     * True from onCreate until the first onResume ends; that first resume skips the one-minute
     * child sync.
     */
    private boolean isOnCreate = true;
    /**
     * Millis of the last successful advertisement response; the initial 0 lets the first request
     * through.
     */
    private long loadAdvertisementTime = 0;

    /**
     * The codes are matched as raw numbers in updateView (1 to 4 and 5 to 11), so a value changed
     * here must also change there.
     */
    public static final class HomeState {
        /**
         * 汪，没有宝宝信息
         */
        public static final int STATE_NO_BABY = 1;
        /**
         * 倒数日
         */
        public static final int STATE_COUNT_DOWN = 2;
        /**
         * 汪，没有选择疫苗
         */
        public static final int STATE_NO_PLAN = 3;
        /**
         * 所有疫苗已打完
         */
        public static final int STATE_COMPLETE = 4;
        /**
         * 预检阶段
         */
        public static final int STATE_PRE_CHECK = 5;
        /**
         * 无预约，直接到院
         */
        public static final int STATE_NO_APPOINT_CHECK_IN = 6;
        /**
         * 无码预约，网络预约
         */
        public static final int STATE_NO_CODE_CHECK_IN = 7;
        /**
         * 有码预约，二维码
         */
        public static final int STATE_QRCODE_CHECK_IN = 8;
        /**
         * 有码预约，条形码
         */
        public static final int STATE_BARCODE_CHECK_IN = 9;
        /**
         * 预约失效
         */
        public static final int STATE_APPOINTMENT_TIME_OVERDUE = 10;

        /**
         * 留观阶段
         */
        public static final int STATE_STAY_OBSERVE = 11;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // fragment is paused or stopped.
        EventBus.getDefault().register(this);
        isOnCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume after creation passes false, so the one-minute sync runs only on later
        // resumes.
        syncChildInfo(!isOnCreate);
        loadAdvertisement();
        statsHomePage(false);

        isOnCreate = false;

        if (homeView != null) {
            homeView.onResume();
        }
    }

    /**
     * Reports a home page visit for the current synchronized child unless one was already recorded
     * for today; renew forces a report. The date is stored on success and on error alike, so a
     * failed report is not retried that day. E.g. with today's date stored for the child, a resume
     * sends nothing, while a ChildBaseInfoEvent of type 4 sends again.
     */
    private void statsHomePage(boolean renew) {

        final Child child = getUser().getCurrentChild();
        if (child == null || !child.isSynchronized()) return;

        String lastUploadUse = statUploadTime.get(child.getId());
        // A child with no entry gets null, which never equals today's date, so its first visit is
        // always reported.
        if (renew || !TimeUtils.getDateNow().equals(lastUploadUse)) {
            API.statsHomePage(null, TimeUtils.getDateTimeNow(), child.getId(), new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    statUploadTime.put(child.getId(), TimeUtils.getDateNow());
                }

                @Override
                public void onError(HError error) {
                    statUploadTime.put(child.getId(), TimeUtils.getDateNow());
                }
            });
        }
    }

    /**
     * Fetches the home advertisements unless the last success was under a minute ago, then shows
     * the newest one not yet marked read and stores it as read. Only successful responses update
     * loadAdvertisementTime, so after an error the next resume asks again.
     */
    private void loadAdvertisement() {
        // 限制一分钟内请求一次
        if (System.currentTimeMillis() - loadAdvertisementTime < 60 * 1000) {
            return;
        }
        API.getHomeAdv(getActivity(), new ResponseListener<AdvertisementResponse>() {
            @Override
            public void onSuccess(AdvertisementResponse response) {
                // Stamped before the isAdded check, so a response that arrives after detach still
                // starts the one-minute wait.
                loadAdvertisementTime = System.currentTimeMillis();

                if (!isAdded()) {
                    return;
                }

                // A null list is ignored; an empty list simply finds nothing to show.
                if (response.getData() == null) {
                    return;
                }

                List<DBAdvertisement> advs = response.getData();
                // 根据创建时间的先后顺序进行排序
                Collections.sort(advs, new Comparator<DBAdvertisement>() {
                    @Override
                    public int compare(DBAdvertisement lhs, DBAdvertisement rhs) {
                        if (lhs.getCreateTime() == null || rhs.getCreateTime() == null) {
                            return 0;
                        }
                        return rhs.getCreateTime().compareTo(lhs.getCreateTime());
                    }
                });

                DBAdvertisementDao dao = DBFactory.sharedSessions().getDBAdvertisementDao();
                // All stored advertisements are loaded once and searched by id for each remote
                // entry.
                List<DBAdvertisement> localAdvs = dao.loadAll();

                // The loop stops at the first unread advertisement, so each response triggers at
                // most one dialog, and an id missing from the local table counts as unread. E.g.
                // remote [A newest, B] with A stored as read 1 and B not stored shows B.
                for (DBAdvertisement adv : advs) {
                    boolean isRead = false;
                    // 如果为0，则直接显示该广告
                    if (localAdvs != null && localAdvs.size() > 0) {
                        for (DBAdvertisement localAdv : localAdvs) {
                            // adv.getId() must be non-null for this equals call.
                            if (adv.getId().equals(localAdv.getId())) {
                                // 判断该广告是否已经显示过
                                if (localAdv.getRead() == 1) {
                                    isRead = true;
                                } else {
                                    isRead = false;
                                }
                                break;
                            }
                        }
                    }

                    // 如果没有显示过，则下载广告图片，进行显示
                    if (!isRead) {
                        downloadImageAndShowDialog(adv);
                        // Marked read before the image finishes loading, so an advertisement whose
                        // image never arrives is still not offered again.
                        adv.setRead(1);
                        // 保存为已显示
                        dao.insertOrReplace(adv);
                        break;
                    }
                }
            }

            @Override
            public void onError(HError error) {

            }
        });
    }

    /**
     * Loads the picture with Glide into a SimpleTarget; the dialog is built only in
     * onResourceReady, once the drawable is available.
     */
    private void downloadImageAndShowDialog(final DBAdvertisement adv) {
        Glide.with(getActivity()).load(adv.getPicture()).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                showAdvDialog(resource, adv);
            }
        });
    }

    /**
     * Shows at most one advertisement dialog at a time, and only while the fragment is attached.
     * The dialog ignores the back key; it closes through the image tap, which also opens the link,
     * or through the close button.
     */
    private void showAdvDialog(Drawable resource, final DBAdvertisement adv) {
        if (isAdded() && (advertisementDialog == null || !advertisementDialog.isShowing())) {
            advertisementDialog = new Dialog(getActivity(), R.style.RemindDialog);
            advertisementDialog.setCancelable(false);
            advertisementDialog.show();
            // The content is set after show(), and the findViewById calls below depend on this
            // layout.
            advertisementDialog.setContentView(R.layout.home_page_adv);

            ImageView imageView = (ImageView) advertisementDialog.findViewById(R.id.adv_image);
            imageView.setImageDrawable(resource);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advertisementDialog.cancel();
                    // linkType 0 opens the content link in WebActivity; any other value opens
                    // ArticleDetailActivity with the article id. Both receive whether type equals
                    // 1 as their final argument.
                    if (adv.getLinkType() == 0) {
                        WebActivity.launch(getActivity(), adv.getContentLink(), adv.getAdName(), null,
                                adv.getType() == 1);
                    } else {
                        ArticleDetailActivity.launch(getActivity(), adv.getArticleId(), adv.getContentLink(), adv.getAdName(),
                                adv.getType() == 1);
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
    }


    /**
     * Asks the current child to run its per-minute sync only when the flag is true; with no
     * current child it does nothing.
     */
    private void syncChildInfo(boolean checkSyncPerOneMinute) {
        Child currentChild = getUser().getCurrentChild();
        if (currentChild == null) {
            return;
        }
        if (checkSyncPerOneMinute) {
            currentChild.syncBabyInfoPerOneMinute();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        rootView = (FrameLayout) contentView;
        updateView();
    }

    /**
     * Recomputes the state and picks the view group for it; a code outside 1 to 11 leaves the
     * current view as it is. Every call also asks MessageManager to check unread notice messages.
     */
    private void updateView() {

        currentState = vaccinateState();


        switch (currentState) {
            case 1:
            case 2:
            case 3:
            case 4:
                initHomeCountDownView(currentState);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                initVaccinateProcessView(currentState);
                break;
        }

        MessageManager.getDefault().checkNoticeUnReadMsg();

    }

    /**
     * Keeps an existing countdown view and only refreshes it; a process view is destroyed first
     * and replaced by a fresh countdown view. E.g. going from state 5 to 2 destroys the process
     * view, inflates the countdown layout and updates it with type 2.
     */
    private void initHomeCountDownView(int type) {

        // 视图类型不同时先销毁旧视图
        if (homeView != null && homeView instanceof HomeInoculateProcessView) {
            homeView.onDestroy();
            homeView = null;
        }
        if (homeView == null) {
            // Inflated with no parent; removeAllViews and addView then make it rootView's only
            // child.
            homeView = (HomeCountdownView) getLayoutInflater().inflate(R.layout.home_page_countdown_view, null);
            homeView.setActivity(getActivity());
            rootView.removeAllViews();
            rootView.addView(homeView);
        }
        homeView.updateView(getUser().getCurrentChild(), type);
    }

    /**
     * Mirrors initHomeCountDownView for states 5 to 11: a countdown view is destroyed and
     * replaced, while an existing process view is reused.
     */
    private void initVaccinateProcessView(int type) {

        // 视图类型不同时先销毁旧视图
        if (homeView != null && homeView instanceof HomeCountdownView) {
            homeView.onDestroy();
            homeView = null;
        }
        if (homeView == null) {
            homeView = (HomeInoculateProcessView) getLayoutInflater().inflate(R.layout.home_page_inoculate_view, null);
            homeView.setActivity(getActivity());
            rootView.removeAllViews();
            rootView.addView(homeView);
        }
        homeView.updateView(getUser().getCurrentChild(), type);
    }


    /**
     * Derives the HomeState code from whether a child and a plan exist, today's vaccines,
     * stay-observe status, the next planned vaccines, the appointment, pre-check, the inoculation
     * step and the hour of day. Check-in and stay-observe states need an hour before 19, and
     * pre-check also needs an hour of at least 7; outside those windows the inoculation day shows
     * as a countdown.
     */
    private int vaccinateState() {

        int state;

        Child currentChild = getUser().getCurrentChild();
        if (!getUser().hasChild()) {
            state = HomeState.STATE_NO_BABY;
        } else if (!currentChild.hasVaccine()) {
            state = HomeState.STATE_NO_PLAN;
        } else {
            List<DBVaccine> currentVaccines = currentChild.getTodayVaccines();

            // 接种阶段
            if (currentVaccines != null && currentVaccines.size() > 0
                    && !currentChild.isStayObserved(TimeUtils.getDateNow())) {


                // If any of today's vaccines is complete, the hour is before 19 and today's step
                // is below 3, STATE_STAY_OBSERVE is returned at once and the later checks are
                // skipped. E.g. one of two vaccines complete at 15:00 with step 2 gives 11.
                List<DBVaccine> oldVaccines = new ArrayList<>();
                for (DBVaccine vaccine : currentVaccines) {                     // 打疫苗的支持多家，只要有一家打了就算
                    if (vaccine.getIsComplete() == 1) {
                        oldVaccines.add(vaccine);
                    }
                }

                if (oldVaccines.size() > 0 && TimeUtils.getHourOfDay() < 19
                        && currentChild.getInoculateStep(TimeUtils.getDateNow()) < 3) {
                    return HomeState.STATE_STAY_OBSERVE;
                }

            }

            // 留观阶段
            if (currentChild.showingStayObserve(TimeUtils.getDateNow())) {
                state = HomeState.STATE_STAY_OBSERVE;
            } else {
                // With no stay-observe display, the next planned vaccines decide; an empty or null
                // list means STATE_COMPLETE for srcType 0 and STATE_NO_PLAN otherwise.
                List<DBVaccine> dbVaccines = currentChild.getNextPlanVaccines();
                if (dbVaccines == null || dbVaccines.size() == 0) {
                    if (currentChild.getSrcType() == 0) {   // 接种过
                        state = HomeState.STATE_COMPLETE;
                    } else {
                        state = HomeState.STATE_NO_PLAN;    // 没有补种计划
                    }
                } else {
                    Appointment appointment = currentChild.getAppointment();
                    // Takes the first ten characters of the first planned vaccine's time, so that
                    // time string must have at least ten characters or substring throws.
                    String inoculateDay = dbVaccines.get(0).getInoculateTime().substring(0, 10);
                    int leftDays = VaccineUtils.calLeftDays(dbVaccines.get(0));

                    // An effective appointment, or one whose date matches the planned day,
                    // replaces both leftDays and inoculateDay, so the checks below use the
                    // appointment's date.
                    if (appointment.isEffective() || appointment.isMathInoculateDate(inoculateDay)) {
                        leftDays = appointment.getLeftDays();
                        inoculateDay = appointment.getDate();
                    }

                    // 接种日期比现在大则为倒数日
                    if (leftDays >= 1) {
                        // Any nonzero leftDays, future or past, gives STATE_COUNT_DOWN; only 0,
                        // the inoculation day itself, reaches the check-in logic. E.g. leftDays 3
                        // or -2 both give 2.
                        state = HomeState.STATE_COUNT_DOWN;
                    } else if (leftDays < 0) {
                        state = HomeState.STATE_COUNT_DOWN;
                    } else {
                        // 接种日当天
                        // 首先判断预检
                        if (currentChild.isPreChecked(inoculateDay)) {
                            // Pre-checked with an effective appointment for this day: overdue with
                            // step below 3 gives STATE_APPOINTMENT_TIME_OVERDUE; otherwise step
                            // below 2 before 19:00 gives the check-in state for the appointment's
                            // code type, else a countdown.
                            if (appointment.isEffective() && appointment.equal(inoculateDay)) {
                                // 预约失效
                                if (appointment.isAppointmentTimeOverdue() && currentChild.getInoculateStep(appointment.getDate()) < 3) {
                                    state = HomeState.STATE_APPOINTMENT_TIME_OVERDUE;
                                } else {
                                    if (currentChild.getInoculateStep(appointment.getDate()) < 2 && TimeUtils.getHourOfDay() < 19) {
                                        state = getCheckInType(appointment.codeType);
                                    } else {
                                        state = HomeState.STATE_COUNT_DOWN;
                                    }
                                }
                            } else {
                                // Pre-checked without a matching appointment: step below 2 before
                                // 19:00 gives check-in without an appointment.
                                if (currentChild.getInoculateStep(inoculateDay) < 2
                                        && TimeUtils.getHourOfDay() < 19) {
                                    state = HomeState.STATE_NO_APPOINT_CHECK_IN;
                                } else {
                                    state = HomeState.STATE_COUNT_DOWN;
                                }
                            }
                        } else {
                            if (TimeUtils.getHourOfDay() < 19
                                    && TimeUtils.getHourOfDay() >= 7
                                    && currentChild.getInoculateStep(inoculateDay) < 1) {
                                // Not pre-checked: the pre-check state needs an hour from 7 to 18
                                // and a step below 1. E.g. 06:30 or 19:10 gives a countdown.
                                state = HomeState.STATE_PRE_CHECK;
                            } else {
                                state = HomeState.STATE_COUNT_DOWN;   // 仅在接种时间段显示接种流程
                            }
                        }
                    }
                }
            }
        }
        return state;
    }

    /**
     * Maps codeType 0 to the barcode state, 1 to the QR code state and any other value to the
     * no-code check-in state.
     */
    private int getCheckInType(int codeType) {
        if (codeType == 0) {// 条形码
            return HomeState.STATE_BARCODE_CHECK_IN;
        } else if (codeType == 1) {// 二维码
            return HomeState.STATE_QRCODE_CHECK_IN;
        } else {// 网络预约
            return HomeState.STATE_NO_CODE_CHECK_IN;
        }
    }

    /**
     * Types 2 and 3 refresh only for the current child, or when no child remains and STATE_NO_BABY
     * is not already shown; type 4 always refreshes and forces a new home page report; other types
     * are ignored.
     */
    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        switch (event.type) {
            case 2:
            case 3:
                Child currentChild = getUser().getCurrentChild();
                if (currentChild == null) {
                    if (currentState != HomeState.STATE_NO_BABY) updateView();
                    return;
                }
                if (currentChild.getId() == event.getChildId()) {
                    updateView();
                }
                break;
            case 4:
                updateView();
                break;
        }

        if (event.type == 4) {
            statsHomePage(true);
        }
    }

    @Subscribe
    public void onEventMainThread(InoculateStepEvent event) {
        updateView();
    }

    /**
     * Refreshes only when the event concerns the current child.
     */
    @Subscribe
    public void onEventMainThread(ChildVaccineEvent event) {
        Child currentChild = getUser().getCurrentChild();
        if (currentChild != null && currentChild.getId().equals(event.getChildId())) {
            updateView();
        }
    }

    /**
     * Same rule as the vaccine event: refresh only for the current child.
     */
    @Subscribe
    public void onEventMainThread(ChildHospitalEvent event) {
        Child currentChild = getUser().getCurrentChild();
        if (currentChild != null && currentChild.getId().equals(event.getChildId())) {
            updateView();
        }
    }

    @Subscribe
    public void onEventMainThread(ChildAppointmentEvent event) {
        updateView();
    }

    /**
     * Type 5 passes event.data to the home view's message tag; the cast needs data to be a Long.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        switch (event.getType()) {
            case 5:
                if (homeView != null) {
                    homeView.updateMsgTag((Long) event.data);
                }
                break;
        }
    }


    /**
     * Forwards the stop to whichever home view is installed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (homeView != null) {
            homeView.onStop();
        }
    }

    /**
     * Unregisters from EventBus, pairing with the registration in onCreate, then lets the
     * installed home view release its own resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (homeView != null) {
            homeView.onDestroy();
        }
    }
}
