/*
 * Shows one appointment received as a Serializable extra and lets the user cancel it. The screen
 * shows the baby name from the current user's children, the hospital name (from the appointment,
 * or fetched by id), the time range, and a number that is the QR string when codeType is 0 and the
 * appointment id otherwise. For a status-1 appointment still inside the cancel window, the button
 * opens the reason chooser. A result with request and result code 99 stores the chosen reason and
 * calls the cancel API. On success, the button is grayed and disabled, the local child record is
 * updated and an event is posted.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildAppointmentEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.Tip;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.io.Serializable;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AppointmentDetailActivity extends ActionBarActivity {
    @BindView(R.id.tip)
    Tip tip;
    @BindView(R.id.content)
    View contentView;
    @BindView(R.id.baby_name)
    TextView babyNameView;
    @BindView(R.id.hospital_name)
    TextView hospitalNameView;

    @BindView(R.id.appointment_time)
    TextView appointmentTimeView;
    @BindView(R.id.appointment_num)
    TextView appointmentNumView;
    @BindView(R.id.ok_btn)
    RoundRectTextView button;

    @BindView(R.id.appointment_notice)
    TextView appointmentNotice;

    Appointment appointment;
    Child appointChild;

    /**
     * 关于取消预约的原因
     */
    Integer reasonIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable obj = getIntent().getSerializableExtra("appointment");
        if (obj != null) {
            appointment = (Appointment) obj;
        }
        // Without an appointment the screen closes before any layout is set or views are bound.
        if(appointment == null){
            finish();
            return;
        }
        setContentView(R.layout.appointment_detail);
        setTitle(R.string.appointment_detail);
        ButterKnife.bind(this);
        updateUIByDetail();

        // An empty hospital name with id -1 leaves the view blank. Any other id triggers a fetch.
        if (TextUtils.isEmpty(appointment.hospitalName)) {
            if (appointment.hospitalId != -1L) {
                loadHospitalName(appointment.hospitalId);
            }
        } else {
            hospitalNameView.setText(appointment.hospitalName);
        }
    }

    private void loadHospitalName(long hospitalId) {
        API.getHospitalDetail(null, hospitalId, false, new ResponseListener<HospitalDetailResponse>() {
            @Override
            public void onSuccess(final HospitalDetailResponse response) {
                // Errors are ignored by the empty onError below, so the hospital name simply stays
                // blank.
                if (null != response.getData())
                    hospitalNameView.setText(response.getData().getName());
            }

            @Override
            public void onError(HError error) {
            }
        });
    }

    private void updateUIByDetail() {
        if (null != appointment) {
            contentView.setVisibility(View.VISIBLE);
            appointChild = getUser().getChild(appointment.childId);
            if (appointChild != null) {
                babyNameView.setText(appointChild.getDisplayName());
            }

            // Only codeType -1 appends the extra sentence to the notice text from the layout.
            if(appointment.codeType == -1){
                String notice = appointmentNotice.getText().toString() + "；若爽约累计3次可能导致无法继续使用预约";
                appointmentNotice.setText(notice);
            }

            appointmentTimeView.setText(appointment.getDate() + " " + appointment.getRangeTime());
            if (appointment.status == 1) {
                Date startDate = appointment.getAppointmentStartTime();
                button.setText(R.string.cancel_appointment);
                //规则：时间已经超过了预约时间 2小时,则不能取消
                if (startDate == null || System.currentTimeMillis() >= startDate.getTime() + 60 * 60 * 2 * 1000L) {
                    button.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                } else {
                    tip.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The chosen reason comes back in onActivityResult, which then
                            // performs the cancel.
                            AppointmentDetailChooseReasonActivity.launch(AppointmentDetailActivity.this);
                        }
                    });
                }
            } else {
                button.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                tip.setVisibility(View.GONE);
            }

            // This text is set even when the tip was hidden above.
            if (appointment.codeType == 1) {
                tip.setText(R.string.appointment_on_time_inoculate);
            }

            if (appointment.codeType==0) {
                appointmentNumView.setText(appointment.qrstr);
            } else {
                appointmentNumView.setText(appointment.appointmentId + "");
            }
        }
    }

    private void cancelAppointment() {
        // reasonIndex is set in onActivityResult just before this call.
        API.cancelAppointment(this, appointment.appointmentId, appointment.qrstr, reasonIndex, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(final NullDataResponse response) {
                // Graying and disabling the button keeps the cancel from being sent again from
                // this screen.
                button.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                button.setClickable(false);

                if (appointChild != null) {
                    appointChild.cancelAppointment();
                }
                Child child = getUser().getCurrentChild();
                ToastMaster.shortToast(R.string.cancel_success);
                if (child != null) {
                    // The event carries the current child's id, which may differ from the
                    // appointment's child. No event is posted when there is no current child.
                    ChildAppointmentEvent event = new ChildAppointmentEvent(2, child.getId());
                    event.appointmentId = appointment.appointmentId;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }


    /**
     * Cancels the appointment with the reason chosen in the reason screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request and result codes must be 99. A missing reasonIndex extra becomes 0.
        if (requestCode == 99 && resultCode == 99) {
            reasonIndex = data.getIntExtra("reasonIndex", 0);
            cancelAppointment();
        }
    }


    public static void launch(Context context, Appointment appointment) {
        Intent intent = new Intent(context, AppointmentDetailActivity.class);
        // Appointment is put as an extra, and onCreate reads it back with getSerializableExtra.
        intent.putExtra("appointment", appointment);
        context.startActivity(intent);
    }

}
