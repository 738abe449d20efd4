/*
 * Displays a hospital's name and an error message, plus a tappable telephone number when one is
 * present, all taken from the fragment arguments that MakeAppointmentActivity.showHospitalNotice
 * writes.
 */
package com.evrodor.module.appointment.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

/**
 * 门诊提示信息
 */
public class HospitalInfoFragment extends BaseFragment {


    private Hospital hospital;
    private String noticeErrorMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.gm;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        Bundle args = getArguments();
        // The keys read here match those written in showHospitalNotice.
        if (args != null) {
            hospital = (Hospital) args.getSerializable("hospital");
            noticeErrorMsg = args.getString("hospital_notice_error_msg");
        }

        TextView noticeErrorMsgView = (TextView) contentView.findViewById(R.id.n4);
        TextView nameView = (TextView) contentView.findViewById(R.id.n3);
        TextView telephoneView = (TextView) contentView.findViewById(R.id.afq);

        noticeErrorMsgView.setText(noticeErrorMsg);
        nameView.setText(hospital.getName());

        if (!StringUtils.isEmpty(hospital.getTelephone())) {
            telephoneView.setVisibility(View.VISIBLE);
            // setFlags replaces all of the paint's flags, so anti-aliasing is set again alongside
            // the underline.
            telephoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            telephoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping opens a dialog that shows the number as its message.
                    AlertDialogs.showDialog((Activity) getContext(), "门诊电话", hospital.getTelephone());
                }
            });
        } else {
            // An empty or missing number hides the line with GONE, so it takes no space.
            telephoneView.setVisibility(View.GONE);
        }
    }
}
