/*
 * Renders the home screen's vaccination-process panel for the current child. updateView refreshes
 * the header (name, avatar, payment button and badge), then picks one layout by currentState and
 * inflates it into viewContainer in place of the previous one. Each layout fills in appointment,
 * hospital and vaccine details, and its buttons update the child's stored step and post an
 * InoculateStepEvent. In state 8 a background thread posts loadCheckInResult every five seconds,
 * which swaps the QR code for a queue ticket once a number is issued. Pre-check symptoms are
 * cached in a static list backed by the database and refreshed from the network.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.event.InoculateStepEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.CheckInResultResponse;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.PreCheckSymptomResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.db.dao.DBSymptomDao;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.ui.activity.AttentionActivity;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.yeemiao.ui.activity.MsgNoticeActivity;
import com.evrodor.module.payment.ui.PJPayApplyFirstActivity;
import com.evrodor.module.payment.ui.PJPayVoucherActivity;
import com.evrodor.module.base.ui.QRCodeActivity;
import com.evrodor.yeemiao.ui.activity.SwitchChildWindow;
import com.evrodor.module.vaccine.ui.VaccTableActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.yeemiao.util.ZXCodeUtils;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.SymptomDialog;
import com.evrodor.yeemiao.widget.SymptomHorizontalList;
import com.evrodor.yeemiao.widget.VaccineHorizontalList;
import com.evrodor.yeemiao.widget.dialog.InoculateFeedbackDialog;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页，接种流程
 */
public class HomeInoculateProcessView extends HomeView implements View.OnClickListener {

    @BindView(R.id.new_msg_tag)
    TextView newMsgTag;
    @BindView(R.id.bottom_container)
    LinearLayout viewContainer;
    @BindView(R.id.baby_head)
    RemoteImageView babyHead;
    @BindView(R.id.baby_name)
    TextView babyName;
    @BindView(R.id.text_tips)
    TextView tipsView;
    @BindView(R.id.head_bar)
    View headBar;
    @BindView(R.id.payment_btn)
    View paymentButton;
    @BindView(R.id.payment_message)
    View paymentMsgTag;
    @BindView(R.id.container_scroll)
    ScrollView viewContainerBg;

    /**
     * A poller exists only while state 8 is shown. It is replaced by a fresh thread when the old
     * one has exited or been told to stop, and it is nulled when stopped.
     */
    private AppointmentCheckInResultPollThread pollThread;

    public HomeInoculateProcessView(Context context) {
        super(context);
    }

    public HomeInoculateProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeInoculateProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs after inflation has finished, so the @BindView fields exist before tipsView
        // is styled below.
        ButterKnife.bind(this);

        // The font asset is loaded each time this view finishes inflating. createFromAsset throws
        // if the asset cannot be found.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/FZXS16.TTF");
        tipsView.setTypeface(typeface);

    }

    @Override
    public void onResume() {
        // Only the payment badge is refreshed on resume. The state layout stays as updateView last
        // built it.
        updatePayMessageTag(child, paymentMsgTag);
    }

    @Override
    public void updateView(Child child, int currentState) {
        // Called first, because the header and state layouts below read the inherited child and
        // currentState fields.
        super.updateView(child, currentState);
        updateChildInfo();

        updatePayMessageTag(child, paymentMsgTag);

        // States outside 5 to 11 leave the previously inflated layout in place. Only the header
        // and the polling decision are updated for them.
        switch (currentState) {
            case 5:
                showPreCheckView();
                break;
            case 6:
                showNoAppointmentCheckIn();
                break;
            case 7:
                showNoCodeCheckIn(child.getAppointment());
                break;
            case 8:
                showQRCodeCheckIn(child.getAppointment());
                break;
            case 9:
                showBarCodeCheckIn(child.getAppointment());
                break;
            case 10:
                showAppointmentTimeOver();
                break;
            case 11:
                showStayObserve();
                break;
        }

        // Runs after the switch, so polling starts only once the state 8 QR layout is attached and
        // showCheckTicket can find its container.
        pollCheckInResultIfNeed();
    }

    @Override
    public void updateMsgTag(Long number) {
        // Counts above 99 show as "99+". Null, zero or negative hide the badge, and a positive
        // count shows it again.
        if (number != null && number > 99) {
            newMsgTag.setText("99+");
            newMsgTag.setVisibility(View.VISIBLE);
        } else if (number != null && number > 0) {
            newMsgTag.setText(String.valueOf(number));
            newMsgTag.setVisibility(View.VISIBLE);
        } else {
            newMsgTag.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps exactly one live poller while currentState is 8. A thread that has exited or been
     * flagged to stop is replaced. Any other state stops the poller and drops it, so switching
     * away from the QR layout ends the network polling.
     */
    private void pollCheckInResultIfNeed() {
        if (currentState == 8) {
            if (pollThread == null) {
                startNewPollThread();
            } else {
                if (!pollThread.isRunning()) {
                    startNewPollThread();
                }
            }
        } else {
            if (pollThread != null) {
                pollThread.stopThread();
                pollThread = null;
            }
        }
    }

    private void startNewPollThread() {
        pollThread = new AppointmentCheckInResultPollThread();
        // Normal priority is set explicitly so the poller does not inherit a different priority
        // from the calling thread.
        pollThread.setPriority(Thread.NORM_PRIORITY);
        pollThread.start();
    }

    /**
     * Does the same teardown as the non-8 branch of pollCheckInResultIfNeed. The lifecycle
     * callbacks below use it.
     */
    private void stopPollThread() {
        if (pollThread != null) {
            pollThread.stopThread();
            pollThread = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling halts while the screen is stopped. A later updateView with state 8 starts a new
        // thread.
        stopPollThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPollThread();
    }

    /**
     * Does nothing when child is null. The payment button is shown only when the child has a
     * hospital whose getIsPayment() is 1. A missing hospital counts as 0, so the button is hidden.
     */
    private void updateChildInfo() {
        if (child != null) {
            babyName.setText(child.getDisplayName());
            babyHead.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);

            int payment = child.getHospital() != null ? child.getHospital().getIsPayment() : 0;
            if (payment == 1)
                paymentButton.setVisibility(VISIBLE);
            else
                paymentButton.setVisibility(GONE);

        }
    }

    /**
     * 停留观察中
     */
    private void showStayObserve() {
        //更新状态
        String today = TimeUtils.getDateNow();
        // Records today and the current time as the observation start, then stores step 2 for
        // today on the child. Both writes happen every time this layout is shown, including on
        // redraws.
        child.updateStayObservedStartTime(today, System.currentTimeMillis());
        child.setInoculateStep(today, 2);

        tipsView.setText("接种后请留观");
        tipsView.setVisibility(VISIBLE);
        // Inflated with a null parent, so the root's layout_* attributes are ignored and
        // viewContainer supplies default params on addView.
        View observeView = inflate(getContext(), R.layout.home_page_observe_child, null);

        // Observation and pre-check use a white background. The waiting layouts use #F0F0F0.
        viewContainerBg.setBackgroundColor(Color.WHITE);
        viewContainer.removeAllViews();
        viewContainer.addView(observeView);

        observeView.findViewById(R.id.attention_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Falls back to the next planned vaccines when today's list is null or empty. The
                // toast appears only if both lists are empty.
                List<DBVaccine> vaccines = child.getTodayVaccines();
                if (vaccines == null || vaccines.size() == 0) {
                    vaccines = child.getNextPlanVaccines();
                }

                if (vaccines != null && vaccines.size() > 0) {
                    // Copies the vaccines into an ArrayList, which is the type handed to
                    // AttentionActivity.launch.
                    ArrayList<DBVaccine> attentionVaccineList = new ArrayList<>(vaccines.size());
                    for (DBVaccine vaccine : vaccines) {
                        attentionVaccineList.add(vaccine);
                    }
                    AttentionActivity.launch(activity, attentionVaccineList);
                } else {
                    ToastMaster.shortToast("今天没有接种疫苗");
                }
            }
        });

        observeView.findViewById(R.id.back_to_count_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks today as observed and posts an event. Nothing here redraws the panel, so
                // only the posted InoculateStepEvent signals the change.
                child.setStayObserved(TimeUtils.getDateNow());
                EventBus.getDefault().post(new InoculateStepEvent());

            }
        });
    }

    /**
     * 预约时间已超时-等待接种
     */
    private void showAppointmentTimeOver() {
        // The tip text is set below from codeType. This call only makes it visible.
        tipsView.setVisibility(VISIBLE);
        View appointmentOver = inflate(getContext(), R.layout.home_page_appointment_time_overdue, null);
        viewContainer.removeAllViews();
        viewContainer.addView(appointmentOver);
        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));

        VaccineHorizontalList vaccineList = (VaccineHorizontalList) appointmentOver.findViewById(R.id.vaccine_horizontal_list);
        View lineView = appointmentOver.findViewById(R.id.line);

        TextView appointmentCode = (TextView) appointmentOver.findViewById(R.id.appointment_num);
        TextView appointmentTime = (TextView) appointmentOver.findViewById(R.id.appointment_time);
        TextView hospitalName = (TextView) appointmentOver.findViewById(R.id.appointment_hospital);
        RoundRectTextView leaveAppointment = (RoundRectTextView) appointmentOver.findViewById(R.id.leave_appointment);

        Appointment appointment = child.getAppointment();

        // codeType 0 and -1 share the get-number message, and 1 uses the check-in message. Any
        // other value leaves tipsView showing whatever text it had before.
        if (appointment.codeType == 0) {
            tipsView.setText(R.string.appointment_get_num_time_over);
        } else if (appointment.codeType == 1) {
            tipsView.setText(R.string.appointment_check_in_time_over);
        } else if (appointment.codeType == -1) {
            tipsView.setText(R.string.appointment_get_num_time_over);
        }

        appointmentCode.setText(activity.getString(R.string.appointment_code, String.valueOf(appointment.appointmentId)));
        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getDayRangeTime()));
        setAppointmentHospitalName(appointment, hospitalName);

        //等待接种，设置疫苗列表
        List<DBVaccine> vaccines = child.getNextPlanVaccines();
        // The next planned vaccines are shown only when setVaccineListView's srcType and non-empty
        // conditions hold.
        setVaccineListView(vaccineList, vaccines, lineView);


        // For srcType 0 the button becomes a completion action. Any other srcType gets a button
        // that only returns to the home step.
        if (child.getSrcType() == 0) {
            leaveAppointment.setText("完成本次接种");
        } else {
            leaveAppointment.setText("返回接种本");
        }

        leaveAppointment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // setInoculateComplete saves the vaccines before showStayObserve records the
                // observation step and swaps the layout in place.
                if (child.getSrcType() == 0) {
                    List<DBVaccine> vaccines = child.getNextPlanVaccines();
                    setInoculateComplete(vaccines);
                    showStayObserve();
                } else {
                    backToHomePage();
                }

            }
        });

    }

    private void backToHomePage() {
        //更新状态
        child.setInoculateStep(TimeUtils.getDateNow(), 3);
        EventBus.getDefault().post(new InoculateStepEvent());
    }


    /**
     * 建议提前预约接种提示框
     */
    private void showSuggestAppointmentDialog(String inoculateDate) {

        // Only the positive action gets a listener, which opens appointment booking for this
        // child's id. The inoculateDate argument is not read.
        SimpleChooseDialog.show(activity, R.drawable.icon_advance_booking, "可以提前预约，优先接种哦!", "我要预约", "不用了", new OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeAppointmentActivity.launch(activity, child.getId());
            }
        });
    }

    /**
     * 未接种，有预约时间，没有接种码的-等待接种
     */
    private void showNoCodeCheckIn(Appointment appointment) {
        tipsView.setText(R.string.check_in_title_bar_code);
        tipsView.setVisibility(VISIBLE);
        View checkInView = inflate(getContext(), R.layout.home_page_check_in_with_no_code, null);

        viewContainer.removeAllViews();
        viewContainer.addView(checkInView);

        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));
        TextView appointmentTime = (TextView) checkInView.findViewById(R.id.appointment_time);
        TextView hospitalName = (TextView) checkInView.findViewById(R.id.hospital_name);

        VaccineHorizontalList vaccineList = (VaccineHorizontalList) checkInView.findViewById(R.id.vaccine_horizontal_list);
        View vaccineDivider = checkInView.findViewById(R.id.vaccine_divider_line);
        // The hospital name comes from the child's hospital rather than the appointment, unlike
        // the QR and bar-code layouts, so no network lookup happens here.
        hospitalName.setText(activity.getString(R.string.hospital, child.getHospital().getName()));
        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getDayRangeTime()));
        //设置疫苗列表
        setVaccineListView(vaccineList, child.getNextPlanVaccines(), vaccineDivider);
    }

    /**
     * 未接种，有预约时间，有排队二维码-等待接种
     */
    private void showQRCodeCheckIn(Appointment appointment) {
        tipsView.setText(R.string.check_in_title_qr_code);
        tipsView.setVisibility(VISIBLE);
        View qrCodeCheckInView = inflate(getContext(), R.layout.home_page_check_in_with_qr_code, null);

        viewContainer.removeAllViews();
        viewContainer.addView(qrCodeCheckInView);
        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));

        LinearLayout qrCodeContainer = (LinearLayout) qrCodeCheckInView.findViewById(R.id.qr_code_container);
        TextView appointmentTime = (TextView) qrCodeCheckInView.findViewById(R.id.appointment_time);
        TextView appointmentCode = (TextView) qrCodeCheckInView.findViewById(R.id.appointment_code);
        TextView hospitalName = (TextView) qrCodeCheckInView.findViewById(R.id.hospital_name);

        View vaccineDivider = qrCodeCheckInView.findViewById(R.id.vaccine_divider_line);
        VaccineHorizontalList vaccineList = (VaccineHorizontalList) qrCodeCheckInView.findViewById(R.id.vaccine_horizontal_list);

        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getDayRangeTime()));
        appointmentCode.setText(activity.getString(R.string.appointment_code, appointment.appointmentId));
        setAppointmentHospitalName(appointment, hospitalName);

        List<DBVaccine> vaccines = child.getNextPlanVaccines();
        setVaccineListView(vaccineList, vaccines, vaccineDivider);
        // The QR image is drawn first. loadCheckInResult may then replace it with a ticket
        // straight away if a number is already issued, instead of waiting for the first poll five
        // seconds later.
        showQRCode(qrCodeContainer, appointment);
        loadCheckInResult();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void loadCheckInResult() {
        // Queries by the appointment's qrstr. Errors are ignored, and while state 8 persists the
        // next poll simply tries again.
        API.getCheckInResult(null, child.getAppointment().qrstr, new ResponseListener<CheckInResultResponse>() {
            @Override
            public void onSuccess(CheckInResultResponse response) {
                CheckInResultResponse checkinResultResponse = response.getData();
                // Without a vcode nothing changes, and the QR code stays on screen.
                if (checkinResultResponse != null && checkinResultResponse.vcode != null) {
                    // UI work is skipped when the hosting activity is gone or finishing, since the
                    // reply may arrive after the screen closes.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    showCheckTicket(checkinResultResponse);
                }
            }

            @Override
            public void onError(HError error) {

            }
        });
    }

    private void setVaccineListView(VaccineHorizontalList vaccineList, List<DBVaccine> vaccines, View lineView) {
        // The strip and its divider are shown only when srcType is not 0 and at least one vaccine
        // exists. A srcType 0 child therefore never sees the list, and a null or empty list hides
        // both views.
        if (child.getSrcType() != 0 && vaccines != null && vaccines.size() != 0) {
            lineView.setVisibility(VISIBLE);
            vaccineList.setVisibility(VISIBLE);
            vaccineList.setVaccineList(vaccines);
            // Tapping the strip opens the vaccine table for this child.
            vaccineList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VaccTableActivity.launch(activity, child.getId());
                }
            });
        } else {
            lineView.setVisibility(GONE);
            vaccineList.setVisibility(GONE);
        }
    }

    private void showQRCode(LinearLayout qrCodeContainer, final Appointment
            appointment) {
        // Clears the container first, so repeated calls do not stack images. showCheckTicket later
        // reuses the same container.
        View qrCodeView = inflate(getContext(), R.layout.appointment_check_qrcode, null);
        qrCodeContainer.removeAllViews();
        qrCodeContainer.addView(qrCodeView);
        ImageView qrCodeImage = (ImageView) qrCodeView.findViewById(R.id.qr_code_image);
        // The w300 dimension is converted to pixels and truncated. The same value is used for
        // width and height, so the code is square.
        int w = (int) activity.getResources().getDimension(R.dimen.w300);
        ZXCodeUtils.createQRCodeInto(activity, appointment.qrstr, w, w, qrCodeImage);
        qrCodeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the same qrstr in QRCodeActivity, captioned with the formatted
                // appointment code.
                QRCodeActivity.launch(activity, appointment.qrstr, activity.getString(R.string.appointment_code, appointment.appointmentId));
            }
        });
    }

    private void showCheckTicket(CheckInResultResponse
                                         checkInResult) {
        // Looks up the container in the current tree, so it only works while the QR layout is
        // attached; if another state's layout has replaced it, findViewById returns null and
        // nothing is shown.
        LinearLayout qrCodeContainer = (LinearLayout) findViewById(R.id.qr_code_container);
        if (qrCodeContainer == null) {
            return;
        }
        View ticketView = inflate(getContext(), R.layout.appointment_check_ticket, null);

        qrCodeContainer.removeAllViews();
        qrCodeContainer.addView(ticketView);

        TextView ticketNum = (TextView) ticketView.findViewById(R.id.ticket_num);
        TextView waitCount = (TextView) ticketView.findViewById(R.id.waiting_child_count);

        // The tip switches to the waiting-for-call message only when a ticket is actually shown.
        tipsView.setText(R.string.checked_wait_for_call);
        tipsView.setVisibility(VISIBLE);
        ticketNum.setText(checkInResult.vcode);
        // %d requires waitChild to be an integral number, otherwise String.format throws. For
        // example, 3 gives "前方等候3名预约用户".
        waitCount.setText(String.format("前方等候%d名预约用户", checkInResult.waitChild));
    }

    /**
     * 有条形接种码-等待接种
     */
    private void showBarCodeCheckIn(Appointment appointment) {
        tipsView.setText(R.string.check_in_title_bar_code);
        tipsView.setVisibility(VISIBLE);
        View barCodeView = inflate(getContext(), R.layout.home_page_check_in_with_bar_code, null);

        viewContainer.removeAllViews();
        viewContainer.addView(barCodeView);

        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));
        // Fills the four code segments before the other fields. A code of the wrong length leaves
        // them with their layout text.
        setAppointmentCode(barCodeView, appointment.qrstr);

        TextView appointmentTime = (TextView) barCodeView.findViewById(R.id.appointment_time);
        TextView hospitalName = (TextView) barCodeView.findViewById(R.id.hospital_name);

        View vaccineDivider = barCodeView.findViewById(R.id.vaccine_divider_line);
        VaccineHorizontalList vaccineList = (VaccineHorizontalList) barCodeView.findViewById(R.id.vaccine_horizontal_list);

        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getDayRangeTime()));
        setAppointmentHospitalName(appointment, hospitalName);
        setVaccineListView(vaccineList, child.getNextPlanVaccines(), vaccineDivider);
    }

    private void setAppointmentHospitalName(Appointment appointment, final TextView hospitalNameView) {
        // Uses the appointment's own hospital name when it is present. Otherwise it fetches the
        // hospital by id and fills the view asynchronously, using a literal 接种点 prefix instead of
        // R.string.hospital.
        if (appointment.hospitalName != null) {
            hospitalNameView.setText(activity.getString(R.string.hospital, appointment.hospitalName));
        } else {
            API.getHospitalDetail(null, appointment.hospitalId, false, new ResponseListener<HospitalDetailResponse>() {
                @Override
                public void onSuccess(HospitalDetailResponse response) {
                    if (response.getData() != null) {
                        // Avoids writing to the view after the hosting activity has begun
                        // finishing.
                        if (activity.isFinishing()) {
                            return;
                        }
                        hospitalNameView.setText(String.format("接种点：%s", response.getData().getName()));
                    }
                }

                // On error the name view keeps its layout text, and no retry is made.
                @Override
                public void onError(HError error) {

                }
            });
        }
    }


    private void setAppointmentCode(View barCodeView, String
            qrstr) {
        // Only a 14-character code is split, into 4+4+4+2 characters. For example,
        // "ABCDEFGHIJKLMN" becomes ABCD, EFGH, IJKL and MN. An empty code or any other length
        // leaves the fields unchanged.
        if (!TextUtils.isEmpty(qrstr) && qrstr.length() == 14) {
            TextView codePart1 = (TextView) barCodeView.findViewById(R.id.code_part_1);
            TextView codePart2 = (TextView) barCodeView.findViewById(R.id.code_part_2);
            TextView codePart3 = (TextView) barCodeView.findViewById(R.id.code_part_3);
            TextView codePart4 = (TextView) barCodeView.findViewById(R.id.code_part_4);

            codePart1.setText(qrstr.substring(0, 4));
            codePart2.setText(qrstr.substring(4, 8));
            codePart3.setText(qrstr.substring(8, 12));
            codePart4.setText(qrstr.substring(12, 14));
        }
    }

    /**
     * 未预约-等待接种
     */
    private void showNoAppointmentCheckIn() {
        tipsView.setText(R.string.wait_check_in);
        tipsView.setVisibility(VISIBLE);
        View checkInView = inflate(getContext(), R.layout.home_page_check_in_without_appointment, null);

        viewContainerBg.setBackgroundColor(Color.WHITE);
        viewContainer.removeAllViews();
        viewContainer.addView(checkInView);

        TextView vaccinateDate = (TextView) checkInView.findViewById(R.id.vaccinate_date);
        TextView vaccineNum = (TextView) checkInView.findViewById(R.id.vaccine_num);

        List<DBVaccine> vaccines = child.getNextPlanVaccines();
        // Keeps the first 10 characters, the yyyy-MM-dd part, of the first planned vaccine's
        // inoculation time. This needs at least one planned vaccine: an empty list throws
        // IndexOutOfBoundsException, and a time shorter than 10 characters makes substring throw.
        String inoculateDate = vaccines.get(0).getInoculateTime().substring(0, 10);

        Appointment currentAppointment = child.getAppointment();

        // If the appointment matches the plan date, its own date replaces that date, both for
        // display and for the today check below.
        if (currentAppointment.isMathInoculateDate(inoculateDate)) {
            inoculateDate = currentAppointment.getDate();
        }

        // The count follows getRecommendVaccineCount, so it shows the recommended vaccines, or all
        // of them when none are recommended.
        vaccineNum.setText(activity.getString(R.string.all_vaccine_num, getRecommendVaccineCount(vaccines)));
        vaccinateDate.setText(inoculateDate + " " + TimeUtils.dayForWeekInChinese(inoculateDate, "yyyy-MM-dd"));

        RoundRectTextView confirmButton = (RoundRectTextView) checkInView.findViewById(R.id.confirm_btn);
        checkInView.findViewById(R.id.inoculate_date_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });

        // The confirm button gets a handler only when the shown date equals today. On other days
        // it is only greyed out, and tapping it does nothing.
        if (inoculateDate.equals(TimeUtils.getDateNow())) {
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only srcType 0 writes completion to the vaccines. Both branches then move to
                    // observation.
                    if (child.getSrcType() == 0) {
                        List<DBVaccine> vaccines = child.getNextPlanVaccines();
                        setInoculateComplete(vaccines);
                        showStayObserve();
                    } else {
                        showStayObserve();
                    }
                }
            });
        } else {
            // 不是接种当天，按钮置灰
            confirmButton.setRectColor(activity.getResources().getColor(R.color.gray_edf1f4));
            confirmButton.setBorderColor(activity.getResources().getColor(R.color.gray_edf1f4));
        }
    }

    /**
     * Counts the vaccines whose getIsRecommend() is 1, falling back to the total when none are
     * recommended. For example, three vaccines with one recommended give 1, and three with none
     * recommended give 3. An empty list gives 0.
     */
    private int getRecommendVaccineCount(List<DBVaccine> vaccines) {
        int counter = 0;
        for (DBVaccine vaccine : vaccines) {
            if (vaccine.getIsRecommend() == 1)
                counter++;
        }
        if (counter <= 0)
            counter = vaccines.size();
        return counter;
    }

    /**
     * 设置疫苗接种完成，更新相关疫苗相关字段
     */
    private void setInoculateComplete(List<DBVaccine> vaccines) {
        // Every vaccine gets today as its inoculation time and is saved through
        // VaccineUtils.update. Recommended vaccines are also marked complete, while the others
        // only have their replace flag set to 0.
        for (DBVaccine vaccine : vaccines) {

            if (vaccine.getIsRecommend() == 1) {
                vaccine.setIsComplete(1);
                vaccine.setInoculateTime(TimeUtils.getDateNow());

                VaccineUtils.update(vaccine, false);
            } else {
                //非推荐疫苗
                vaccine.setIsReplace(0);
                vaccine.setInoculateTime(TimeUtils.getDateNow());
                VaccineUtils.update(vaccine, false);
            }
        }
    }

    /**
     * 显示接种预检
     */
    private void showPreCheckView() {
        View preCheckLayout = inflate(getContext(), R.layout.home_page_pre_check, null);

        tipsView.setText(R.string.vaccinate_pre_check);
        tipsView.setVisibility(VISIBLE);

        viewContainer.removeAllViews();
        viewContainer.addView(preCheckLayout);

        viewContainerBg.setBackgroundColor(Color.WHITE);

        // Reads every cached symptom row into the static cache. If any exist, the content is drawn
        // at once from the cache.
        cacheSymptom = DBFactory.sharedSessions().getDBSymptomDao().loadAll();

        boolean fromNet = true;
        if (cacheSymptom != null && cacheSymptom.size() > 0) {
            setPreCheckValue(preCheckLayout);
            fromNet = false;
        }
        // The network refresh always runs. fromNet only decides whether the empty view shows the
        // loading state or is hidden.
        loadPreCheckData(preCheckLayout, fromNet);

    }

    private void loadPreCheckData(final View preCheckLayout, boolean reload) {

        final EmptyView emptyView = (EmptyView) preCheckLayout.findViewById(R.id.empty_view);

        // reload true covers the layout with the loading state. false hides the empty view,
        // because cached content is already drawn.
        if (reload) {
            emptyView.setLoadingStatus();
        } else {
            emptyView.hide();
        }

        API.getPreCheckSymptom(activity, false, new ResponseListener<PreCheckSymptomResponse>() {
            @Override
            public void onComplete(PreCheckSymptomResponse response) {
                // Persists a non-empty response by giving each symptom its list position as index,
                // then replacing the whole table, deleting all rows and inserting the new list in
                // one transaction. A null or empty response leaves the table untouched.
                if (response.getData() != null && response.getData().size() > 0) {
                    List<DBSymptom> symptomList = (List) response.getData();
                    for (int i = 0; i < symptomList.size(); i++) {
                        symptomList.get(i).setIndex(i);
                    }
                    DBSymptomDao symptomDao = DBFactory.sharedSessions().getDBSymptomDao();
                    symptomDao.deleteAll();
                    symptomDao.insertInTx(symptomList);
                }
            }

            @Override
            public void onSuccess(PreCheckSymptomResponse response) {

                if (response.getData() != null && response.getData().size() > 0) {
                    emptyView.hide();
                    List<DBSymptom> symptomList = (List) response.getData();
                    // The static cache is replaced before redrawing, because setPreCheckValue
                    // reads cacheSymptom rather than taking the list as a parameter.
                    cacheSymptom = symptomList;
                    setPreCheckValue(preCheckLayout);
                } else {
                    // An empty response shows the retry state only when nothing cached is drawn.
                    // Retry calls this method again with reload true, which shows loading first.
                    if (cacheSymptom == null || cacheSymptom.size() == 0) {
                        emptyView.setReloadState();
                        emptyView.setOnRefreshClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPreCheckData(preCheckLayout, true);
                            }
                        });
                    } else {
                        emptyView.hide();
                    }
                }
            }

            @Override
            public void onError(HError error) {
                // Handles errors the same way as an empty response. Cached content stays visible,
                // and only an empty cache offers retry.
                if (cacheSymptom == null || cacheSymptom.size() == 0) {
                    emptyView.setReloadState();
                    emptyView.setOnRefreshClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPreCheckData(preCheckLayout, true);
                        }
                    });
                } else {
                    emptyView.hide();
                }
            }
        });
    }

    /**
     * Static, so the last loaded symptom list is shared by every instance and survives this view
     * being recreated.
     */
    private static List<DBSymptom> cacheSymptom;

    /**
     * 填充接种预检内容
     */
    private void setPreCheckValue(View preCheckView) {


        // Reveals the content area each time data is filled in. This can happen twice: once from
        // the cache and again after a successful fetch.
        preCheckView.findViewById(R.id.content).setVisibility(VISIBLE);

        TextView vaccinateDate = (TextView) preCheckView.findViewById(R.id.vaccinate_date);
        TextView vaccineNum = (TextView) preCheckView.findViewById(R.id.vaccine_num);

        SymptomHorizontalList symptomList = (SymptomHorizontalList) preCheckView.findViewById(R.id.symptom_list);
        symptomList.setSymptomList(cacheSymptom);
        symptomList.setItemClickListener(new SymptomHorizontalList.ItemClickListener() {
            @Override
            public void onItemClick(DBSymptom symptom) {
                SymptomDialog.showDialog(activity, symptom);
            }
        });

        //这里添加接种预检时显示的日期
        List<DBVaccine> vaccines = child.getNextPlanVaccines();
        // Uses the same yyyy-MM-dd prefix of the first planned vaccine as the no-appointment
        // layout, with the same requirement of a non-empty list and a long enough time string.
        String tempInoculateDate = vaccines.get(0).getInoculateTime().substring(0, 10);

        Appointment appointment = child.getAppointment();
        String inoculateTime = null;
        // An effective appointment, or one matching the plan date, supplies the shown date and
        // also appends its time range. Otherwise only the date and weekday are shown.
        if (appointment.isEffective() || appointment.isMathInoculateDate(tempInoculateDate)) {
            tempInoculateDate = appointment.getDate();
            inoculateTime = appointment.getRangeTime();
        }

        // Copied into a final local so that the click handlers below can capture it.
        final String inoculateDate = tempInoculateDate;
        String preCheckTime = inoculateDate + " " + TimeUtils.dayForWeekInChinese(inoculateDate, "yyyy-MM-dd");

        if (inoculateTime != null) {
            preCheckTime += " " + inoculateTime;
        }

        vaccinateDate.setText(preCheckTime);
        vaccineNum.setText(activity.getString(R.string.all_vaccine_num, getRecommendVaccineCount(vaccines)));
        TextView noIssuesBtn = (TextView) preCheckView.findViewById(R.id.no_issues_btn);
        TextView noInoculateBtn = (TextView) preCheckView.findViewById(R.id.no_inoculate);

        noIssuesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreChecked(inoculateDate);
                // After marking the child pre-checked, booking is suggested only when there is no
                // effective appointment, the hospital exists and accepts appointments, and the
                // date is not today.
                if (!child.getAppointment().isEffective() && child.getHospital() != null && child.getHospital().isCanMakeAppointment() && !inoculateDate.equals(TimeUtils.getDateNow())) {
                    showSuggestAppointmentDialog(inoculateDate);
                }
            }
        });

        // The did-not-inoculate feedback needs a hospital, so without one the button is hidden.
        if (child.getHospital() != null) {
            noInoculateBtn.setVisibility(VISIBLE);
            noInoculateBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InoculateFeedbackDialog.show(activity, child.getId(), inoculateDate);
                }
            });
        } else {
            noInoculateBtn.setVisibility(GONE);
        }

        preCheckView.findViewById(R.id.vaccinate_date_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(getContext(), child.getId());

            }
        });
    }

    private void setPreChecked(String inoculateDate) {
        child.setPreChecked(inoculateDate);
        // Stores the pre-check date on the child. The posted event, rather than a local redraw, is
        // what signals the step change.
        EventBus.getDefault().post(new InoculateStepEvent());
    }


    @OnClick({R.id.payment_btn, R.id.baby_name, R.id.message_btn})
    @Override
    public void onClick(View v) {
        // Shared handler for the three header views bound in the ViewBinder. The payment button
        // opens the existing order's voucher when mPayOrderInfo is set, and otherwise the first
        // application screen.
        switch (v.getId()) {
            case R.id.message_btn:
                Intent intent = new Intent(getContext(), MsgNoticeActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.baby_name:
                // Anchors the child switcher to headBar.
                SwitchChildWindow.show(activity, headBar, 0);
                break;
            case R.id.payment_btn:
                if (mPayOrderInfo != null) {
                    PJPayVoucherActivity.launch(getContext(), "订单详情", mPayOrderInfo, true);
                } else {
                    PJPayApplyFirstActivity.launch(getContext(), true);
                }
                break;
        }
    }

    /**
     * Loops until stopped: it sleeps five seconds, then posts loadCheckInResult through the app
     * instance. The first poll therefore comes five seconds after start, after the immediate check
     * made by showQRCodeCheckIn.
     */
    class AppointmentCheckInResultPollThread extends Thread {

        /**
         * Set only by stopThread. run checks it before each sleep.
         */
        boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
                try {
                    // The network request is not made on this thread. The loop only paces the
                    // polls and hands each request off through post.
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // stopThread interrupts the sleep. continue returns to the loop test, so a
                    // stopped thread exits without posting one more request.
                    continue;
                }
                YeemiaoApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        loadCheckInResult();

                    }
                });
            }
        }

        public boolean isRunning() {
            // Returns false once stop is set, even if run has not returned yet, so
            // pollCheckInResultIfNeed starts a replacement instead of reusing a stopping thread.
            return isAlive() && !stop;
        }

        public void stopThread() {
            stop = true;

            // Wakes the thread from its sleep so it notices stop at once, rather than after up to
            // five seconds.
            interrupt();
        }
    }

}
