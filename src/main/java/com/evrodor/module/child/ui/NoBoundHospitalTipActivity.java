/*
 * Shows a tip page for a child with no bound hospital, reusing layout ce with its own image, text
 * and button label. The button sends the user's current child to one of two pages, depending on
 * whether that child is synchronized.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.home.ui.inoculation.ChildNoHospitalActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/child/activity/no_bind_hospital")
public class NoBoundHospitalTipActivity extends ActionBarActivity implements View.OnClickListener {

    private ImageView tipImage;
    private TextView tipText;
    private RoundRectTextView actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce);

        initViews();
        setupContent();
    }

    private void initViews() {
        tipImage = (ImageView) findViewById(R.id.ve);
        tipText = (TextView) findViewById(R.id.ajk);
        actionButton = (RoundRectTextView) findViewById(R.id.g8);

        actionButton.setOnClickListener(this);
    }

    private void setupContent() {
        setTitle(R.string.in);

        tipImage.setImageResource(R.drawable.nj);
        tipText.setText(R.string.ql);
        actionButton.setText(R.string.ps);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.g8) {
            // Uses the user's current child, not an intent extra; with no current child the tap
            // does nothing.
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            if (child != null) {
                // A synchronized child goes to ChildNoHospitalActivity, otherwise to vaccination
                // hospital selection through HospitalRouter; both receive the child id.
                if (child.isSynchronized()) {
                    ChildNoHospitalActivity.start((Context) this, child.getId());
                } else {
                    HospitalRouter.openSelectVaccinationHospital(this, child.getId());
                }
            }
        }
    }
}
