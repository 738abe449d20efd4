/*
 * Drives the setup of the make-appointment screen as a chain of asynchronous steps: bindChild
 * picks the child and hospital, loadHospital fetches the hospital, loadAppointmentConfig fetches
 * its appointment config, and checkAppointmentStatus makes a remote repository call before
 * proceedAppointment. From there, type-1 configs go through chooseAppointmentType and the rest
 * through loadNextVaccines; both end in loadAppointmentDates, which has the subclass build a
 * draft, may run an inventory check, and then shows a notice or the draft. The fields hospital,
 * hospitalConfig and allowSwitchHospital are filled along this chain and read by later steps, so
 * the steps must run in this order. onActivityResult re-enters the chain when the hospital-picker
 * or add-child screens return.
 */
package com.evrodor.module.appointment.booking;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.appointment.ui.AppointmentNoticeFragment;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.GetAppointmentDateListResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentDate;
import com.evrodor.module.base.api.response.result.ResultAppointmentNextVaccine;
import com.evrodor.module.base.api.response.result.ResultChildAppointmentCount;
import com.evrodor.module.base.api.response.result.ResultVaccineInventory;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 预约页面Presenter 抽取公共逻辑
 */
public abstract class BaseAppointmentPresenter {


    /**
     * Request codes are passed to the routers below and matched again in onActivityResult, so all
     * three must stay distinct.
     */
    private static final int REQUEST_SELECT_HOSPITAL = 1001;
    private static final int REQUEST_ADD_CHILD = 1002;
    private static final int REQUEST_CHANGE_HOSPITAL = 1003;

    /**
     * Set in bindChild and replaced by onActivityResult and refreshChild after a child is added;
     * every later lookup reads the child through this id.
     */
    private long childId;
    private MakeAppointmentActivity activity;

    /**
     * Assigned only in setHospital after a successful fetch; every step from loadAppointmentConfig
     * onward dereferences it without a null check.
     */
    private Hospital hospital;
    /**
     * Cleared at the start of each config load and set only on success; proceedAppointment checks
     * it for null, but chooseAppointmentType, the date callback and openAppointmentPage use it
     * directly.
     */
    private DBHospitalAppointmentConfig hospitalConfig;
    private final int optionOne = 1;

    private final int optionTwo = 2;

    private final int optionThree = 3;

    /**
     * 216 months; in chooseAppointmentType a child at or above this age follows the adult-config
     * rule instead of the appointment-count check.
     */
    private final int ADULT_AGE_MONTHS = 18 * 12;
    /**
     * -1 means the caller gave no hospital, and the child's own hospital is used instead; any
     * other value overrides the child's hospital.
     */
    private long hospitalId;

    // 是否允许切换预约医院
    private boolean allowSwitchHospital = true;

    public long getChildId() {
        return childId;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public DBHospitalAppointmentConfig getHospitalConfig() {
        return hospitalConfig;
    }

    public boolean isAllowSwitchHospital() {
        return allowSwitchHospital;
    }

    /**
     * The activity is kept for the presenter's lifetime, and every result and error of the chain
     * is reported through it.
     */
    BaseAppointmentPresenter(MakeAppointmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Resolves which hospital to load for the child. If the child exists, an explicit hospitalId
     * wins; with -1 the child's hospital is used. If the child has no hospital, a synchronized
     * child gets the refresh prompt and an unsynchronized one the submit dialog. If the id matches
     * no child, the retry error appears when the user has no children; otherwise the call is
     * repeated with the current child's id, or the screen closes if there is no current child.
     */
    void bindChild(long childId, long hospitalId) {
        this.childId = childId;
        this.hospitalId = hospitalId;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            if (hospitalId == -1) {
                if (child.getHospitalId() == null) {
                    if (child.isSynchronized()) {
                        activity.showRefreshPrompt();
                    } else {
                        activity.showSubmitDialog();
                    }
                } else {
                    loadHospital(child.getHospitalId());
                }
            } else {
                loadHospital(hospitalId);
            }
        } else {
            // The requested id matches none of this user's children.
            if (AccountManager.getInstance().getUser().getChildCount() == 0) {
                activity.showRetryError();
            } else {
                Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
                if (currentChild == null) {
                    activity.finish();
                } else {
                    bindChild(currentChild.getId(), hospitalId);
                }
            }
        }
    }

    /**
     * Hides the content while the hospital is fetched through HospitalCache. A non-null result
     * continues the chain through setHospital. A null result or a failure shows a confirm/cancel
     * prompt that carries the requested id, so that id can be offered again.
     */
    public void loadHospital(final Long hospitalId) {
        activity.hideContent();
        HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int requestId, Hospital result, boolean isCache) {
                handleHospitalLoaded(requestId, result, isCache);
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                activity.showConfirmCancel(hospitalId, errorMsg);
            }

            // Cached and fresh results are handled alike; isCache is ignored.
            public void handleHospitalLoaded(int requestId, Hospital result, boolean isCache) {
                if (result != null) {
                    setHospital(result);
                } else {
                    activity.showConfirmCancel(hospitalId, "加载医院信息失败~");
                }
            }
        });
    }

    /**
     * Entry point used when the user changes hospital, kept separate so a subclass can reset its
     * own state first; UriAppointmentPresenter overrides it to drop its URI vaccine list.
     */
    protected void loadHospitalById(long hospitalId) {
        loadHospital(hospitalId);
    }


    /**
     * The field must be assigned before loadAppointmentConfig, because that method reads
     * hospital.getId().
     */
    private void setHospital(Hospital hospital) {
        this.hospital = hospital;

        loadAppointmentConfig();
    }

    public void loadAppointmentConfig() {
        activity.hideContent();
        // Dropping the old config keeps a previous hospital's settings from being used while the
        // new request is in flight.
        hospitalConfig = null;
        AppointmentRepository.getInstance().fetchHospitalAppointmentConfig(hospital.getId(), new ResultCallback<DBHospitalAppointmentConfig>() {


            @Override
            public void onSuccess(int requestId, DBHospitalAppointmentConfig result, boolean isCache) {
                handleConfigLoaded(requestId, result, isCache);
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                activity.showMessage(errorMsg);
            }

            public void handleConfigLoaded(int requestId, DBHospitalAppointmentConfig result, boolean isCache) {
                // The response can arrive after the screen has started closing; in that case it is
                // ignored.
                if (activity.isFinishing()) {
                    return;
                }
                if (result == null) {
                    activity.showMessage("暂未获取到医院预约信息,请重试~");
                } else {
                    hospitalConfig = result;
                    // Captured once per config and passed to every closed, delay and broken screen
                    // shown later.
                    allowSwitchHospital = result.getAllowSwitchHospital();
                    // A hospital that does not take appointments logs two analytics events and
                    // shows the closed page, where switching is offered only if the config allows
                    // it.
                    if (hospital.makeAppointmentable()) {
                        checkAppointmentStatus();
                    } else {
                        Analytics.onEvent("appointment_non_operate_show");
                        Analytics.onEvent("appointment_weikaitongyuyue_s");
                        activity.showClosedHospital(allowSwitchHospital);
                    }
                }
            }
        });
    }

    /**
     * 检查已有预约的医院
     */
    private void checkAppointmentStatus() {
        // Remote repository call keyed by the hospital id. Any success, whatever its payload,
        // continues to proceedAppointment; a failure shows the closed page with the server
        // message.
        AppointmentRepository.getInstance().deleteAppointmentRemote(hospital.getId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(int requestId, Void result, boolean isCache) {
                handleStatusChecked(requestId, result, isCache);
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                activity.showClosedWithOption(errorMsg, allowSwitchHospital);
            }

            public void handleStatusChecked(int requestId, Void result, boolean isCache) {
                proceedAppointment();
            }
        });
    }


    /**
     * 进入预约流程
     */
    private void proceedAppointment() {
        activity.hideContent();
        // Configs of type 1 use the scan and count rules in chooseAppointmentType. Other configs
        // follow resolveAppointmentState: code 1 leads to the closed page, 2 only dismisses
        // loading, and 3 loads the next-vaccine plan.
        if (hospitalConfig != null && hospitalConfig.getType() == 1) {
            chooseAppointmentType();
        } else {
            switch (resolveAppointmentState()) {
                case 1:
                    activity.showClosedWithOption("暂未获取到下一针接种计划", allowSwitchHospital);
                    break;
                case 2:
                    activity.dismissLoading();
                    break;
                case 3: {
                    loadNextVaccines();
                }
                break;
            }
        }
    }

    /**
     * An unsynchronized child that can scan is checked by age. Adults load dates only if the
     * config allows adult appointments. Minors go to the appointment-count check only if the
     * vchild config is on; otherwise loading is just dismissed. Every other child loads dates
     * directly. Dates are always requested for today's date, with no plan vaccines and no optional
     * vaccines.
     */
    private void chooseAppointmentType() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        final String fchildno = child.getFchildno();
        final String birthday = child.getBirthday();
        final String date = DateUtils2.getCurrentDate();
        if (!child.isSynchronized() && child.canScan()) {

            if (child.getMonthAge() >= ADULT_AGE_MONTHS) {
                if (hospitalConfig.getAdultAppointmentConfig()) {
                    loadAppointmentDates(fchildno, birthday, date, null, null);
                } else {
                    activity.showClosedWithOption("该门诊暂不支持成人预约接种", allowSwitchHospital);
                }
                return;
            }

            if (hospitalConfig.getVchildAppointmentConfig()) {
                checkAppointmentCount(fchildno, birthday, date);
            } else {
                activity.dismissLoading();
            }
        } else {
            loadAppointmentDates(fchildno, birthday, date, null, null);
        }
    }

    /**
     * Asks the server how many temporary appointments the child has used. When data is missing, or
     * the count has reached the limit, only the loading indicator is dismissed. Otherwise a dialog
     * offers to sync the child or to continue booking.
     */
    private void checkAppointmentCount(final String fchildno, final String birthday, final String date) {
        AppointmentApi.getChildAppointmentCount(hospital.getId(), childId, new TypedApiCallback<ResultChildAppointmentCount>() {
            @Override
            public void onSuccess(ApiResponse<ResultChildAppointmentCount> result) {
                handleCountResponse(result);
            }

            @Override
            public void onError(ApiException error) {
                activity.showClosedWithOption(error.getDetail(), allowSwitchHospital);
            }

            public void handleCountResponse(ApiResponse<ResultChildAppointmentCount>
                                                    model) {
                if (activity.isFinishing()) {
                    return;
                }
                ResultChildAppointmentCount data = model.getData();
                if (data != null) {
                    if (data.appointmentCount >= data.limitAppointmentCount) {
                        activity.dismissLoading();
                    } else {
                        SpanBuilder builder = new SpanBuilder(activity);
                        String max = String.valueOf(data.limitAppointmentCount);
                        // Remaining chances are the limit minus the used count; for example, limit
                        // 3 and used 1 gives "3" as the maximum and "2" as the remainder.
                        String current = String.valueOf(data.limitAppointmentCount - data.appointmentCount);
                        final String text = String.format(Locale.CHINESE, "您还未同步宝宝信息，仅能临时预约%s次接种\n现还剩%s次预约机会", max, current);
                        builder.text(text);
                        Analytics.onEvent("yuyue_yuyuecishu_s");
                        // lastIndexOf finds the remainder even when it equals the maximum. With
                        // limit 3 and used 0, "3" appears twice, and the second one, the
                        // remainder, is colored orange.
                        int endIndex = text.lastIndexOf(current);
                        builder.setForegroundColor(0xffff9a02, endIndex, endIndex + current.length());
                        IconTextDialog.ConfirmDialogBuilder builder1 = new IconTextDialog.ConfirmDialogBuilder(activity);
                        // Not cancelable, so the user must pick one of the two buttons to move on.
                        builder1.setCancelable(false);
                        builder1.setText(builder.build());
                        IconTextDialog dialog = builder1.setConfirmText("去同步").setCancelText("先去预约").setCallback(new BaseDialog.DialogCallback() {

                            @Override
                            public boolean onConfirm() {
                                Analytics.onEvent("yuyue_yuyuecishu_tongbu_c");
                                // Syncing closes this screen and opens the add-by-phone flow
                                // prefilled with this child's data.
                                registerChild();
                                return super.onConfirm();
                            }

                            @Override
                            public boolean onCancel() {
                                Analytics.onEvent("yuyue_yuyuecishu_yuyue_c");
                                // Booking without syncing goes on to load dates with today's date.
                                loadAppointmentDates(fchildno, birthday, date, null, null);
                                return super.onConfirm();
                            }

                        }).build();
                        dialog.show();
                    }
                } else {
                    activity.dismissLoading();
                }

            }
        });

    }


    /**
     * Only a synchronized child continues here; otherwise only loading is dismissed. The plan's
     * vaccines are converted to appointment vaccines and sent to the server. If the server answers
     * with isShow 1 and a non-empty list, dates are loaded with that list as optional vaccines and
     * no plan filter. On any other answer, or on an error, the plan vaccines are used as the
     * filter. Either way the plan's inoculation time is used as the date.
     */
    private void loadNextVaccines() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        final String fchildno = child.getFchildno();
        final String birthday = child.getBirthday();
        NextPlan nextPlan = child.getNextPlan();
        if (child.isSynchronized()) {
            final String inoculateTime = nextPlan.getInoculateTime();
            final ArrayList<DBNextVaccine> planVaccines = nextPlan.getPlanVaccineList();
            List<DBAppointmentVaccine> list = new ArrayList<>();
            if (planVaccines != null) {
                for (DBNextVaccine v : planVaccines) {
                    DBAppointmentVaccine vac = new DBAppointmentVaccine(null, null, v.getVccId(),
                            v.getVccName(), v.getFeeType(), v.getClsType(), v.getVccLabel());
                    list.add(vac);
                }
            }
            AppointmentApi.getAppointmentNextVaccine(hospital.getId(), list, new TypedApiCallback<ResultAppointmentNextVaccine>() {
                @Override
                public void onSuccess(ApiResponse<ResultAppointmentNextVaccine> result) {
                    handleNextVaccines(result);
                }

                @Override
                public void onError(ApiException error) {
                    loadAppointmentDates(fchildno, birthday, inoculateTime, planVaccines, null);
                }

                public void handleNextVaccines(ApiResponse<ResultAppointmentNextVaccine> model) {
                    ResultAppointmentNextVaccine data = model.getData();
                    if ((data != null) && data.isShow == 1 && data.vaccs != null && data.vaccs.size() > 0) {
                        loadAppointmentDates(fchildno, birthday, inoculateTime, null, new ArrayList<>(data.vaccs));

                    } else {
                        loadAppointmentDates(fchildno, birthday, inoculateTime, planVaccines, null);
                    }
                }
            });
        } else {
            activity.dismissLoading();
        }
    }


    /**
     * Requests the hospital's bookable dates with the child number, birthday, date, the account's
     * phone number and the joined plan vaccine ids. A response marked not open is sent through
     * handleError with its own code. An empty or missing list of day hours shows the closed page.
     * Otherwise a draft is built and opened, possibly after an inventory check.
     */
    private void loadAppointmentDates(final String fchildno, final String birthday, final String date,
                                      final List<DBNextVaccine> planVaccines,
                                      final ArrayList<AppointmentOptionalVaccine> optionalVaccines) {
        String mobile = AccountManager.getInstance().getUser().getPhoneNumber();
        AppointmentApi.getAppointmentDateList(hospital.getId(),
                fchildno,
                birthday, date,
                mobile,
                IVaccine.spliceVccId(planVaccines),
                false,
                new ApiListener<GetAppointmentDateListResponse>() {
                    @Override
                    public void onSuccess(GetAppointmentDateListResponse result) {
                        handleDates(result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        handleError(error.getCode(), error.getDetail());
                    }

                    public void handleDates(GetAppointmentDateListResponse model) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (model.isNotOpenAppointment()) {
                            handleError(model.code, model.errorMsg);
                            return;
                        }
                        ResultAppointmentDate data = model.getData();
                        if (data != null && data.hospitalAvailableDayHours != null
                                && data.hospitalAvailableDayHours.size() != 0) {
                            // The server's refreshable flag is passed to the subclass as its
                            // inventory argument; draft.refreshable may later be overwritten by
                            // the inventory check.
                            final AppointmentDraft draft = buildAppointmentParams(date, optionalVaccines, data.appointmentDateStr, data.hospitalAvailableDayHours, data.refreshable);

                            // The stock check runs only when the config does not allow booking
                            // vaccines that are out of stock and the hospital publishes its
                            // inventory. Its Boolean result replaces draft.refreshable, and a
                            // failed check still opens the page.
                            if (!hospitalConfig.getLackVaccineAppointmentConfig() && hospital.isOpenVaccineInventory()) {
                                draft.vaccineRequired = false;
                                checkVaccineInventory(draft, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(int requestId, Boolean result, boolean isCache) {
                                        handleInventory(requestId, result, isCache);
                                    }
                                    public void handleInventory(int requestId, Boolean result, boolean isCache) {
                                        draft.refreshable = result;
                                        openAppointmentPage(draft);
                                    }
                                    @Override
                                    public void onFail(int errCode, String errorMsg) {
                                        openAppointmentPage(draft);
                                    }
                                });
                            } else {
                                draft.vaccineRequired = true;
                                openAppointmentPage(draft);
                            }
                        } else {
                            activity.showClosedWithOption("未获取到门诊预约时间~", allowSwitchHospital);
                        }
                    }
                });
    }

    /**
     * Called only from loadAppointmentDates after the hospital and config are loaded, so
     * implementations can rely on getHospital and getHospitalConfig.
     */
    protected abstract AppointmentDraft buildAppointmentParams(String noteDate, ArrayList<AppointmentOptionalVaccine>
            optionalVaccines, String hospitalNoteDate, List<AppointmentDate> dates, boolean inventory);

    /**
     * With notice config 1, the hospital notice fragment appears first and forwards its title to
     * the activity. Accepting the agreement shows the draft, and declining shows the hospital
     * notice with the returned content. Any other value shows the draft at once.
     */
    private void openAppointmentPage(final AppointmentDraft draft) {

        if (hospitalConfig.getAppointmentNoticeConfig() == 1) {
            activity.showNoticeFragment(hospital.getId(), hospital.getRegionId(), new AppointmentNoticeFragment.NoticeListener() {
                @Override
                public void onTitleReady(String title) {
                    activity.setTitle(title);
                }

                @Override
                public void onAgreementChosen(boolean posChosen, String content) {
                    if (posChosen) {
                        activity.showAppointmentDraft(draft);
                    } else {
                        activity.showHospitalNotice(hospital, content);
                    }
                }
            });
        } else {
            activity.showAppointmentDraft(draft);
        }

    }


    /**
     * Reads the launch Intent; the subclass shown in this document ends it by calling bindChild,
     * which starts the chain.
     */
    public abstract void parseIntent(Intent intent);

    /**
     * Reports true only when a vaccine is short. Selected and optional vaccines are pooled; if the
     * pool is empty, the callback gets false at once and no request is made. Error code 1100000
     * also counts as false. Other errors go to the activity's confirm dialog together with the
     * draft and callback, so the flow can resume from there. The request id 1000000 is a fixed
     * value, whatever the outcome.
     */
    public void checkVaccineInventory(AppointmentDraft appointmentDraft, final ResultCallback<Boolean> callback) {
        activity.hideContent();
        List vaccs = new ArrayList<>();
        if (appointmentDraft != null && appointmentDraft.selectedVaccines != null) {
            vaccs.addAll(appointmentDraft.selectedVaccines);
        }
        if (appointmentDraft != null && appointmentDraft.optionalVaccines != null) {
            vaccs.addAll(appointmentDraft.optionalVaccines);
        }
        if (vaccs.isEmpty()) {
            callback.onSuccess(1000000, false, true);
            return;
        }

        InventoryManager.getInstance().loadVaccineInventory(hospital.getId(), vaccs, new ResultCallback<ResultVaccineInventory>() {

            @Override
            public void onSuccess(int requestId, ResultVaccineInventory result, boolean isCache) {
                handleInventory(requestId, result, isCache);
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                if (errCode == 1100000) {
                    callback.onSuccess(1000000, false, true);
                } else {
                    activity.showConfirmDialog(errorMsg, appointmentDraft, callback);
                }
            }

            public void handleInventory(int requestId, ResultVaccineInventory result, boolean isCache) {
                if (result.updateTime != null) {
                    // Inventory counts only if it was updated within 30 days. For example, an
                    // update 10 days ago with one vaccine marked lacking gives true, while data 40
                    // days old gives false whatever it lists.
                    long day = DateUtils2.daysBetween(DateUtils2.parseDate(result.updateTime, "yyyy-MM-dd HH:mm:ss").getTime(), System.currentTimeMillis());
                    if (day <= 30) {
                        if (result.vaccineList != null) {
                            for (VaccineInventory inventory : result.vaccineList) {
                                if (inventory.lack()) {
                                    callback.onSuccess(1000000, true, true);
                                    return;
                                }
                            }
                        }
                    }
                }
                callback.onSuccess(1000000, false, true);
            }
        });

    }

    /**
     * @return 1 没有接种计划，2 孩子未同步，3 加载下一针疫苗
     */
    private int resolveAppointmentState() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        NextPlan nextPlan = child.getNextPlan();
        if (child.isSynchronized()) {
            ArrayList<DBNextVaccine> planVaccines = nextPlan.getPlanVaccineList();
            if (child.getSrcType() == 2) {
                if (planVaccines == null || planVaccines.size() == 0) {
                    activity.showClosedWithOption("暂未获取到接种计划，无法预约", allowSwitchHospital);
                    return 1;
                }
            }
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * A changed hospital is reloaded only if it differs from the current one; a missing extra
     * yields -1. After the hospital picker, OK reloads the child's hospital and cancel closes the
     * screen. After adding a child, OK switches to the current child and cancel closes the screen.
     * Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANGE_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                long hospitalId = data.getLongExtra("hospitalId", -1);
                // getId() returns a boxed Long here, so the long is autoboxed and compared by
                // value.
                if (hospital == null || !hospital.getId().equals(hospitalId)) {
                    loadHospitalById(hospitalId);
                }
            }

        } else if (requestCode == REQUEST_SELECT_HOSPITAL) {
            if (resultCode == Activity.RESULT_OK) {
                loadHospital(AccountManager.getInstance().getUser().getChild(childId).getHospitalId());
            } else {
                activity.finish();
            }
        } else if (requestCode == REQUEST_ADD_CHILD) {
            if (resultCode == Activity.RESULT_OK) {
                childId = AccountManager.getInstance().getUser().getCurrentChildId();
                refreshChild();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Uses the same hospital choice as bindChild, but always takes the current child and has no
     * fallback for an unknown child.
     */
    private void refreshChild() {
        childId = AccountManager.getInstance().getUser().getCurrentChildId();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (hospitalId == -1) {
            if (child.getHospitalId() == null) {
                if (child.isSynchronized()) {
                    activity.showRefreshPrompt();
                } else {
                    activity.showSubmitDialog();
                }
            } else {
                loadHospital(child.getHospitalId());
            }
        } else {
            loadHospital(hospitalId);
        }
    }

    /**
     * Maps server error codes, compared as exact strings so leading zeros count, to screens. Some
     * codes also log analytics events, one code asks the user to bind a phone, and two codes get
     * the delay or broken screens, which also receive the child and hospital. Any unlisted code
     * falls back to the closed page with the message. Subclasses may override this to add behavior
     * after the base handling.
     */
    protected void handleError(String errCode, String msg) {
        if ("10051001".equals(errCode) || "10051004".equals(errCode) || "00400070002".equals(errCode) ||
                "00400030001".equals(errCode)) {
            Analytics.onEvent("appointment_non_operate_show");
            activity.showClosedWithOption(msg, allowSwitchHospital);
        } else if ("00100070002".equals(errCode)) {
            activity.showBindPhone();
        } else if ("01000070005".equals(errCode)) {
            activity.showClosedWithOption(msg, allowSwitchHospital);
        } else if ("10071000".equals(errCode) || "00600070001".equals(errCode)) { // 时间未到
            Analytics.onEvent("appointment_time_noreach_show");
            activity.showClosedWithOption(msg, allowSwitchHospital);
        } else if ("007".equals(errCode)) {
            activity.showDelayOption(childId, hospital, msg, allowSwitchHospital);
        } else if ("0020".equals(errCode)) {
            activity.showBrokenOption(childId, hospital, msg, allowSwitchHospital);
        } else {
            activity.showClosedWithOption(msg, allowSwitchHospital);
        }
    }

    /**
     * 切换门诊
     */
    public void changeHospital() {
        Analytics.onEvent("appointment_other_hospital_click");
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // The picker opens with the child's current hospital, and its result returns under
        // REQUEST_CHANGE_HOSPITAL.
        HospitalRouter.openSwitchAppointmentHospital(activity, childId, child.getHospitalId(), REQUEST_CHANGE_HOSPITAL);
    }

    /**
     * 选择门诊
     */
    public void selectHospital() {
        // The result returns under REQUEST_SELECT_HOSPITAL; a cancel there closes this screen.
        HospitalRouter.openSelectVaccinationHospital(activity, childId, REQUEST_SELECT_HOSPITAL);
    }

    public void openChildDetail() {
        // This screen closes right after the child-detail screen is launched.
        ChildRouter.openChildDetail(activity, childId, activity.getTitleHelper());
        activity.finish();
    }

    public void openAddChild() {
        // The result returns under REQUEST_ADD_CHILD, where OK switches to the newly current
        // child.
        ChildRouter.openAddForResult(activity, REQUEST_ADD_CHILD);
    }

    /**
     * Closes this screen first and then opens the add-by-phone flow, prefilled with the account
     * phone and the child's birthday, code, region and relative; if the child id is unknown,
     * nothing opens.
     */
    public void registerChild() {
        activity.finish();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            ChildRouter.openAddByPhoneFull(activity, AccountManager.getInstance().getUser().getPhoneNumber(), childId,
                    child.getBirthday(), child.getFOrTempChildCode(),
                    child.getRegionId(), child.getRelativeId(), child.getRelativeName());
        }
    }
}
