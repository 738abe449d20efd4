/*
 * Screen with three tappable items that open DoctorListActivity, JLQListActivity and
 * GrowthChartActivity. onInflateView registers the fragment as the click listener for all three
 * views, and onClick chooses the activity to start from the clicked view's id.
 */
package com.evrodor.yeemiao.fragment;

import android.content.Intent;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.DoctorListActivity;
import com.evrodor.yeemiao.ui.activity.GrowthChartActivity;
import com.evrodor.module.circle.ui.JLQListActivity;

/**
 * 发现
 *
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_find;
    }

    @Override
    public void onInflateView(View view) {
        view.findViewById(R.id.ask_doc).setOnClickListener(this);
        view.findViewById(R.id.jlq).setOnClickListener(this);
        view.findViewById(R.id.grow_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Any other id falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.ask_doc:
                startActivity(new Intent(getActivity(), DoctorListActivity.class));
                break;

            case R.id.jlq:
                startActivity(new Intent(getActivity(), JLQListActivity.class));
                break;
            case R.id.grow_record:
                startActivity(new Intent(getActivity(), GrowthChartActivity.class));
                break;
            default:
                break;
        }

    }

}
