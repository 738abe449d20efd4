/*
 * Shows the hospital name from the fragment arguments and offers two actions: opening a hospital
 * switch screen for the child id from the arguments, or a confirmation dialog for a fixed service
 * phone number. Inflation binds the views, underlines the phone text and refreshes; argument
 * changes refresh again. Each refresh rereads childId and hospitalName from the arguments, so
 * onClick uses the latest values.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.widget.dialog.ConfirmCallDialog;

public class AppointmentOtherPovFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code handed to HospitalRouter when opening the hospital switch screen.
     */
    private final int REQUEST_SELECT_HOSPITAL = 1001;

    private String hospitalName;
    private long childId;

    @BindView(R.id.hospital_name)
    TextView hospitalView;

    @BindView(R.id.service_phone_num)
    TextView phoneView;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_appointment_other_pov;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        ButterKnife.bind(AppointmentOtherPovFragment.this, contentView);
        // setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG rather than adding
        // it to the existing flags.
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        refreshUI();
    }

    @Override
    public void onArgumentsChanged() {
        super.onArgumentsChanged();
        refreshUI();
    }

    private void refreshUI() {

        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so childId becomes 0 rather than keeping
            // its previous value.
            childId = getArguments().getLong("childId");
            hospitalName = getArguments().getString("hospitalName");
        }

        if (hospitalView != null) {
            hospitalView.setText(hospitalName);
        }

    }


    /**
     * Reached through the binder's debounced listeners; the view id decides between the hospital
     * switch and the call dialog.
     */
    @Override
    @OnClick({R.id.appointment_other, R.id.service_phone_num})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.appointment_other:
                HospitalRouter.openSwitchAppointmentHospital(getActivity(), childId, null, REQUEST_SELECT_HOSPITAL);
                break;
            case R.id.service_phone_num:
                ConfirmCallDialog dialog = new ConfirmCallDialog(getActivity());
                // The number is set twice: a dashed form for display and a digits-only form for
                // dialing.
                dialog.setShowTel("400-555-0100");
                dialog.setCallTel("4005550100");
                dialog.show();
                break;
        }


    }


}
