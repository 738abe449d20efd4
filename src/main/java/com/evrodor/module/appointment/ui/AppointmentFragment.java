/*
 * Runs a two-step vaccination booking screen: one step picks vaccines and the other picks a date
 * and time, and each step has its own view that is detached when the other step is shown. The
 * draft passed in the arguments under "data" decides in routeToStep which step opens first. The
 * vaccine step's listener moves forward, sometimes through a guide dialog. The date/time step's
 * listener either goes back to vaccine choice or opens a confirmation sheet. Submitting the sheet
 * books through AppointmentRepository and keeps the reply in bookedAppointment, then offers a
 * vaccine purchase that leads to payment, or else opens the booked appointment's detail; both
 * paths finish the activity. All handlers share params and step, so params must be loaded before
 * any step is shown.
 */
package com.evrodor.module.appointment.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.appointment.model.AppointmentDetail;
import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.appointment.widget.VaccineGuideDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestUploadAppointment;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.AppointmentStockVaccine;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.model.vo.AppointmentVaccineGuide;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约接种
 */
public class AppointmentFragment extends BaseFragment {

    private Tip tip;
    private AppointmentChooseVaccineView vaccineView;
    private AppointmentChooseDateTimeView dateTimeView;

    /**
     * Values stored in step. onSupplement sends the current one as its event value, so the
     * hospital-change event tells which step it came from.
     */
    private final int STEP_VACCINE = 1;
    private final int STEP_DATE_TIME = 2;
    /**
     * Booking draft read from the arguments. Every step and the submit read it, and routeToStep
     * dereferences it at once, so the host must pass one under "data".
     */
    private AppointmentDraft params;

    /**
     * Set once the vaccine view has been bound in the current load, and cleared by loadArguments.
     * When it is set, setVisibleState shows the existing view again instead of binding it anew.
     */
    private boolean vaccineStepShown;
    /**
     * Confirmation sheet, built on its first show and reused after that. The views below belong to
     * its content and stay null until the sheet is built.
     */
    private ActionSheetDialog confirmDialog;
    private TextView hospitalView;
    private TextView vaccineNamesView;
    private View vaccineContainer;
    private TextView timeView;
    private TextView dateInfoView;
    private View cancelButton, submitButton;
    /**
     * Current step, either STEP_VACCINE or STEP_DATE_TIME. Each step method sets it when it takes
     * over.
     */
    private int step;

    /**
     * Time in milliseconds when the confirmation sheet was last shown. The dismiss listener
     * subtracts it from the current time to report how long the sheet stayed open.
     */
    private long confirmShownAt;

    /**
     * Reply of the latest successful booking.
     */
    private ResultMakeAppointment bookedAppointment;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        tip = (Tip) view.findViewById(R.id.agh);
        vaccineView = view.findViewById(R.id.by);
        dateTimeView = view.findViewById(R.id.bx);
        loadArguments();
        routeToStep();
    }

    /**
     * Resets the vaccine-step flag and reads the draft again. With no arguments, params keeps
     * whatever value it already had.
     */
    private void loadArguments() {
        vaccineStepShown = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            params = (AppointmentDraft) arguments.getSerializable("data");
        }
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        // Arguments are read and routed both here and in onViewInflated. Each pass clears
        // vaccineStepShown and binds the opening step again.
        loadArguments();
        routeToStep();
    }

    /**
     * Picks the opening step from the draft alone. Where vaccine choice may be revisited, the
     * hospital's isAllowStepAppointmentChooseVaccine value is passed on as the switch flag.
     */
    private void routeToStep() {
        // Type 2 works like this: a refreshable draft opens vaccine choice with no plan list.
        // Otherwise, non-empty optional vaccines open vaccine choice with the switch off, and an
        // empty selection also opens vaccine choice. A non-empty selection goes straight to
        // date/time, with switching not allowed.
        if (params.appointmentType == 2) {
            if (params.refreshable) {
                showVaccineStep(null, params.hospital.isAllowStepAppointmentChooseVaccine());
            } else {
                if (params.optionalVaccines != null && params.optionalVaccines.size() > 0) {
                    showVaccineStep(params.optionalVaccines, false);
                } else {
                    if (params.selectedVaccines.size() == 0) {
                        showVaccineStep(params.selectedVaccines, params.hospital.isAllowStepAppointmentChooseVaccine());
                    } else {
                        showDateTimeStep(params.selectedVaccines, false, false);
                    }
                }
            }
        } else {
            // Other types work like this: a detail draft with detailFlag opens vaccine choice when
            // it is refreshable, and otherwise opens date/time with the selected vaccines and
            // switching allowed. Any other draft opens date/time with no vaccines when
            // appointmentStatus is 0, and vaccine choice for every other status.
            if (params instanceof AppointmentDetail && ((AppointmentDetail) params).detailFlag) {
                if (params.refreshable) {
                    showVaccineStep(null, params.hospital.isAllowStepAppointmentChooseVaccine());
                } else {
                    showDateTimeStep(params.selectedVaccines, true, params.hospital.isAllowStepAppointmentChooseVaccine());
                }
            } else {
                if (params.appointmentStatus == 0) {
                    showDateTimeStep(null, false, false);
                } else if (params.appointmentStatus == 1) {
                    showVaccineStep(null, params.hospital.isAllowStepAppointmentChooseVaccine());
                } else {
                    showVaccineStep(null, params.hospital.isAllowStepAppointmentChooseVaccine());
                }
            }
        }
    }

    /**
     * Records the request against the current step, then lets the hosting MakeAppointmentActivity
     * switch to another hospital. Other hosts only get the event.
     */
    private void onSupplement() {
        Analytics.trackEventWithValue("appointment_qihuanmenzhen_c", step);
        if (getActivity() instanceof MakeAppointmentActivity) {
            MakeAppointmentActivity makeAppointmentActivity = (MakeAppointmentActivity) getActivity();
            makeAppointmentActivity.presenter.changeHospital();
        }
    }

    /**
     * Makes vaccine choice the active step and wires the listener that moves the flow on.
     * planVaccines may be null when nothing is planned. vaccineStepSwitch is carried with the
     * chosen vaccines into the date/time step.
     */
    private void showVaccineStep(List<AppointmentOptionalVaccine> planVaccines, boolean vaccineStepSwitch) {
        step = STEP_VACCINE;
        hideDateTimeView();
        // The banner text is set by each step, so switching back to this step restores its own
        // text.
        tip.showText("请参考纸质接种本，具体库存以门诊当天实际库存为准");
        vaccineStepShown = true;

        AppointmentChooseVaccineView.ViewState viewState = new AppointmentChooseVaccineView.ViewState(
                params.childId,
                params.hospital,
                vaccineStepSwitch,
                params.vaccineRequired,
                planVaccines,
                params.selectedVaccines,
                params.enabled);

        vaccineView.bind(this, viewState);
        getActivity().setTitle(R.string.qx);
        vaccineView.setPageInfoWithExtras("appointment_xuanzeyimiao_v", null, getSourceCode());
        vaccineView.setOnAppointmentChooseVaccineListener(new AppointmentChooseVaccineView.OnChooseListener() {
            @Override
            public void onVaccinesChosen(List<AppointmentOptionalVaccine> vaccines, boolean vaccineStepSwitch) {
                // A null list means the user skipped choosing. The draft's optional vaccines are
                // used instead when there are any; otherwise the flow continues with null. A
                // non-null list is reported with its joined vaccine ids.
                if (vaccines == null) {
                    if (params.optionalVaccines != null && params.optionalVaccines.size() > 0) {
                        vaccines = params.optionalVaccines;
                    }
                    Analytics.onEvent("appointment_tiaoguoxuanmiao_c");
                } else {
                    EventBuilder builder = EventBuilder.create("appointment_xiayibu_c");
                    builder.withType(getSourceCode());
                    builder.withVccId(IVaccine.spliceVccId(vaccines));
                    builder.send();
                }
                // A non-empty list first fetches vaccine guides for the child and hospital. The
                // loading indicator covers the request and is hidden on both success and failure.
                if (vaccines != null && vaccines.size() > 0) {
                    showLoading();
                    // Effectively final copy so the callbacks can capture it; vaccines itself may
                    // have been reassigned above.
                    List<AppointmentOptionalVaccine> finalVaccines = vaccines;
                    AppointmentRepository.getInstance().fetchVaccineGuide(params.childId, params.hospital.getId(), vaccines, new ResultCallback<List<AppointmentVaccineGuide>>() {
                        @Override
                        public void onSuccess(int msgCode, List<AppointmentVaccineGuide> data, boolean fromCache) {
                            hideLoading();
                            // When there are guides, they are shown first and the date/time step
                            // opens only when the dialog is confirmed. A null or empty result goes
                            // straight on.
                            if (data != null && data.size() > 0) {
                                VaccineGuideDialog dialog = new VaccineGuideDialog(getActivity());
                                dialog.setGuides(data);
                                dialog.setConfirmListener(() -> showDateTime(finalVaccines, vaccineStepSwitch));
                                dialog.show();
                            } else {
                                showDateTime(finalVaccines, vaccineStepSwitch);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // A failed guide fetch does not stop the booking: the flow moves on as
                            // if there were no guides.
                            hideLoading();
                            showDateTime(finalVaccines, vaccineStepSwitch);
                        }

                        private void showDateTime(List<AppointmentOptionalVaccine> vaccines, boolean vaccineStepSwitch) {
                            showDateTimeStep(vaccines, true, vaccineStepSwitch);
                        }
                    });
                } else {
                    // A null or empty list skips the guide fetch. Switching back to vaccine choice
                    // is still allowed from the next step.
                    showDateTimeStep(vaccines, true, vaccineStepSwitch);
                }
            }

            @Override
            public void onToggleClick() {
                // Both steps send their hospital-change request through onSupplement.
                AppointmentFragment.this.onSupplement();
            }
        });
    }

    /**
     * Returns from date/time to vaccine choice. If the vaccine view was bound earlier in this
     * load, it is shown again rather than bound anew. Otherwise it is bound now with the draft's
     * optional vaccines and the given switch flag.
     */
    private void setVisibleState(boolean vaccineSwitch) {
        step = STEP_VACCINE;
        hideDateTimeView();
        tip.showText("请参考纸质接种本，具体库存以门诊当天实际库存为准");
        if (vaccineStepShown) {
            vaccineView.setVisibleInWindow(this);
        } else {
            showVaccineStep(params.optionalVaccines, vaccineSwitch);
        }
    }

    private void hideVaccineView() {
        vaccineView.detach();
    }


    /**
     * Each step detaches the other step's view, so only one step view is attached at a time.
     */
    private void hideDateTimeView() {
        dateTimeView.detach();
    }


    /**
     * Makes date/time the active step. vaccines may be null when no vaccine was chosen. Both flags
     * go into the view state unchanged, and that view's onVaccineSwitch calls lead back to vaccine
     * choice through setVisibleState.
     */
    private void showDateTimeStep(List<AppointmentOptionalVaccine> vaccines, boolean vaccineAllowSwitch,
                                  boolean vaccineSwitch) {
        step = STEP_DATE_TIME;
        hideVaccineView();

        tip.showText("请遵循医生告知的接种时间预约，未到接种日时无法接种");

        AppointmentChooseDateTimeView.ViewState viewState =
                new AppointmentChooseDateTimeView.ViewState(params.childId,
                        params.dateNote,
                        params.birthday,
                        params.hospital,
                        params.appointmentType,
                        params.remark,
                        params.availableDates,
                        params.confirmed,
                        vaccines,
                        vaccineAllowSwitch,
                        vaccineSwitch,
                        params.enabled);
        dateTimeView.bind(this, viewState);

        // The page-info extras get the hospital code, or null when the draft has no hospital.
        String hospitalCode = viewState.hospital == null ? null : viewState.hospital.getCode();
        String sourceCode = getSourceCode();
        getActivity().setTitle(R.string.bf);
        dateTimeView.setPageInfoWithExtras("appointment_xiayibu_v", hospitalCode, sourceCode);
        dateTimeView.setOnAppointmentChooseDateListener(new AppointmentChooseDateTimeView.OnAppointmentChooseListener() {
            @Override
            public void onAppointmentConfirmed(Hospital hospital, String hospitalCode, AppointmentDate
                    appointmentDate, AppointmentTime appointmentTime, List<AppointmentOptionalVaccine> vaccines) {
                // The sheet's date-info line shows the draft's hospitalName, not the name of the
                // hospital chosen in the view.
                showConfirmDialog(hospital, hospitalCode, appointmentDate, appointmentTime, vaccines, params.hospitalName);
            }

            @Override
            public void onVaccineSwitch(boolean vaccineSwitch) {
                setVisibleState(vaccineSwitch);
            }

            @Override
            public void onRequestDateChange() {
                AppointmentFragment.this.onSupplement();
            }
        });

    }

    /**
     * Fills and shows the confirmation sheet. The sheet and its views are made only once, but the
     * click listeners are set again on every call, so Submit always books the latest date, time
     * and vaccines.
     */
    private void showConfirmDialog(Hospital hospital, String hospitalCode, AppointmentDate appointmentDate,
                                   AppointmentTime appointmentTime, List<AppointmentOptionalVaccine> vaccines,
                                   String hospitalName) {
        // Stamped on every call, even before the sheet exists, so the reported duration covers
        // only the latest showing.
        this.confirmShownAt = System.currentTimeMillis();
        if (confirmDialog == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.f9, null);
            hospitalView = contentView.findViewById(R.id.c5);
            vaccineNamesView = contentView.findViewById(R.id.c7);
            vaccineContainer = contentView.findViewById(R.id.c8);
            timeView = contentView.findViewById(R.id.c4);
            dateInfoView = contentView.findViewById(R.id.c6);
            cancelButton = contentView.findViewById(R.id.c2);
            submitButton = contentView.findViewById(R.id.c3);
            confirmDialog = ActionSheets.showCustomView(getActivity(), contentView);
            // Set only once, when the sheet is built. It reads confirmShownAt at dismiss time, so
            // it stays correct across reuses of the sheet.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Analytics.trackEventWithDuration("appointment_queren_v", null, null, System.currentTimeMillis() - confirmShownAt);
                }
            });
        }
        hospitalView.setText(hospital.getName());
        // Joins hospitalCode and the time range with one space. For example, code "A1" and range
        // "08:00-09:00" give "A1 08:00-09:00".
        timeView.setText(String.format("%1$s %2$s", hospitalCode, appointmentTime.getRangeTime()));
        cancelButton.setOnClickListener(v -> dismissConfirmDialog(v));
        submitButton.setOnClickListener(v -> onSubmitClicked(appointmentDate, hospitalCode, appointmentTime, vaccines, v));
        // Names are joined with "、" and no trailing separator, so [X, Y, Z] gives "X、Y、Z". With no
        // vaccines, the whole vaccine row is hidden instead.
        if (vaccines != null && vaccines.size() > 0) {
            StringBuilder nameBuilder = new StringBuilder();
            for (int i = 0; i < vaccines.size(); i++) {
                if (i > 0) {
                    nameBuilder.append("、");
                }
                nameBuilder.append(vaccines.get(i).getVccName());
            }

            vaccineNamesView.setText(nameBuilder.toString());
            vaccineContainer.setVisibility(View.VISIBLE);
        } else {
            vaccineContainer.setVisibility(View.GONE);
        }
        dateInfoView.setText(hospitalName);
        confirmDialog.show();
    }

    private void dismissConfirmDialog(View v) {
        confirmDialog.dismiss();
    }

    /**
     * Closes the sheet without animation and starts the booking. It then logs the submit with the
     * source code and child id; this event is sent even when submitAppointment sends nothing
     * because the date is null.
     */
    private void onSubmitClicked(AppointmentDate tempDate, String hospitalCode, AppointmentTime
            appointmentTime, List vaccines, View v) {
        if (confirmDialog != null) {
            confirmDialog.dismissWithAnimation(false);
        }
        submitAppointment(tempDate, hospitalCode, appointmentTime, vaccines);
        EventBuilder builder = EventBuilder.create("appointment_submit_c");
        builder.withType(getSourceCode());
        builder.withChildId(params.childId);
        builder.send();
    }

    /**
     * Builds the request from the signed-in user and the child with params.childId; the child is
     * dereferenced at once, so that child must exist. With a null date, no request is sent and no
     * loading indicator is shown.
     */
    private void submitAppointment(AppointmentDate tempDate, String hospitalCode, AppointmentTime
            appointmentTime, List<AppointmentOptionalVaccine> vaccines) {
        Child child = AccountManager.getInstance().getUser().getChild(params.childId);

        Appointment.ExtraInfo extraInfo = new Appointment.ExtraInfo();
        extraInfo.userMobile = AccountManager.getInstance().getUser().getPhoneNumber();
        extraInfo.childGender = child.getGender();
        extraInfo.childCode = child.getFchildno();
        extraInfo.childId = String.valueOf(child.getId());
        extraInfo.childName = child.getDisplayName();
        extraInfo.birthday = child.getBirthday();
        extraInfo.immunityCard = child.getImuno();

        // Each chosen vaccine becomes a stock entry that carries its online stock id. With no
        // vaccines, this list is empty rather than null.
        List appointmentStockVaccines = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            for (AppointmentOptionalVaccine vaccine : vaccines) {
                appointmentStockVaccines.add(new AppointmentStockVaccine(null, null, vaccine.getVccId(),
                        vaccine.getVccName(), vaccine.getFeeType(), vaccine.getClsType(), vaccine.getVccLabel(),
                        vaccine.getOnlineStockId()));
            }
        }

        // Only type-1 bookings that have both chosen vaccines and draft-selected vaccines get this
        // second list, and it is built from params.selectedVaccines. Every other booking passes
        // null.
        List<DBAppointmentVaccine> dbVaccines = null;
        if (params.appointmentType == 1 && vaccines != null && vaccines.size() > 0 && params.selectedVaccines != null && params.selectedVaccines.size() > 0) {
            dbVaccines = new ArrayList<>();
            for (AppointmentOptionalVaccine vaccine : params.selectedVaccines) {
                dbVaccines.add(new DBAppointmentVaccine(null, null, vaccine.getVccId(), vaccine.getVccName(),
                        vaccine.getFeeType(), vaccine.getClsType(), vaccine.getVccLabel()));
            }
        }

        if (tempDate != null) {
            showLoading();
            AppointmentRepository.getInstance().makeAppointment(
                    params,
                    hospitalCode,
                    tempDate.refstr,
                    appointmentTime,
                    extraInfo,
                    appointmentStockVaccines,
                    dbVaccines,
                    new ResultCallback<ResultMakeAppointment>() {
                        @Override
                        public void onSuccess(int msgCode, ResultMakeAppointment data, boolean fromCache) {
                            hideLoading();
                            // Detail drafts also save the booked vaccines together with the
                            // reply's appointment code. uploadAppointment does nothing for an
                            // empty list.
                            if (isSpecialFlow()) {
                                uploadAppointment(hospitalCode, tempDate.refstr, appointmentStockVaccines, data.appointmentCode, child.getId(), child.getFchildno());
                            }
                            AnalyticsTracker.onEvent("e030");
                            PointRepository.getInstance().addPoints(new int[]{36});
                            // Kept for openSuccessPage, which runs later from the purchase dialog
                            // and reads the date, display time and code from it.
                            bookedAppointment = data;

                            // Checks with the server whether vaccines can be bought at this
                            // hospital. On success the purchase question is shown; on any error
                            // the appointment detail opens instead.
                            VaccineOrderApi.checkVccExists(
                                    getActivity(),
                                    params.hospital.getCode(),
                                    new TypedApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(ApiResponse<Void> data) {
                                            handleVaccineOrder(data);
                                        }

                                        public void handleVaccineOrder(ApiResponse<Void> response) {

                                            IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder
                                                    (getActivity())
                                                    .setTitle("是否购买疫苗？")
                                                    .setConfirmText("购买疫苗")
                                                    .setCancelText("不购买")
                                                    .setCallback(new BaseDialog.DialogCallback() {

                                                        // Declining the purchase question or backing out of
                                                        // it opens the new appointment's detail, using the
                                                        // id from the booking reply.
                                                        @Override
                                                        public boolean onCancel() {
                                                            openAppointmentDetail(data.appointmentId);
                                                            return super.onCancel();
                                                        }

                                                        @Override
                                                        public boolean onConfirm() {

                                                            // Buying runs the check again, and only a success
                                                            // opens payment. A network error gets the callback's
                                                            // default handling, and any other error shows a
                                                            // toast saying the feature is closed; in both error
                                                            // cases the screen stays open.
                                                            VaccineOrderApi
                                                                    .checkVccExists(getActivity(),
                                                                            params.hospital.getCode(), new TypedApiCallback<Void>() {

                                                                                @Override
                                                                                public void onSuccess(ApiResponse<Void> data) {
                                                                                    handleVaccineOrderSkip(data);
                                                                                }

                                                                                public void handleVaccineOrderSkip(ApiResponse<Void> response) {
                                                                                    openSuccessPage();
                                                                                }

                                                                                @Override
                                                                                public void onError(ApiException e) {
                                                                                    if (e.isNetworkError()) {
                                                                                        super.onError(e);
                                                                                    } else {
                                                                                        ToastUtils.showToast
                                                                                                ("该功能已关闭，暂时无法使用");
                                                                                    }
                                                                                }
                                                                            });
                                                            return super.onConfirm();
                                                        }

                                                        @Override
                                                        public boolean onBack() {
                                                            openAppointmentDetail(data.appointmentId);
                                                            return super.onBack();
                                                        }
                                                    }).build();

                                            dialog.show();

                                        }

                                        @Override
                                        public void onError(ApiException e) {
                                            openAppointmentDetail(data.appointmentId);
                                        }
                                    });
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // A failed booking shows the server's message. The sheet is already
                            // dismissed, so the date/time step stays in place for another try.
                            hideLoading();
                            ToastUtils.showToast(msg);
                        }
                    });

        }
    }

    /**
     * Saves the booked vaccines through PointRepository.saveVaccine, together with the hospital
     * code, date reference, appointment code, child id and child number. It returns early on a
     * null or empty list. Entries with a null id are left out, so the request can still carry an
     * empty vaccine list.
     */
    private void uploadAppointment(String hospitalCode, String refstr, List<DBAppointmentVaccine> vccList,
                                   String appointmentCode, Long childId, String chidldFno) {
        if (vccList == null || vccList.isEmpty()) {
            return;
        }
        List<RequestUploadAppointment.Vaccine> vaccines = new ArrayList<>();
        for (DBAppointmentVaccine vaccine : vccList) {
            if (vaccine.getId() != null) {
                vaccines.add(new RequestUploadAppointment.Vaccine(vaccine.getVaccCode(), vaccine.getVaccName()));
            }
        }
        RequestUploadAppointment.ExtraInfo extraInfo = new RequestUploadAppointment.ExtraInfo();
        extraInfo.setChildId(childId);
        extraInfo.setChildNo(chidldFno);
        PointRepository.getInstance().saveVaccine(hospitalCode, refstr, vaccines, appointmentCode, extraInfo);
    }

    /**
     * Opens the detail of the appointment just booked (its id from the booking's reply; the
     * repository's reload of the child's appointment may not have come back yet) and then closes
     * this screen. Detail drafts pass their source code and a true last flag, others pass null and
     * false.
     */
    private void openAppointmentDetail(long appointmentId) {
        if (isSpecialFlow()) {
            AppointmentRouter.openAppointmentDetailWithOptions(getContext(), appointmentId, params.childId, getSourceCode(), true, true);
        } else {
            AppointmentRouter.openAppointmentDetailWithOptions(getContext(), appointmentId, params.childId, null, true, false);
        }
        getActivity().finish();
    }

    /**
     * True for AppointmentDetail drafts. This alone decides whether vaccines are uploaded after
     * booking and which options are used to open the detail.
     */
    public boolean isSpecialFlow() {
        return params instanceof AppointmentDetail;
    }

    /**
     * Null for plain drafts. Used as the event type and page source throughout this screen.
     */
    private String getSourceCode() {
        return params instanceof AppointmentDetail ? ((AppointmentDetail) params).detailText : null;
    }

    /**
     * Opens vaccine payment for the appointment just booked (from the booking's reply) and closes
     * this screen.
     */
    private void openSuccessPage() {
        // A temporary Appointment is used only to format the reply's date and display time into
        // one string for the payment page. bookedAppointment must already be set, so this runs
        // only after a successful booking.
        Appointment appointment = new Appointment();
        appointment.setDate(bookedAppointment.date);
        appointment.setDisplayTime(bookedAppointment.displayTime);
        PaymentRouter.openVaccinePay(getActivity(), params.childId,
                params.hospital.getName(), params.hospital.getCode(), bookedAppointment.appointmentCode,
                appointment.getAppointmentDisplayDateTime());
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gk;
    }
}
