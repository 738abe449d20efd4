/*
 * Base screen for a tip with OK and cancel buttons plus a close button; subclasses set the texts
 * and override onOk, while cancel and close both go through onCancel, which finishes the screen.
 * ButterKnife.bind in onCreate must run before setButtonText or setTip, because both write to the
 * bound fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

public class RemindActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.close_btn)
    View closeBtn;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.ok)
    TextView ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
    }
    protected void setButtonText(String ok,String cancel){
        this.ok.setText(ok);
        this.cancel.setText(cancel);
    }
    protected void setTip(String tip){
        this.tips.setText(tip);
    }
    @Override
    @OnClick({R.id.cancel,R.id.ok,R.id.close_btn})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.cancel:
            // Close shares the cancel path, so overriding onCancel changes both.
            case R.id.close_btn:
                onCancel();
                break;
            case R.id.ok:
                onOk();
                break;
        }
    }
    /**
     * Does nothing here; OK has an effect only when a subclass overrides it.
     */
    protected void onOk(){

    }
    protected void onCancel(){
        finish();
    }
}
