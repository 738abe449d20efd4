/*
 * Shows an appointment-cancellation message and offers a follow-up action for the child it names.
 * initViews binds the shared views. showMsg reads the CancelAppointmentExtra, fills in the name,
 * avatar, message, hospital and time, then shows a loading indicator and starts a sync of the
 * child's vaccination info. When the sync reports back, and on every onResume, refreshActionButton
 * looks up the child's current appointment and points the button either at that appointment's
 * details or at a new booking. The fields have package access so
 * AppointmentChangedMsgDetailActivity can reuse them.
 */
package com.evrodor.module.message.ui;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.child.LoadResult;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;

/**
 * 接种预约取消详情界面
 */
@Route(path = "/message/activity/inoculate_appointment_cancel")
public class CancelAppointmentMsgDetailActivity extends MsgDetailActivity {

    /**
     * The views are bound in initViews and childId is set in showMsg; subclasses in this package
     * read and write them directly.
     */
    TextView childNameView;
    RemoteImageView headImageView;
    TextView messageView;
    TextView hospitalView;
    TextView timeView;
    RoundRectTextView actionButton;

    long childId;

    @Override
    protected int getLayoutId() {
        return R.layout.al;
    }

    @Override
    protected void initViews() {
        childNameView = (TextView) findViewById(R.id.e8);
        headImageView = (RemoteImageView) findViewById(R.id.e2);
        messageView = (TextView) findViewById(R.id.a9e);
        hospitalView = (TextView) findViewById(R.id.rz);
        timeView = (TextView) findViewById(R.id.d4);

        actionButton = (RoundRectTextView) findViewById(R.id.bv);
    }

    @Override
    protected void showMsg(Msg msg) {
        // A null extra ends the screen through handleExit.
        Msg.CancelAppointmentExtra cancelAppointmentExtra = msg.getExtra(Msg.CancelAppointmentExtra.class);
        if (cancelAppointmentExtra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }
        childId = cancelAppointmentExtra.childId;
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        // A child no longer on the account closes the screen with a toast.
        if (child == null) {
            finish();
            ToastUtils.showToast("小孩已解绑或消息已过期");
            return;
        }
        setTitle("预约取消通知");
        childNameView.setText(child.getDisplayName());
        headImageView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());

        if (cancelAppointmentExtra.message != null)
            messageView.setText(cancelAppointmentExtra.message);

        HospitalCache.getInstance().refreshHospital(cancelAppointmentExtra.hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital hospital, boolean netData) {
                if (hospital != null)
                    hospitalView.setText(hospital.getName());
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });

        // Converts yyyy-MM-dd into the same pattern; a null result is replaced by an empty string
        // below, so the line still goes on to the time part.
        String date = DateUtils2.convertDateFormat(cancelAppointmentExtra.appointmentDate, "yyyy-MM-dd", "yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        sb.append(date == null ? "" : date).append(" ");
        // hh values up to 23 get the 上午 label and larger values get 下午; either label is followed
        // by the range text from AppointmentTime.getHHRangTime for that hh.
        sb.append(cancelAppointmentExtra.hh <= 23 ? "上午" : "下午").append(AppointmentTime.getHHRangTime(cancelAppointmentExtra.hh));
        timeView.setText(sb.toString());

        // The indicator stays up until onVaccinationSynced runs.
        showLoading();
        child.syncVaccinationInfo(result -> onVaccinationSynced(result), true);
    }

    /**
     * The LoadResult is ignored; only the arrival of the callback matters, and it triggers the
     * button refresh and hides the loading indicator.
     */
    private void onVaccinationSynced(LoadResult result) {
        refreshActionButton();
        hideLoading();
    }

    /**
     * Looks the child up again on each call, so a child unbound in the meantime leaves the button
     * unchanged. An effective appointment links to its detail page; otherwise the button opens the
     * booking flow for childId.
     */
    protected void refreshActionButton() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        final Appointment appointment = AppointmentRepository.getInstance().getAppointmentForChild(child);
        if (appointment.isEffective()) {
            actionButton.setText("已预约");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentRouter.openAppointmentDetail(CancelAppointmentMsgDetailActivity.this, appointment.getAppointmentId(), appointment.getChildId());
                }
            });
        } else {
            actionButton.setText("重新预约");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentRouter.openMakeAppointment(CancelAppointmentMsgDetailActivity.this, childId, false);
                }
            });
        }
    }

    /**
     * Back uses handleExit, the same exit path taken when the message cannot be shown.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onResume() {
        // Refreshes the button on return from other screens, such as the detail or booking pages
        // it opens.
        super.onResume();
        refreshActionButton();
    }
}
