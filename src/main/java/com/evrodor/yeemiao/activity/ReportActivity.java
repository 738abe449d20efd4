/*
 * Abstract report screen: six radio buttons offer report reasons, and the activity itself listens
 * to them so that only one stays checked, remembering it in selectedRadioButton. The confirm
 * button reads the chosen button's tag as the reason string and passes it to doReport, which each
 * subclass implements; the close button just finishes. With no reason chosen, a toast asks for one
 * and doReport is not called.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.evrodor.yeemiao.R;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.widget.materialdesign.view.RadioButton;

public abstract class ReportActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Null until a button is first checked; package-private, so code in this package can read the
     * current choice.
     */
    RadioButton selectedRadioButton;

    private RadioButton scamRadio;
    private RadioButton pornRadio;
    private RadioButton advertRadio;
    private RadioButton rumorRadio;
    private RadioButton hbRadio;
    private RadioButton otherRadio;

    private View closeBtn;
    private View okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        scamRadio = (RadioButton) findViewById(R.id.qz);
        pornRadio = (RadioButton) findViewById(R.id.sq);
        advertRadio = (RadioButton) findViewById(R.id.gg);
        rumorRadio = (RadioButton) findViewById(R.id.yy);
        hbRadio = (RadioButton) findViewById(R.id.hb);
        otherRadio = (RadioButton) findViewById(R.id.qt);

        closeBtn = findViewById(R.id.close_btn);
        okBtn = findViewById(R.id.tv_ok);

        scamRadio.setOnCheckedChangeListener(this);
        pornRadio.setOnCheckedChangeListener(this);
        advertRadio.setOnCheckedChangeListener(this);
        rumorRadio.setOnCheckedChangeListener(this);
        hbRadio.setOnCheckedChangeListener(this);
        otherRadio.setOnCheckedChangeListener(this);

        closeBtn.setOnClickListener(onClose);
        okBtn.setOnClickListener(onReport);
    }


    @Override
    public void onCheckedChanged(CompoundButton views, boolean isChecked) {
        // Only a check acts: it records the button and sets every other one to unchecked, so the
        // six behave as one group without a RadioGroup; calls reporting isChecked false skip this
        // block.
        if (isChecked) {
            selectedRadioButton = (RadioButton) views;
            scamRadio.setChecked(scamRadio == views);
            pornRadio.setChecked(pornRadio == views);
            advertRadio.setChecked(advertRadio == views);
            rumorRadio.setChecked(rumorRadio == views);
            hbRadio.setChecked(hbRadio == views);
            otherRadio.setChecked(otherRadio == views);
        }
    }

    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onReport = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedRadioButton == null) {
                ToastUtils.show("请选择举报理由");
                return;
            }
            // The tag is cast to String, so each reason button's tag must hold the reason text
            // that doReport receives.
            String reason = (String) selectedRadioButton.getTag();
            doReport(reason);
        }
    };

    /**
     * Reached only after a reason is chosen, with the tag text of the checked button.
     */
    protected abstract void doReport(String text);


}
