/*
 * Shows one child's next vaccination step on the home screen, using exactly one of several
 * sub-views: an appointment, a planned vaccine, a recommendation, a loading or failed view, or a
 * live ticket. refresh() copies the child's NextPlan into a field, and showNextPlan picks the
 * sub-view. showPlanView makes that sub-view the only visible one, and setCurrentUIState records
 * which kind it is in currentUIState. When the child has a hospital and that hospital's queue is
 * open, a single-thread scheduler polls ticket data every 5 seconds and swaps between the ticket
 * view and the plan views; onHide stops it and onShow checks again. Syncing vaccination info goes
 * through SyncCallback, which ends in refresh(). The needRefresh and syncing flags decide whether
 * the loading view starts a sync or shows a hint.
 */
package com.evrodor.module.home.ui.inoculation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultVaccineInventory;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.TimeValue;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.child.LoadCallback;
import com.evrodor.module.base.model.child.LoadResult;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.luckdraw.LuckDrawCache;
import com.evrodor.module.base.model.ticket.ChildCardCache;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.AppointmentLuckDraw;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ChildCardIconVo;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.TicketVo;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.home.widget.ItemCallback;
import com.evrodor.module.home.widget.NextVaccineListener;
import com.evrodor.module.home.widget.NextPlanItemView;
import com.evrodor.module.home.widget.VaccineAppointmentListener;
import com.evrodor.module.home.widget.VaccineNextPlanAppointmentView;
import com.evrodor.module.home.widget.VaccineNextPlanLoadingView;
import com.evrodor.module.home.widget.VaccineNextPlanNormalView;
import com.evrodor.module.home.widget.VaccineNextPlanRecommendView;
import com.evrodor.module.home.widget.VaccineNextPlanTicketView;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements many listener interfaces so that each sub-view can call back into this card; the show
 * methods register this card as the sub-view's listener each time they run.
 */
public class NextPlanCardView extends BaseInoculationView implements View.OnClickListener, VaccineAppointmentListener
        , ItemCallback, com.evrodor.module.home.widget.RefreshListener, com.evrodor.module.home.widget.ChildSelectListener
        , com.evrodor.module.home.widget.ViewClickListener, NextVaccineListener {

    public static final String LOADING_TEXT = "加载下一针";

    public static final String SET_PLAN_TEXT = "请设置下一针计划";

    public static final String LOAD_FAIL_TEXT = "加载下一针失败";

    public static final String RECOMMEND_TITLE = "当前月龄疫苗推荐";

    public static final String APPOINTMENT_TEXT = "预约";

    public static final String PLAN_TITLE = "下一针接种计划";

    public static final String ONLINE_QUEUE_TEXT = "在线取号";

    private RelativeLayout middleIconLayout;
    private TextView certTextView;

    private TextView appointmentTextView;
    private TextView middleIconText;

    private View luckDrawView;
    /**
     * Link of the hospital's card icon, set only by a successful icon lookup; clicking the icon
     * layout opens it only when it is non-null.
     */
    private String middleIconUrl;

    private Tip syncTip;
    /**
     * True until the loading view has started one sync for the current child; setChildId sets it
     * again on a child change, so each child gets one automatic sync from showLoadingPlan.
     */
    private boolean needRefresh;
    /**
     * While true, onRefresh starts no new sync, and showLoadingPlan keeps the loading look instead
     * of showing the set-plan or failed hint.
     */
    private boolean syncing;
    private Tip addHospitalTip;

    private BubbleTextView arrowBubble;
    /**
     * Plan taken from the child in refresh(); showNextPlan, the remark tips and the bubble read
     * it, so refresh() must run with a non-null child before any of them.
     */
    private NextPlan nextPlan;

    /**
     * Static, so it reaches the card only through its own field; it keeps the child id from the
     * moment the sync started so that events for a child no longer shown are ignored.
     */
    private static class SyncCallback implements LoadCallback {

        private final long childId;
        private NextPlanCardView view;


        private SyncCallback(NextPlanCardView view, long childId) {
            this.view = view;
            this.childId = childId;
        }

        @Override
        public void onStart() {
            // Compared with the card's current childId; if the user switched children during the
            // sync, the loading state is not shown.
            if (childId == view.childId) {
                view.onSyncStart();
            }
        }

        @Override
        public void onCancel() {
            if (childId == view.childId) {
                view.onSyncStart();
            }
        }

        @Override
        public void onFinish(Object result) {
            // The result's content is never read; only the call itself matters.
            onSyncResult((LoadResult) result);
        }

        public void onSyncResult(LoadResult result) {
            // The first matching result clears the view reference, so any later call does nothing.
            // A result for a different child keeps the reference and also does nothing.
            if (view != null && childId == view.childId) {


                view.onSyncFinish();
                view = null;
            }
        }
    }

    public NextPlanCardView(Context context, long childId) {
        super(context, childId);
        // Starts in the plan state, the same state showLoadingPlan sets, so a first switch to the
        // loading view counts as no change and sends no impression event.
        currentUIState = STATE_PLAN;
    }

    @Override
    protected void initViews() {
        // Set here so that the first time the loading view is shown, it starts a sync.
        needRefresh = true;
        initTips();
        arrowBubble = (BubbleTextView) findViewById(R.id.zt);
        normalPlanView = (VaccineNextPlanNormalView) findViewById(R.id.a1u);
        appointmentView = (VaccineNextPlanAppointmentView) findViewById(R.id.ch);
        loadingView = (VaccineNextPlanLoadingView) findViewById(R.id.y5);
        recommendView = (VaccineNextPlanRecommendView) findViewById(R.id.a86);
        ticketView = (VaccineNextPlanTicketView) findViewById(R.id.ag8);
        arrowBubble.setOnClickListener(view -> hideBubble(view));
        initButtons();
    }

    private void hideBubble(View view) {
        arrowBubble.setVisibility(GONE);
    }

    private void initTips() {
        syncTip = (Tip) findViewById(R.id.aew);
        addHospitalTip = (Tip) findViewById(R.id.ah);
        syncTip.setOnClickListener(this);
        addHospitalTip.setOnClickListener(this);

        // Touching outside opens the add-by-phone screen for this child. A tip click stores a
        // per-child flag, so updateTips keeps this tip hidden for that child from then on.
        syncTip.setOnTipClickListener(new Tip.OnTipClickListener() {
            @Override
            public void onTouchOutside() {
                Child child = getChild();
                // getChild() is used here without a null check, so this needs a child whenever the
                // tip can be touched.
                ChildRouter.openAddByPhoneFull((Activity) getContext(),
                        AccountManager.getInstance().getUser().getPhoneNumber(), childId, child.getBirthday(),
                        child.getFOrTempChildCode(), child.getRegionId(), child.getRelativeId(), child.getRelativeName());
                Analytics.onEvent("index_buchongtiaoma_c");
            }

            @Override
            public void onTipClick() {
                OccurRecordCache.addFlag(PromptKey.buildKey("app_home_child_sync_tip", childId));
            }
        });

        addHospitalTip.setOnTipClickListener(new Tip.OnTipClickListener() {
            @Override
            public void onTouchOutside() {
                Child child = getChild();
                // A synchronized child with no hospital goes to the no-hospital screen; any other
                // child is sent to pick a vaccination hospital.
                if (child.isSynchronized()) {
                    ChildNoHospitalActivity.start(getContext(), child.getId());
                } else {
                    HospitalRouter.openSelectVaccinationHospital(getContext(), child.getId());
                }

            }

            @Override
            public void onTipClick() {
                OccurRecordCache.addFlag(PromptKey.buildKey("app_home_child_add_hospital_tip", childId));
            }
        });
    }

    private void initButtons() {
        luckDrawView = findViewById(R.id.cz);
        middleIconLayout = (RelativeLayout) findViewById(R.id.a_i);
        middleIconLayout.setOnClickListener(this);

        certTextView = (TextView) findViewById(R.id.ak_);
        certTextView.setOnClickListener(this);
        appointmentTextView = (TextView) findViewById(R.id.alb);
        appointmentTextView.setOnClickListener(this);

        middleIconText = (TextView) findViewById(R.id.akf);
    }


    @Override
    public void refresh() {

        // nextPlan is replaced only for a non-null child. With no child, the last plan stays and
        // nothing else changes, because updateTips does nothing for null.
        Child child = getChild();
        if (child != null) {
            nextPlan = child.getNextPlan();
            showNextPlan(child);
            if (child.getHospitalId() != null) {
                // The queue is checked only when the child has a hospital, so a child without one
                // never starts polling from here.
                getSAASTicketOpenQueue();
            }
        }
        updateTips(child);
    }

    public void updateTips(Child child) {
        if (child != null) {
            // Sync tip case: an unsynchronized child that can scan and passes isNewborn, meaning
            // the first getYmd value is below 7.
            boolean hasNewChild = !child.isSynchronized() && child.canScan() && isNewborn(child);
            // True when the child has no hospital id, which is the case the add-hospital tip is
            // for.
            boolean hasChildHospital = child.getHospitalId() == null;
            if (hasNewChild && !OccurRecordCache.containsFlag(PromptKey.buildKey("app_home_child_sync_tip", childId))) {
                syncTip.setVisibility(VISIBLE);
            } else {
                syncTip.setVisibility(GONE);
            }
            if (hasChildHospital && !OccurRecordCache.containsFlag(PromptKey.buildKey("app_home_child_add_hospital_tip", childId))) {
                addHospitalTip.setVisibility(VISIBLE);
            } else {
                addHospitalTip.setVisibility(GONE);
            }
            // When both tips are visible, the sync tip gets the R.dimen.cc top margin. Otherwise
            // the margin is reset to 0, so an earlier offset does not remain after one tip goes
            // away.
            if (syncTip.getVisibility() == VISIBLE && addHospitalTip.getVisibility() == VISIBLE) {
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) syncTip.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.cc);
                syncTip.requestLayout();
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) syncTip.getLayoutParams();
                layoutParams.topMargin = 0;
                syncTip.requestLayout();
            }
        }

    }

    /**
     * Called from onShow. The icon lookup is asynchronous: a non-null result shows the icon
     * layout, while a null result or a failure leaves its visibility unchanged. The button texts
     * are set right away from the appointment state and the sync state.
     */
    private void updateCardIcon(Child child) {
        if (child != null) {
            if (child.getHospitalId() != null) {
                ChildCardCache.getInstance().getChildCardIcon(child.getHospitalId(), new ResultCallback<ChildCardIconVo>() {
                    @Override
                    public void onSuccess(int code, ChildCardIconVo res, boolean isHit) {
                        if (res != null) {
                            middleIconLayout.setVisibility(VISIBLE);
                            middleIconUrl = res.linkUrl;
                            middleIconText.setText(res.title);
                            // The impression is logged only if the card is visible when the result
                            // arrives; onShow logs it again whenever the layout is visible.
                            if (visible) {
                                Analytics.trackEventWithTwoValues("index_card_middleicon_s", middleIconText.getText().toString(),
                                        getChildHospitalId());
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });

            } else {
                middleIconLayout.setVisibility(GONE);
            }

            if (child.getAppointment().isEffective()) {
                appointmentTextView.setText(R.string.bh);
            } else {
                appointmentTextView.setText(R.string.jx);
            }
            if (child.isSynchronized()) {
                certTextView.setText(R.string.s3);
            } else {
                certTextView.setText(R.string.s9);
            }
        } else {
            appointmentTextView.setText(R.string.jx);
            certTextView.setText(R.string.s9);
        }

    }

    /**
     * Asks whether the child's hospital has its queue open. If open, polling starts, and a second
     * start does nothing. If closed, polling stops and a visible ticket view falls back to the
     * plan views. A failure changes nothing.
     */
    private void getSAASTicketOpenQueue() {
        Child child = getChild();
        if (child == null) {
            return;
        }
        ChildCardCache.getInstance().getQueueOpen(child.getHospitalId(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int code, Boolean open, boolean hit) {
                // open is unboxed here, so a successful call must deliver a non-null Boolean.
                if (open) {
                    startTicketPolling();
                } else {
                    stopTicketPolling();
                    if (currentUIState == STATE_TICKET) {
                        showNextPlan(child);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Non-null only while polling. Start and stop use null as the running flag, so at most one
     * scheduler exists per card.
     */
    private ScheduledExecutorService ticketScheduler;

    // Polls the hospital's ticket queue every 5 seconds.
    private void startTicketPolling() {

        // This guard makes the repeated calls from refresh() and onShow harmless while a scheduler
        // is running.
        if (ticketScheduler == null) {
            ticketScheduler = Executors.newScheduledThreadPool(1);
            ticketScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {

                    Child child = getChild();
                    if (child == null) {
                        return;
                    }

                    // A synchronized child is looked up by getFchildno, any other child by
                    // getVchildCode.
                    String ticketCode = child.getFchildno();
                    if (!child.isSynchronized()) {
                        ticketCode = child.getVchildCode();
                    }

                    ChildCardCache.getInstance().getTicket(ticketCode, childId,
                            child.getHospitalId(), new ResultCallback<TicketVo>() {
                                @Override
                                public void onSuccess(int code, TicketVo res, boolean hit) {
                                    if (res != null) {
                                        // A ticket counts as present when either list has entries.
                                        // For example, an empty vaccinationList with one
                                        // childProtectList entry still shows the ticket.
                                        if ((res.vaccinationList != null && res.vaccinationList.size() != 0)
                                                || (res.childProtectList != null && res.childProtectList.size() != 0)) {
                                            // The view is rebound only when entering the ticket
                                            // state or when the ticket differs, by equals, from
                                            // the one on screen, so an unchanged poll every 5
                                            // seconds does not rebind the view.
                                            if (currentUIState != STATE_TICKET ||
                                                    (currentUIState == STATE_TICKET &&
                                                            !res.equals(ticketView.getCurrentTicketVo()))) {
                                                showTicket(child, res);
                                            }
                                        } else {
                                            // An empty ticket while in the ticket state falls back
                                            // to the plan views; a null result changes nothing.
                                            if (currentUIState == STATE_TICKET) {
                                                showNextPlan(child);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    if (currentUIState == STATE_TICKET) {
                                        showNextPlan(child);
                                    }
                                }
                            });
                }
            }, 0, 5, TimeUnit.SECONDS);
        }


    }

    /**
     * shutdownNow interrupts the task in progress and cancels later runs. Setting the field to
     * null lets startTicketPolling create a new scheduler next time. The countdown is stopped only
     * when a scheduler existed.
     */
    private void stopTicketPolling() {
        if (ticketScheduler != null) {
            ticketScheduler.shutdownNow();
            ticketScheduler = null;
            ticketView.stopCountdown();
        }

    }

    /**
     * Order of priority: an effective appointment, then a planned vaccine, then a recommendation,
     * otherwise the loading view. It reads the nextPlan field, so refresh() must have set it. The
     * luck-draw check runs after every choice.
     */
    private void showNextPlan(Child child) {
        if (child.getAppointment().isEffective()) {
            showAppointment(child, child.getAppointment());
        } else {
            if (nextPlan.hasPlanVaccine()) {
                showNormalPlan(child, nextPlan);
            } else if (nextPlan.hasRecommendVaccine()) {
                showRecommendPlan(child, nextPlan);
            } else {
                showLoadingPlan(child, nextPlan);
            }
        }
        updateLuckDraw(child);
    }

    @Override
    void setChildId(long childId) {
        // Moving to a different child turns the automatic sync back on and clears syncing, so a
        // sync still running for the old child cannot block the new one; SyncCallback drops the
        // old child's results by id.
        if (this.childId != childId) {
            needRefresh = true;
            syncing = false;
        }
        super.setChildId(childId);
    }

    @Override
    public void onChildSelected(Child child) {
        // Opens the table for this card's childId; the child passed in is not used.
        VaccineRouter.openVaccineTable(getContext(), childId, true);
    }

    /**
     * Shows the change button while the queue detail loads, then the ticket button in either case.
     * isForce marks a refresh the user asked for and adds a success or failure toast.
     */
    @Override
    public void onAppointmentToggle(VaccineNextPlanAppointmentView view, Appointment appointment, boolean isForce) {
        view.showChangeButton();
        AppointmentRepository.getInstance().fetchInLineDetail(appointment, new ResultCallback<AppointmentInLineDetail>() {
            @Override
            public void onSuccess(int code, AppointmentInLineDetail res, boolean hit) {

                view.showTicketButton();
                // The time hint is shown only if this is still the child's current appointment by
                // id, so a late response for a replaced appointment is not displayed.
                if (AppointmentRepository.getInstance().getAppointment(appointment.getChildId()).getAppointmentId() == appointment.getAppointmentId()) {
                    view.showTimeHint(appointment, res);
                }
                if (isForce) {
                    ToastUtils.showToast("刷新成功");
                }

            }

            @Override
            public void onFail(int code, String msg) {
                view.showTicketButton();
                if (isForce) {
                    ToastUtils.showToast("刷新失败");
                }
                view.showHintText();
            }
        });
    }

    @Override
    public void onAppointmentClick(VaccineNextPlanAppointmentView view, Appointment appointment) {

        // The view expands only when the hospital is found and getIsShowNum is true; a null
        // hospital or a failure collapses it.
        HospitalCache.getInstance().fetchHospital(appointment.getHospitalId(), new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital res, boolean hit) {
                if (res != null && res.getIsShowNum()) {
                    view.expand();
                } else {
                    view.collapse();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                view.collapse();
            }
        });
    }

    @Override
    public void onNextVaccinesLoaded(Long hospitalId, List<DBNextVaccine> nextVaccines) {
        // Inventory is loaded only for a non-empty list. It is applied to whichever plan view is
        // current when the response arrives, which may not be the view that asked.
        if (nextVaccines != null && nextVaccines.size() > 0) {
            InventoryManager.getInstance().loadVaccineInventory(hospitalId, nextVaccines, new ResultCallback<ResultVaccineInventory>() {
                @Override
                public void onSuccess(int code, ResultVaccineInventory res, boolean hit) {
                    if (currentPlanView != null && res != null) {
                        currentPlanView.setVaccineInventoryList(res.vaccineList);
                    }
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void onDataReceived(NextPlanItemView<?> itemView) {
        // Each data delivery sends index_card_c with the current view's path, which is null when
        // there is no current view or the view has no path.
        EventBuilder.create("index_card_c").withPath(getNextPlanCardPath()).send();
    }

    @Override
    public void onViewClicked(View v) {
        // Clicks passed up from sub-views show or hide the remark bubble under the clicked view.
        toggleBubble(v);
    }


    /**
     * Codes for currentUIState; only equality is used. PLAN means the loading view before a sync
     * has settled; USER_MOD and AUTO mean the loading view after a sync, showing the set-plan hint
     * or the failed hint.
     */
    private final int STATE_PLAN = 0x01;
    private final int STATE_USER_MOD = 0x02;
    private final int STATE_AUTO = 0x03;
    private final int STATE_RECOMMEND = 0x04;
    private final int STATE_APPOINTMENT = 0x05;
    private final int STATE_NORMAL_PLAN = 0x06;
    private final int STATE_TICKET = 0x07;


    private int currentUIState;
    /**
     * The one sub-view currently visible. Analytics paths, inventory updates and visibility
     * changes go to it.
     */
    private NextPlanItemView<?> currentPlanView;
    private VaccineNextPlanNormalView normalPlanView;
    private VaccineNextPlanAppointmentView appointmentView;
    private VaccineNextPlanLoadingView loadingView;
    private VaccineNextPlanRecommendView recommendView;
    private VaccineNextPlanTicketView ticketView;


    @Override
    public void onRefresh() {
        // Skipped while a sync runs. syncing is not set here; it becomes true when
        // SyncCallback.onStart calls onSyncStart.
        if (!syncing) {
            Child child = getChild();
            if (child != null) {
                child.syncVaccinationInfo(new SyncCallback(this, childId), true);
            }
        }
    }

    private <T> void showPlanView(NextPlanItemView<T> view, Child child, T data) {
        // The previous view is hidden only when it is a different view, so rebinding the same
        // view, such as for a changed ticket, never sets it to GONE. bind runs on every call, even
        // for the view already current.
        if (currentPlanView != null && currentPlanView != view) {
            currentPlanView.setVisibility(GONE);
        }
        view.setVisibility(View.VISIBLE);
        view.bind(child, data);
        currentPlanView = view;
    }

    /**
     * Three outcomes. On the first showing per child, it starts a sync. While a sync runs, it only
     * rebinds. After a sync with still no plan, it shows the set-plan hint for a user-modified
     * plan and the failed hint otherwise. Example: new child, needRefresh true, sync starts;
     * onSyncFinish calls refresh(), which comes back here with both flags false and shows a hint.
     */
    private void showLoadingPlan(Child child, NextPlan nextPlan) {
        setCurrentUIState(STATE_PLAN);
        showPlanView(loadingView, child, nextPlan);
        loadingView.setOnNextPlanSetListener(this);
        loadingView.setOnNextPlanRefreshClickListener(this);
        if (needRefresh) {
            needRefresh = false;
            // syncing is set before the sync call so that an onRefresh arriving early cannot start
            // a second sync.
            syncing = true;
            child.syncVaccinationInfo(new SyncCallback(this, childId), true);
        } else if (!syncing) {
            if (nextPlan.isUserMod()) {
                setCurrentUIState(STATE_USER_MOD);
                loadingView.showSetPlanHint();
            } else {
                setCurrentUIState(STATE_AUTO);
                loadingView.showLoadFailed();
            }
        }
    }

    private void onSyncStart() {
        syncing = true;
        loadingView.showLoading();
    }

    private void onSyncFinish() {
        // Clearing syncing before refresh() lets showLoadingPlan pick a final hint instead of
        // waiting again.
        syncing = false;
        refresh();
    }

    private void showRecommendPlan(Child child, NextPlan nextPlan) {
        setCurrentUIState(STATE_RECOMMEND);
        recommendView.setOnNextPlanChangedListener(this);
        recommendView.setOnNextPlanSetListener(this);
        recommendView.setOnNextPlanClickListener(this);
        showPlanView(recommendView, child, nextPlan);
        // The remark tip and its click listener are set only when the plan has a remark; otherwise
        // the tip is hidden.
        if (!TextUtils.isEmpty(this.nextPlan.getRemark())) {
            recommendView.setOnNextPlanTipClickListener(this);
            recommendView.showTip();
        } else {
            recommendView.hideTip();
        }
    }

    private void showAppointment(Child child, Appointment appointment) {
        setCurrentUIState(STATE_APPOINTMENT);
        appointmentView.setOnAppointmentTicketListener(this);
        appointmentView.setOnNextPlanChangedListener(this);
        appointmentView.setOnNextPlanClickListener(this);
        showPlanView(appointmentView, child, appointment);
    }

    private void showNormalPlan(Child child, NextPlan nextPlan) {
        setCurrentUIState(STATE_NORMAL_PLAN);
        normalPlanView.setOnNextPlanChangedListener(this);
        normalPlanView.setOnNextPlanClickListener(this);
        normalPlanView.setOnNextPlanClickListener(this);
        showPlanView(normalPlanView, child, nextPlan);
        if (!TextUtils.isEmpty(this.nextPlan.getRemark())) {
            normalPlanView.setOnNextPlanTipClickListener(this);
            normalPlanView.showTip();
        } else {
            normalPlanView.hideTip();
        }
    }

    /**
     * The luck-draw entry is shown only when a result matches the child's hospital id. A null or
     * non-matching result leaves its visibility unchanged, and a failure hides it. With no
     * hospital, no request is made.
     */
    private void updateLuckDraw(Child child) {
        Hospital hospital = child.getVaccinationHospital();
        if (hospital != null) {
            LuckDrawCache.getInstance().loadLuckDraw(hospital.getId(), hospital.getRegionId(), new ResultCallback<AppointmentLuckDraw>() {
                @Override
                public void onSuccess(int code, AppointmentLuckDraw res, boolean hit) {
                    if (res != null && hospital.getId().equals(res.hospitalId)) {
                        luckDrawView.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    luckDrawView.setVisibility(GONE);
                }
            });
        }
    }

    private void showTicket(Child child, TicketVo ticketVo) {
        setCurrentUIState(STATE_TICKET);
        showPlanView(ticketView, child, ticketVo);
    }

    private void setCurrentUIState(int currentUIState) {
        // The impression event is sent only on a real state change and only while the card is
        // visible.
        if (this.currentUIState != currentUIState) {
            this.currentUIState = currentUIState;

            if (visible) {
                EventBuilder.create("index_card_s").withPath(getNextPlanCardPath()).send();
            }
        }
        // The TimeValue event is posted on every call with the child id: 1 for the ticket state, 0
        // otherwise. The ticket state also touches a per-child record.
        if (this.currentUIState == STATE_TICKET) {
            OccurRecordCache.touchRecord("child_has_show_access_button", String.valueOf(childId));
            EventBus.getDefault().post(new TimeValue(1, childId));
        } else {
            EventBus.getDefault().post(new TimeValue(0, childId));
        }

    }

    @Override
    protected void onShow() {
        // Logs the impressions, tells the current sub-view it is visible, checks the ticket queue
        // again (restarting polling that onHide stopped), and updates the icon and the button
        // texts.
        super.onShow();
        EventBuilder.create("index_card_s").withPath(getNextPlanCardPath()).send();

        Analytics.trackEventWithTwoValues("index_jiezhongzheng_s", getChildHospitalId(), certTextView.getText().toString());

        if (middleIconLayout.getVisibility() == VISIBLE) {
            Analytics.trackEventWithTwoValues("index_card_middleicon_s", middleIconText.getText().toString(),
                    getChildHospitalId());
        }

        if (currentPlanView != null) {
            currentPlanView.onPagerViewVisibleChanged(true);
        }
        getSAASTicketOpenQueue();

        Child child = getChild();
        if (child != null) {
            updateCardIcon(child);
        }

        if (syncTip.getVisibility() == VISIBLE || addHospitalTip.getVisibility() == VISIBLE) {
            Analytics.onEvent("index_buchongtiaoma_s");
        }


    }

    @Override
    protected void onHide() {
        super.onHide();
        // Stops polling so that no background task runs while hidden; onShow can start it again
        // through getSAASTicketOpenQueue.
        stopTicketPolling();
        if (currentPlanView != null) {
            currentPlanView.onPagerViewVisibleChanged(false);
        }
    }

    private void toggleBubble(final View view) {
        // The bubble is shown only when the plan has a remark. It is positioned once with the
        // current sizes, then again in a one-time pre-draw listener after the new text is
        // measured; returning false cancels that frame so the bubble is not drawn at the old
        // position.
        if (arrowBubble.getVisibility() != VISIBLE) {
            if (!TextUtils.isEmpty(nextPlan.getRemark())) {
                arrowBubble.setText(nextPlan.getRemark());
                arrowBubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        arrowBubble.getViewTreeObserver().removeOnPreDrawListener(this);
                        positionBubble(view);
                        return false;
                    }
                });
                positionBubble(view);
                arrowBubble.setVisibility(VISIBLE);
            }
        } else {
            arrowBubble.setVisibility(GONE);
        }

    }

    private void positionBubble(View view) {
        // The bubble is centered on the view but kept at least at the default margin. Example:
        // view left 100, width 60, so center 130; bubble width 200 gives 130 - 100 = 30, which is
        // raised to defaultMargin if that is larger.
        int viewCenterX = view.getLeft() + view.getMeasuredWidth() / 2;
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.jc);
        int leftMargin = Math.max(viewCenterX - arrowBubble.getMeasuredWidth() / 2, defaultMargin);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowBubble.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        ViewParent viewParent = view.getParent();
        // Top is the view's bottom, plus the parent's top when the parent is a View, placing the
        // bubble just below the clicked view.
        if (viewParent instanceof View) {
            View parentView = (View) viewParent;
            layoutParams.topMargin = view.getBottom() + parentView.getTop();
        } else {
            layoutParams.topMargin = view.getBottom();

        }
        int arrowImgWidth = getResources().getDimensionPixelSize(R.dimen.cx);
        int withRatio = getResources().getDimensionPixelSize(R.dimen.kz);
        // Arrow offset is the view center relative to the bubble's left edge, minus the kz
        // dimension and half the arrow image width (>> 1 halves it).
        arrowBubble.setArrowPosition(viewCenterX - leftMargin - withRatio - (arrowImgWidth >> 1));
        arrowBubble.requestLayout();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.a_i) {
            if (middleIconUrl != null) {
                WebNavigator.open(getContext(), middleIconUrl, (UrlBuilder) null, false);
            }
            Analytics.trackEventWithTwoValues("index_card_middleicon_c", middleIconText.getText().toString(),
                    getChildHospitalId());
        } else if (viewId == R.id.ak_) {
            Analytics.trackEventWithTwoValues("index_jiezhongzheng_c", getChildHospitalId(), certTextView.getText().toString());
            VaccineRouter.openVaccineTableForChild(getContext(), childId);
        } else if (viewId == R.id.alb) {
            // The appointment comes from the repository and is null-checked. An effective one
            // opens its detail; in every other case the booking screen opens, and the event is
            // sent only when there is a child.
            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
            if (appointment != null && appointment.isEffective()) {
                EventBuilder.create("index_yuyue_detail_c").withId(childId).withChildId(childId).send();
                AppointmentRouter.openAppointmentDetail(getContext(), appointment.getAppointmentId(), childId);
            } else {
                Child child = getChild();
                if (child != null) {
                    EventBuilder.create("index_yuyue_c").withId(childId).withChildId(childId).withType(child.getHospitalId()).send();
                }
                AppointmentRouter.openMakeAppointment(getContext(), childId, false);
            }

        }
    }

    /**
     * True only for a non-null child whose getYmd array is non-empty with a first value below 7; a
     * null child or a null or empty array gives false.
     */
    private boolean isNewborn(Child child) {
        if (child != null) {
            int[] ymd = child.getYmd();
            return ymd != null && ymd.length > 0 && ymd[0] < 7;
        }
        return false;
    }

    private Long getChildHospitalId() {
        Child child = getChild();
        if (child != null) {
            return child.getHospitalId();
        }
        return null;
    }

    /**
     * Returns null when there is no current view or it has no path; the analytics builders receive
     * that null as the path.
     */
    private String getNextPlanCardPath() {
        if (currentPlanView != null) {
            UrlBuilder path = currentPlanView.getPath();
            if (path != null) {
                return path.build();
            }
        }
        return null;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.eo;
    }
}
