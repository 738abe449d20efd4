/*
 * Shows an appointment-change message for one of the user's children, reusing the views, child id
 * and exit handling inherited from CancelAppointmentMsgDetailActivity. showMsg reads the message's
 * AppointmentChangedExtra, keeps it in a field and fills in the name, avatar, message text,
 * optional ordinal and time rows, the hospital name (loaded asynchronously), the appointment date
 * and time, and the vaccine list. refreshActionButton, which the parent's onResume invokes, reads
 * that stored extra and the child's current appointment to decide whether a cancel button appears.
 * Tapping the button sends a completion request with reason code 5 and closes the screen on
 * success.
 */
package com.evrodor.module.message.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

/**
 * 预约变更详情界面
 */
@Route(path = "/message/activity/inoculate_appointment_changed")
public class AppointmentChangedMsgDetailActivity extends CancelAppointmentMsgDetailActivity {

    /**
     * Set by showMsg and read later by refreshActionButton and cancelAppointment, so both of them
     * depend on showMsg having run first.
     */
    private Msg.AppointmentChangedExtra appointmentChangedExtra;

    @Override
    protected void showMsg(Msg msg) {
        // A null extra leaves through handleExit instead of showing a partly filled screen.
        appointmentChangedExtra = msg.getExtra(Msg.AppointmentChangedExtra.class);
        if (appointmentChangedExtra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }
        // Writes the inherited childId, so refreshActionButton and cancelAppointment look up this
        // same child.
        childId = appointmentChangedExtra.childId;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // The child may no longer be bound to the account; unlike the null-extra case, this path
        // calls finish directly.
        if (child == null) {
            finish();
            ToastUtils.showToast("小孩已解绑或消息已过期");
            return;
        }
        setTitle("预约变更通知");
        childNameView.setText(child.getDisplayName());
        headImageView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());

        if (appointmentChangedExtra.message != null)
            messageView.setText(appointmentChangedExtra.message);

        // A num of 0 shows no ordinal, and R.id.d1 keeps its layout visibility; num 3, for
        // example, gives the text 第3位.
        if (appointmentChangedExtra.num != 0) {
            findViewById(R.id.d1).setVisibility(View.VISIBLE);
            TextView numView = findViewById(R.id.d0);
            numView.setText(String.format("第%1$s位", appointmentChangedExtra.num));
        }

        // A null or empty time keeps the R.id.d3 row at its layout visibility; the local timeView
        // in this block is the row's own text view, not the inherited field.
        if (!TextUtils.isEmpty(appointmentChangedExtra.time)) {
            findViewById(R.id.d3).setVisibility(View.VISIBLE);
            TextView timeView = findViewById(R.id.d2);
            timeView.setText(appointmentChangedExtra.time);
        }

        // The hospital name is set only when the callback delivers a non-null hospital; a failure
        // leaves the view untouched.
        HospitalCache.getInstance().refreshHospital(appointmentChangedExtra.hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital hospital, boolean netData) {
                if (hospital != null)
                    hospitalView.setText(hospital.getName());
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        // This timeView is the inherited field, because the local of the same name above exists
        // only inside its block; date and time are joined by one space.
        timeView.setText(String.format("%s %s", appointmentChangedExtra.appointDate, appointmentChangedExtra.appointTime));

        // Each vaccine name goes on its own line, and every name, including the last, is followed
        // by a newline.
        if (appointmentChangedExtra.vaccs != null && appointmentChangedExtra.vaccs.size() > 0) {
            findViewById(R.id.ao7).setVisibility(View.VISIBLE);
            TextView vaccView = findViewById(R.id.d5);

            StringBuilder sb = new StringBuilder();
            for (Msg.VaccineItem vaccItem : appointmentChangedExtra.vaccs) {
                sb.append(vaccItem.vaccName);
                sb.append("\n");
            }
            vaccView.setText(sb.toString());
        }
    }

    /**
     * The button appears only when the message carries neither an ordinal nor a time; otherwise it
     * is hidden. An effective appointment gives a cancel button, and anything else gives a label
     * with no click listener and the c7 colour.
     */
    @Override
    protected void refreshActionButton() {
        if (appointmentChangedExtra.num == 0 && TextUtils.isEmpty(appointmentChangedExtra.time)) {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            // A missing child returns early and leaves the button's visibility as it was.
            if (child == null) {
                return;
            }
            actionButton.setVisibility(View.VISIBLE);
            if (child.getAppointment().isEffective()) {
                actionButton.setOnClickListener(cancelClickListener);
                actionButton.setText(R.string.dl);
                actionButton.setRectColor(getResources().getColor(R.color.e0));
            } else {
                actionButton.setOnClickListener(null);
                actionButton.setText(R.string.dn);
                actionButton.setRectColor(getResources().getColor(R.color.c7));
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Always passes the fixed reason code 5.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelAppointment(5);
        }
    };

    /**
     * 取消预约
     */
    private void cancelAppointment(final int why) {
        // The loading indicator is hidden again in both callbacks.
        showLoading();
        // Identifies the appointment by the extra's appointCode together with childId.
        AppointmentRepository.getInstance().completeAppointment(null, appointmentChangedExtra.appointCode, childId, why, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean netData) {
                hideLoading();
                // On success the button is put into the same no-listener state used for a
                // non-effective appointment, and then the activity finishes.
                actionButton.setOnClickListener(null);
                actionButton.setText(R.string.dn);
                actionButton.setRectColor(getResources().getColor(R.color.c7));
                ToastUtils.showToast(R.string.dm);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

}
