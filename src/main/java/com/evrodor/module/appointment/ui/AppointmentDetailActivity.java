/*
 * Shows one child's vaccination appointment as a list of typed header rows, and runs the cancel,
 * reschedule and QR code flows from it. onCreate reads the appointment and child ids and calls
 * loadAppointment. Its success fills the shared appointment field, rebuilds the rows in
 * populateItems, posts insuranceLoader (which then loads the ad) and fetches the hospital's
 * online-number config, which updateOnlineNumberItem uses to switch rows 8 and 9. Row clicks come
 * back through AppointmentItemAdapter.AppointmentItemListener. Cancelling goes through
 * checkAppointment, then the reason screen under REQUEST_CANCEL, then an optional order cancel
 * using cancelCode, then completeAppointment and a reload.
 */
package com.evrodor.module.appointment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.appointment.model.AppointmentFlags;
import com.evrodor.module.appointment.presenter.AppointmentDetailPresenter;
import com.evrodor.module.appointment.widget.AppointmentQrcodeDialog;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;
import com.evrodor.module.base.api.response.result.ResultAppointmentAd;
import com.evrodor.module.base.api.response.result.ResultHospitalOnlineNumberConfig;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.insurance.InsuranceModel;
import com.evrodor.module.base.model.grow.order.OrderRepository;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约的详情
 */
@Route(path = "/appointment/activity/detail")
public class AppointmentDetailActivity extends ActionBarActivity implements AppointmentItemAdapter.AppointmentItemListener {
    /**
     * Request code for AppointmentDetailChooseReasonActivity; its OK result carries "reasonIndex"
     * and is handled in onActivityResult.
     */
    private static final int REQUEST_CANCEL = 991;
    /**
     * Request code passed to AppointmentRouter.openQrCode; an OK result with the same appointment
     * code sets the local status to 3.
     */
    private static final int REQUEST_QRCODE = 992;
    private AppointmentItemAdapter adapter;
    /**
     * Null until the first successful fetch. Later fetches fill this same instance, so the
     * RangeKey headers built with it see the new values.
     */
    private Appointment appointment;
    private long appointmentId;
    private long childId;
    /**
     * Copy of appointment.getStatus() taken in populateItems. Status 1 enables the online-number
     * rows and status 4 selects the cancelled-page linkage.
     */
    private int appointmentStatus;
    /**
     * Taken from the "back_to_home_vaccination" extra; when true, back opens the main screen
     * instead of the default back handling.
     */
    private boolean backToHome;
    private Tip tipView;
    /**
     * Stays null when the child is not found in the current user's account, and is passed as is to
     * loadLinkage.
     */
    private String childBirthday;
    /**
     * Rebuilt only when the appointment has a vaccine list; otherwise the previous value, possibly
     * null, is kept.
     */
    private List<String> vaccinationIds;
    /**
     * Null until the config request succeeds. It decides whether type 9 or type 8 is shown on the
     * vaccination day, and what getSource returns.
     */
    private ResultHospitalOnlineNumberConfig onlineNumberConfig;
    /**
     * Set only by a FLAG_BIT_12 check result and reset to null at each cancel attempt; used to
     * cancel the order before the appointment.
     */
    private String cancelCode;
    /**
     * Set when the online-number web page is opened, so that returning to this screen reloads the
     * appointment once.
     */
    private boolean needReloadOnResume;

    private EmptyView emptyView2;

    private AppointmentDetailPresenter appointmentPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to -1 when the extra is missing. Either one missing closes the screen
        // before the layout or presenter exist, which is why reportPageTrace and onDestroy
        // null-check the presenter.
        appointmentId = getIntent().getLongExtra("appointmentId", -1);
        childId = getIntent().getLongExtra("childId", -1);
        if (appointmentId == -1 || childId == -1) {
            finish();
            return;
        }

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            childBirthday = child.getBirthday();
        }

        backToHome = getIntent().getBooleanExtra("back_to_home_vaccination", false);

        setContentView(R.layout.aa);
        setTitle(R.string.bh);
        // Built before loadAppointment because the fetch callbacks and every click handler call
        // into it.
        appointmentPresenter = new AppointmentDetailPresenter(this);
        emptyView2 = findViewById(R.id.mt);
        tipView = (Tip) findViewById(R.id.agh);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.a8r);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppointmentItemAdapter(this);
        adapter.setTitleHelper(getTitleHelper());
        recyclerView.setAdapter(adapter);

        // 从预约页面进入时
        if (getIntent().getBooleanExtra("from_make_appointment", false)) {
            // A push reminder is scheduled only when arriving from booking; onDestroy calls
            // cancelPushReminder.
            appointmentPresenter.schedulePushReminder();
        }

        loadAppointment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needReloadOnResume) {
            // The flag is cleared before reloading, so one return from the web page triggers one
            // reload.
            needReloadOnResume = false;
            loadAppointment();
        }
    }

    public EmptyView getEmptyView2() {
        return emptyView2;
    }

    /**
     * Fetches the appointment and refreshes every row that depends on it. Besides onCreate, it is
     * called on resume, after a completed cancel and after createNextPlan.
     */
    public void loadAppointment() {
        appointmentPresenter.requestCancel();

        AppointmentRepository.getInstance().fetchAppointment(childId, appointmentId, new ResultCallback<Appointment>() {
            @Override
            public void onSuccess(int requestType, Appointment response, boolean isFromCache) {
                appointmentPresenter.confirmVaccine();
                if (response != null) {
                    // The first result becomes the instance; later results are merged into it with
                    // fill, so existing references stay valid.
                    if (appointment == null) {
                        appointment = response;
                    } else {
                        appointment.fill(response);
                    }
                    populateItems();

                    // The insurance and ad chain is posted only while the presenter reports not
                    // vaccinated. setVaccinated(true) follows each successful fetch.
                    if (!appointmentPresenter.getVaccinated()) {
                        removeRunnable(insuranceLoader);
                        // Removing first keeps repeated reloads from queuing the runnable twice.
                        // The run reads appointment when it fires, 180 ms later.
                        postRunnableDelayed(insuranceLoader, 180);
                    }

                    // Requested after populateItems so that updateOnlineNumberItem can remove
                    // header types 1 to 3, which populateItems has just added.
                    loadOnlineNumberConfig();
                    appointmentPresenter.setVaccinated(true);
                }
            }

            @Override
            public void onFail(int requestType, String message) {
                // A failed fetch goes only to checkVaccineCode with the message; no rows are
                // changed here.
                appointmentPresenter.checkVaccineCode(message);
            }
        });
    }

    private List<String> collectVaccineCodes() {
        // Returns an empty list when there is no appointment or vaccine list; otherwise one code
        // per vaccine, in list order, with duplicates kept.
        List<String> vaccineCodeList = new ArrayList<String>();
        if (appointment != null && appointment.getVaccList() != null) {
            for (DBAppointmentVaccine vaccine : appointment.getVaccList()) {
                vaccineCodeList.add(vaccine.getVaccCode());
            }
        }
        return vaccineCodeList;
    }

    /**
     * hasOrder is 1 when the insurance response had an orderInfo, and 0 otherwise.
     */
    private void loadAppointmentAd(Long hospitalId, List<String> vaccineCodeList, int hasOrder) {
        AdvertisementManager.getInstance().loadAppointmentAd(hospitalId, vaccineCodeList, hasOrder, new ResultCallback<ResultAppointmentAd>() {
            @Override
            public void onSuccess(int requestType, ResultAppointmentAd response, boolean isFromCache) {
                // The ad row (type 2) is set only for a non-empty title. A null or empty-title
                // response removes it, while a failed request leaves the current row.
                if (response != null && !TextUtils.isEmpty(response.adTitle)) {
                    adapter.setHeader(new RangeKey(2, 2, response));
                } else {
                    adapter.removeHeaderTypes(2);
                }
            }

            @Override
            public void onFail(int requestType, String message) {

            }
        });
    }

    /**
     * Held in a final field so that the same instance can be removed on reload and in onDestroy.
     */
    private final Runnable insuranceLoader = new Runnable() {
        @Override
        public void run() {
            // Codes are collected when the runnable fires, from the appointment current at that
            // moment.
            final List<String> vaccineCodeList = collectVaccineCodes();
            InsuranceModel.getInstance().loadVccInsuranceInfo(childId, appointment.getHospitalId(), vaccineCodeList, appointment.getDate(), new ResultCallback<AppointmentInsuranceInfo>() {
                @Override
                public void onSuccess(int requestType, AppointmentInsuranceInfo response, boolean isFromCache) {
                    onInsuranceLoaded(requestType, response, isFromCache);
                }

                public void onInsuranceLoaded(int requestType, AppointmentInsuranceInfo response, boolean isFromCache) {
                    // Insurance (type 7) and order (type 5) rows are added independently, each
                    // only when present, and neither is removed when absent. The ad is requested
                    // only after a non-null response.
                    if (response != null) {
                        if (response.insuranceInfo != null) {
                            adapter.setHeader(new RangeKey(7, 7, response.insuranceInfo));
                        }
                        if (response.orderInfo != null) {
                            adapter.setHeader(new RangeKey(5, 5, response.orderInfo));
                        }
                        loadAppointmentAd(appointment.getHospitalId(), vaccineCodeList, null == response.orderInfo ? 0 : 1);
                    }
                }

                @Override
                public void onFail(int requestType, String message) {

                }
            });
        }
    };

    private void populateItems() {
        // Stored for updateOnlineNumberItem, which runs later from the config callback.
        appointmentStatus = appointment.getStatus();

        adapter.setHeader(new RangeKey(1, 1, appointment));
        adapter.setHeader(new RangeKey(3, 3));
        adapter.setHeader(new RangeKey(4, 5, appointment));
        // Row 6 stays when today allows a next appointment or the status is 1; it is removed only
        // when both are false.
        if (!appointment.isTodayCanAppointmentNext() && appointmentStatus != 1) {
            adapter.removeHeaderTypes(6);
        } else {
            adapter.setHeader(new RangeKey(6, 6, appointment));
        }
        adapter.setHeader(new RangeKey(10, 9, appointment));

        // The tip shows the cancel description only for cancel type 2, and is hidden for every
        // other type.
        if (appointment.getCancelType() != 2) {
            tipView.hide();
        } else {
            tipView.showText(appointment.getCancelDesc());
        }
        // 疫苗编码
        List<DBAppointmentVaccine> vaccList = appointment.getVaccList();
        if (vaccList != null) {
            vaccinationIds = new ArrayList<>();
            for (DBAppointmentVaccine vaccine : vaccList) {
                vaccinationIds.add(vaccine.getVaccCode());
            }
        }

        // Status 4 loads linkage kind 4 with the cancelled-page label; every other status uses
        // kind 3 with the detail-page label.
        if (appointmentStatus == 4) {
            adapter.loadLinkage(4, "取消预约详情页", childBirthday, vaccinationIds);
        } else {
            adapter.loadLinkage(3, "预约详情页", childBirthday, vaccinationIds);
        }
    }

    private void loadOnlineNumberConfig() {
        // Both success and error end in updateOnlineNumberItem; on error the previous config,
        // possibly null, is kept.
        HospitalApi.getFunctionIconConfig(appointment.getHospitalId(), 1, new TypedApiCallback<ResultHospitalOnlineNumberConfig>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalOnlineNumberConfig> response) {
                onOnlineNumberConfigLoaded(response);
            }

            public void onOnlineNumberConfigLoaded(ApiResponse<ResultHospitalOnlineNumberConfig> response) {
                onlineNumberConfig = response.getData();
                updateOnlineNumberItem();
            }

            @Override
            public void onError(ApiException bizError) {
                updateOnlineNumberItem();
            }
        });
    }

    /**
     * Only status 1 with a code type other than -1 qualifies for the online-number rows. On the
     * vaccination day, type 9 is used when a config was loaded and type 8 otherwise, and types 1
     * to 3 are dropped. On other days, type 9 is built with second argument 8. Each row is added
     * only when its type is absent, so an existing type 9 row keeps the argument it was first
     * built with.
     */
    private void updateOnlineNumberItem() {
        // 线上排队入口
        if (appointmentStatus == 1 && appointment.getCodeType() != -1) {
            // 计算是否是接种当天
            Date date = DateUtils2.parseDate(appointment.getDate(), "yyyy-MM-dd");
            long appointmentDate = date.getTime();
            long currentDate = System.currentTimeMillis();
            // A gap of zero days counts as the vaccination day; any other gap takes the non-day
            // branch.
            long space = DateUtils2.daysBetween(appointmentDate, currentDate);
            if (space == 0) {
                if (onlineNumberConfig != null) {
                    if (!adapter.hasHeaderType(9)) {
                        adapter.setHeader(new RangeKey(9, 4, appointment));
                    }
                    if (adapter.hasHeaderType(8)) {
                        adapter.removeHeaderTypes(8);
                    }
                } else {
                    if (!adapter.hasHeaderType(8)) {
                        adapter.setHeader(new RangeKey(8, 4, appointment));
                    }
                    if (adapter.hasHeaderType(9)) {
                        adapter.removeHeaderTypes(9);
                    }
                }
                // Types 1, 2 and 3 are removed together, but only when type 1 or 2 is present; a
                // type 3 row on its own is kept.
                if (adapter.hasHeaderType(1) || adapter.hasHeaderType(2)) {
                    adapter.removeHeaderTypes(1);
                    adapter.removeHeaderTypes(2);
                    adapter.removeHeaderTypes(3);
                }
            } else {
                // 非接种当天
                if (!adapter.hasHeaderType(9)) {
                    adapter.setHeader(new RangeKey(9, 8, appointment));
                }
                if (adapter.hasHeaderType(8)) {
                    adapter.removeHeaderTypes(8);
                }
            }
        } else {
            // Any status other than 1, or code type -1, clears both online-number rows.
            if (adapter.hasHeaderType(8)) {
                adapter.removeHeaderTypes(8);
            }
            if (adapter.hasHeaderType(9)) {
                adapter.removeHeaderTypes(9);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果是原因输入返回
        if (requestCode == REQUEST_CANCEL && resultCode == RESULT_OK) {
            // 取出原因
            int reasonIndex = data.getIntExtra("reasonIndex", 0);
            // getPaid reflects the forPayment flag set in startChooseReason. It is true only on
            // the FLAG_BIT_12 path, where cancelCode holds the order to cancel first.
            if (appointmentPresenter.getPaid()) {
                VaccineOrderApi.cancelOrder(this, cancelCode, new TypedApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        onReasonSaved(response);
                    }

                    public void onReasonSaved(ApiResponse<String> response) {
                        // The appointment is cancelled only after the order cancel succeeds. On
                        // error only the base handler runs, and the appointment stays as it is.
                        cancelWithReason(reasonIndex);
                    }

                    @Override
                    public void onError(ApiException bizError) {
                        super.onError(bizError);
                    }
                });
            } else {
                cancelWithReason(reasonIndex);
            }
        } else if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            String appointmentCode = data.getStringExtra("appointmentCode");
            // Only a QR result for this same appointment code changes the local status; no rows
            // are rebuilt here.
            if (appointment.getAppointmentCode().equals(appointmentCode)) {
                appointment.setStatus(3);
            }
        }
    }

    /**
     * 二维码点击
     */
    @Override
    public void onQrcodeClick(View view) {
        // Opened under REQUEST_QRCODE so that the QR screen's result returns to onActivityResult.
        AppointmentRouter.openQrCode(this, appointment.getChildId(), appointment.getHospitalId(), appointment
                .getAppointmentCode(), appointment.getQrstr(), "接种当天，凭此二维码即可获取预约号", REQUEST_QRCODE);
    }

    /**
     * 小二维码点击
     */
    @Override
    public void onSmallQrCodeClick(View view) {
        AppointmentQrcodeDialog dialog = new AppointmentQrcodeDialog(this);
        // Shows the QR string in a dialog together with the formatted take-number code; nothing is
        // returned from it.
        dialog.showQrcode(appointment.getQrstr(), appointment.getFormatTakeNumCode());
        dialog.show();
    }

    /**
     * 取消预约
     */
    @Override
    public void onCancelAppointmentClick(View view) {
        cancelAppointment();
    }

    /**
     * 建立下一个预约
     */
    @Override
    public void onAppointmentNextPlanClick(View view) {
        // The current appointment is cancelled and booking opened only after the dialog is
        // confirmed. The tracking event below is sent either way.
        appointmentPresenter.showVaccineDialog(new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {
                createNextPlan();
                return super.onConfirm();
            }
        });
        appointmentPresenter.trackHospitalCode(appointment.getHospitalId(), "appointment_xiayizhen_c");
    }

    /**
     * 获取线上排队的Source
     */
    @Override
    public String getSource() {
        // Returns an empty string while no config has loaded.
        return onlineNumberConfig == null ? "" : onlineNumberConfig.linkUrl;
    }

    /**
     * 点击线上排队
     */
    @Override
    public void onOnlineNumberClick(View view) {
        // Without a config or link, nothing happens and no reload is scheduled.
        if (onlineNumberConfig == null || TextUtils.isEmpty(onlineNumberConfig.linkUrl)) {
            return;
        }
        needReloadOnResume = true;

        WebNavigator.openWebPage(AppointmentDetailActivity.this, "", onlineNumberConfig.linkUrl);

        if (appointment != null) {
            appointmentPresenter.trackHospitalCode(appointment.getHospitalId(), "appointment_quhao_c");
        }
    }

    /**
     * 接种保险广告点击
     */
    @Override
    public void onAdSelected(ResultAppointmentAd advertisement) {
        WebNavigator.openUrl(AppointmentDetailActivity.this, advertisement.adLink, getTitleHelper(),
                true);
        // Both ad events carry the current vaccine codes as id and the ad's id as type.
        EventBuilder.create("appointment_chenggong_lingquyimiaoxian_c").withId(collectVaccineCodes()).withType(advertisement.id).send();
    }

    @Override
    public void onAdCancelled(ResultAppointmentAd advertisement) {
        EventBuilder.create("appointment_chenggong_lingquyimiaoxian_s").withId(collectVaccineCodes()).withType(advertisement.id).send();
    }

    /**
     * 查看保单点击
     */
    @Override
    public void onInsuranceOrderSelected(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo) {
        WebNavigator.openUrl(AppointmentDetailActivity.this, orderInfo.link, getTitleHelper(), true);
        EventBuilder.create("appointment_chenggong_chakanbaodan_c").withId(collectVaccineCodes()).send();
    }

    @Override
    public void onInsuranceOrderCancelled(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo) {
        EventBuilder.create("appointment_chenggong_chakanbaodan_s").withId(collectVaccineCodes()).send();
    }

    /**
     * 获取保单点击
     */
    @Override
    public void onInsuranceSelected(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo) {
        WebNavigator.openUrl(AppointmentDetailActivity.this, insuranceInfo.link, getTitleHelper(), true);
        EventBuilder.create("appointment_chenggong_huoqubaodan_c").withId(collectVaccineCodes()).send();
    }

    @Override
    public void onInsuranceCancelled(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo) {
        EventBuilder.create("appointment_chenggong_huoqubaodan_s").withId(collectVaccineCodes()).send();
    }

    /**
     * 取消预约
     */
    private void cancelAppointment() {

        // The click event is sent before the check, whatever its outcome.
        EventBuilder.create("appointment_cancel_click").withAppointmentCode(appointment.getAppointmentCode()).send();
        showLoading();
        // Cleared so that a code from an earlier FLAG_BIT_12 check cannot be reused.
        cancelCode = null;
        OrderRepository.checkAppointment(appointment.getAppointmentCode(), new ResultCallback<AppointmentFlags>() {
            @Override
            public void onSuccess(int requestType, AppointmentFlags response, boolean isFromCache) {
                onCancelCheck(requestType, response, isFromCache);
            }

            public void onCancelCheck(int requestType, final AppointmentFlags flags, boolean isFromCache) {
                hideLoading();
                // Each flag picks one path. 0 opens reasons as unpaid. 4 offers a refund, then
                // opens pay details with the message and closes. 12 stores the message as
                // cancelCode and, once confirmed, opens reasons as paid. 8 only shows a notice.
                // Any other code just hides the loading.
                if (AppointmentFlags.FLAG_BIT_0.equals(flags.code)) {// 跳转至取消原因页面
                    startChooseReason(false);
                } else if (AppointmentFlags.FLAG_BIT_4.equals(flags.code)) {// 跳转至退款流程
                    appointmentPresenter.showRefundDialog(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            PaymentRouter.openVaccinePayDetail(AppointmentDetailActivity.this, flags.message);
                            finish();
                            return super.onConfirm();
                        }
                    });
                } else if (AppointmentFlags.FLAG_BIT_12.equals(flags.code)) {
                    cancelCode = flags.message;
                    appointmentPresenter.showUnpaidCancelDialog(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            startChooseReason(true);
                            return super.onConfirm();
                        }
                    });
                } else if (AppointmentFlags.FLAG_BIT_8.equals(flags.code)) {
                    IconTextDialog.present(AppointmentDetailActivity.this, "该预约为支付订单,您非下单\n用户无法取消,请使用下单用户进行取消", "确定", null);
                }
            }

            @Override
            public void onFail(int requestType, String message) {
                hideLoading();
                // A failed check still lets the user cancel, taking the unpaid path.
                startChooseReason(false);
            }
        });
    }

    private void startChooseReason(boolean forPayment) {
        // Must be recorded before the reason screen opens, since onActivityResult reads it when
        // that screen returns.
        appointmentPresenter.setPaid(forPayment);
        AppointmentDetailChooseReasonActivity.start(this, REQUEST_CANCEL);
    }

    /**
     * 建立下一次的预约计划
     */
    private void createNextPlan() {
        // Cancels the current appointment through the repository, then reloads it and opens
        // booking for the same child. On failure only a toast with the message shows.
        showLoading();
        AppointmentRepository.getInstance().cancelAppointment(appointment, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int requestType, Void response, boolean isFromCache) {
                onNextPlanCreated(requestType, response, isFromCache);
            }

            public void onNextPlanCreated(int requestType, Void response, boolean isFromCache) {
                hideLoading();
                loadAppointment();
                // 去预约页面
                AppointmentRouter.openMakeAppointment(AppointmentDetailActivity.this, appointment.getChildId(), false);
            }

            @Override
            public void onFail(int requestType, String message) {
                hideLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * 完成取消预约
     */
    private void cancelWithReason(final int reason) {
        showLoading();
        // Completes the cancellation with the chosen reason index. Both outcomes are tracked with
        // a success flag, and only success reloads the appointment.
        AppointmentRepository.getInstance().completeAppointment(appointment, appointment.getAppointmentCode(), appointment.getChildId(), reason, new ResultCallback<Void>() {

            @Override
            public void onSuccess(int requestType, Void response, boolean isFromCache) {
                onCancelled(requestType, response, isFromCache);
            }

            public void onCancelled(int requestType, Void response, boolean isFromCache) {
                hideLoading();
                ToastUtils.showToastRes(R.string.dm);
                loadAppointment();
                appointmentPresenter.trackCancelAppointment(appointment.getAppointmentCode(), reason, true);
            }

            @Override
            public void onFail(int requestType, String message) {
                hideLoading();
                ToastUtils.showToast(message);
                appointmentPresenter.trackCancelAppointment(appointment.getAppointmentCode(), reason, false);
            }
        });
    }

    /**
     * 上报打点
     */
    @Override
    protected void reportPageTrace() {
        // Nothing is reported before the appointment has loaded. The presenter check covers the
        // early finish in onCreate.
        if (appointment != null) {
            boolean fromMakeAppointment = getIntent().getBooleanExtra("from_make_appointment", false);
            String uri = getIntent().getStringExtra("uri");
            if (appointmentPresenter != null) {
                appointmentPresenter.trackAppointmentResult(fromMakeAppointment, uri, childId,
                        appointment.getVaccList(), appointment.getAppointmentCode(), getPageDuration());
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appointmentPresenter != null) {
            appointmentPresenter.cancelPushReminder();
        }
        // Drops any pending insurance run so that it cannot fire after the screen is destroyed.
        removeRunnable(insuranceLoader);
    }

    @Override
    public void onBackPressed() {
        // With the flag set, the main screen opens at the "vaccination" anchor and the default
        // back handling is skipped.
        if (backToHome) {
            MainRouter.openMainAtAnchor(this, "vaccination", false);
        } else {
            // finishByTag is called with this tag before the default back handling.
            getAppService().finishByTag("InoculateNextVaccineRemind");
            super.onBackPressed();
        }
    }
}
