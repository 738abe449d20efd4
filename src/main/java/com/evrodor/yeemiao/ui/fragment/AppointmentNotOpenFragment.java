/*
 * Shows the hospital name passed in the fragment arguments under the key hospitalName. Both view
 * inflation and argument changes call refreshUI, which rereads the arguments and sets the text
 * once the view is bound.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;

public class AppointmentNotOpenFragment extends BaseFragment{

    private String        hospitalName;
    @BindView(R.id.hospital_name)
    TextView              hospitalView;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_appointment_not_open;
    }

    @Override
    public void onArgumentsChanged() {
        super.onArgumentsChanged();
        refreshUI();
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        ButterKnife.bind(AppointmentNotOpenFragment.this,contentView);
        refreshUI();
    }

    private void refreshUI(){
        // Without arguments the previously stored hospitalName is kept and shown again.
        if(getArguments() != null){
            hospitalName = getArguments().getString("hospitalName");
        }

        // hospitalView is null until ButterKnife binds it in onInflateView, so an argument change
        // before that only stores the name.
        if(hospitalView != null){
            hospitalView.setText(hospitalName);
        }
    }

}
