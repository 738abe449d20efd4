/*
 * Shows one appointment passed in through the launching intent and lets the user cancel it or open
 * its QR code. launch stores the Appointment under the "appointment" extra, and onCreate reads it
 * back, finishing at once when it is absent. initUI binds the views before updateUIByDetail fills
 * them, since that method writes to the fields initUI assigns. The hospital name comes from the
 * appointment itself or, failing that, from a hospital-detail request. A confirmed cancellation
 * updates the current child held by mUser and posts an AppointmentEvent on the default EventBus,
 * which AppointmentRecordActivity handles by reloading its list.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.event.AppointmentEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Date;

public class AppointmentDetailActivity extends ActionBarActivity {
    private View contentView;
    private TextView babyNameView;
    TextView hospitalNameView;
    private TextView appointmentTimeView;
    private TextView appointmentNumView;
    private TextView appointmentDesc;
    private LinearLayout appointmentDescLayout;

    Button cancelButton;
    private View qrCodeButton;
    Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as Serializable and cast, so callers must put an Appointment under
        // this exact key, as launch does.
        Serializable obj = getIntent().getSerializableExtra("appointment");
        if (obj != null) {
            appointment = (Appointment) obj;

        }


        // Without an appointment there is nothing to show, so the activity closes before any
        // layout is set.
        if (appointment == null) {
            finish();
        } else {
            setTitle("预约详情");
            setContentView(R.layout.appointment_detail);
            initUI();
            updateUIByDetail();
            // A hospitalId of -1 marks an unknown hospital; in that case no request is made and
            // the name view keeps what the layout gives it.
            if (TextUtils.isEmpty(appointment.hospitalName)) {
                if (appointment.hospitalId != -1) {
                    loadHospitalName(appointment.hospitalId);
                }
            } else {
                hospitalNameView.setText(appointment.hospitalName);
            }

        }

    }

    public static void launch(Context context, Appointment appointment) {
        Intent intent = new Intent(context, AppointmentDetailActivity.class);
        intent.putExtra("appointment", appointment);
        context.startActivity(intent);
    }

    private void loadHospitalName(long id) {
        // The response's data may be null, in which case the name view is left unchanged.
        ApiRequests.getHospitalDetail(null, id, new ApiCallback<HospitalDetailResponse>() {
            @Override
            public void onSuccess(HospitalDetailResponse hospitalDetailResponse) {
                if (hospitalDetailResponse.getData() != null) {
                    hospitalNameView.setText(hospitalDetailResponse.getData().getName());
                }
            }

            @Override
            public void onError(ApiError error) {
                // the hospital name is optional, failures are ignored
            }
        });
    }

    /**
     * Must run after setContentView and before updateUIByDetail, which dereferences every field
     * set here.
     */
    private void initUI() {
        contentView = findViewById(R.id.content);
        babyNameView = (TextView) findViewById(R.id.baby_name);
        hospitalNameView = (TextView) findViewById(R.id.hospital_name);
        appointmentTimeView = (TextView) findViewById(R.id.appointment_time);
        cancelButton = (Button) findViewById(R.id.ok_btn);
        appointmentNumView = (TextView) findViewById(R.id.appointment_num);
        appointmentDesc = (TextView) findViewById(R.id.appointment_statue_desc);
        appointmentDescLayout = (LinearLayout) findViewById(R.id.appointment_statue_desc_layout);
        qrCodeButton = findViewById(R.id.qr_code_btn);
    }

    private void updateUIByDetail() {
        if (appointment != null) {
            contentView.setVisibility(View.VISIBLE);
            // A child that mUser no longer knows leaves the name view unset rather than failing.
            Child child = mUser.getChild(appointment.childId);
            if (child != null) {
                babyNameView.setText(child.getDisplayName());
            }
            appointmentTimeView.setText(appointment.getDate() + " " + appointment.getRangeTime());

            // Status 1 is the state the record list labels as appointed; any other status greys
            // the button, hides the description and attaches no click listener.
            if (appointment.status == 1) {
                Date startDate = appointment.getAppointmentStartTime();
                // cancelling stays possible until two hours after the start time
                if (startDate != null && System.currentTimeMillis() < (startDate.getTime() + 7200000)) {
                    cancelButton.setText("取消预约");
                    appointmentDescLayout.setVisibility(View.VISIBLE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAppointment();
                        }
                    });
                } else {
                    // Past the window, for example after 11:00 for a 09:00 start, the same label
                    // is shown greyed and without a click listener, so tapping does nothing.
                    cancelButton.setText("取消预约");
                    cancelButton.setBackgroundResource(R.drawable.gray_round_bg);
                }

            } else {
                cancelButton.setBackgroundResource(R.drawable.gray_round_bg);
                appointmentDescLayout.setVisibility(View.GONE);
            }

            // The QR button needs both codeType 1 and a non-empty qrstr; the string is handed to
            // QRCodeActivity as is.
            if (appointment.codeType == 1 && !TextUtils.isEmpty(appointment.qrstr)) {
                qrCodeButton.setVisibility(View.VISIBLE);
                qrCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QRCodeActivity.launch(AppointmentDetailActivity.this, appointment.qrstr);
                    }
                });
            } else {
                qrCodeButton.setVisibility(View.GONE);
            }


            if (appointment.codeType == 1) {
                appointmentDesc.setText("请按时带宝宝前往接种单位签到并接种");
            }

            // With codeType 0 the qrstr itself is shown as the appointment number; any other
            // codeType shows the numeric appointmentId.
            if (appointment.codeType == 0) {
                appointmentNumView.setText(appointment.qrstr);
            } else {
                appointmentNumView.setText("" + appointment.appointmentId);
            }
        }


    }


    /**
     * Asks for confirmation first; only the dialog's confirm click sends the request, passing both
     * appointmentId and qrstr.
     */
    final void cancelAppointment() {
        ConfirmDialog.show(this, R.string.cancel_appointment_tips, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiRequests.cancelAppointment(AppointmentDetailActivity.this, appointment.appointmentId, appointment.qrstr, new ApiCallback<NullDataResponse>() {
                    @Override
                    public void onSuccess(NullDataResponse nullDataResponse) {
                        // Greying and disabling the button stops a second cancel request from this
                        // screen.
                        cancelButton.setBackgroundResource(R.drawable.gray_round_bg);
                        cancelButton.setClickable(false);
                        Child child = mUser.getCurrentChild();
                        ToastUtils.showToast(R.string.cancel_success);
                        if (child != null) {
                            // The current child's own appointment is cleared only when it is the
                            // one just cancelled, but the event carrying the child's id and the
                            // cancelled appointmentId is posted whenever a current child exists.
                            if (child.getAppointment().appointmentId == appointment.appointmentId) {
                                child.cancelAppointment();
                            }
                            AppointmentEvent event = new AppointmentEvent(2, child.getId());
                            event.appointmentId = appointment.appointmentId;
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }
        });

    }
}
