/*
 * Message dialog whose title, content and button text callers fill from either strings or resource
 * ids. Callers also supply the action button's click listener. The close icon dismisses the
 * dialog. The views are bound in the constructor right after the layout is set, so every setter
 * works on live views.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPaySynSettingDialog extends BaseDialog {

    @BindView(R.id.iv_syn_close)
    ImageView mSynClose;
    @BindView(R.id.tv_syn_title)
    TextView mSynTitle;
    @BindView(R.id.tv_syn_content)
    TextView mSynContent;
    @BindView(R.id.rt_syn_synButton)
    RoundRectTextView mSynButton;

    public ALPaySynSettingDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_al_synchro_setting);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.iv_syn_close)
    public void click(){
        close();
    }

    public void setTitle(String s){
        mSynTitle.setText(s);
    }

    /**
     * Overrides the inherited setTitle(int) so the resource text goes into the bound title view.
     */
    @Override
    public void setTitle(int resId){
        mSynTitle.setText(resId);
    }

    public void setContent(String s){
        mSynContent.setText(s);
    }

    public void setContent(int resId){
        mSynContent.setText(resId);
    }

    public void setButtonText(String s){
        mSynButton.setText(s);
    }

    public void setButtonText(int resId){
        mSynButton.setText(resId);
    }

    /**
     * The listener is attached to the action button only, and a later call replaces the earlier
     * one.
     */
    public void setOnClickListener(View.OnClickListener listener){
        close();
        mSynButton.setOnClickListener(listener);
    }
}
