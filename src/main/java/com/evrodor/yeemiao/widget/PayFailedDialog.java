/*
 * A payment-failed dialog built from dialog_pay_failed. The constructor binds its fields with
 * Butter Knife. The close icon closes the dialog, and the caller decides what the confirm button
 * does.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PayFailedDialog extends BaseDialog {

    @BindView(R.id.iv_look_close)
    ImageView mClose;

    @BindView(R.id.rt_look_confirmButton)
    RoundRectTextView mConfirmButton;

    public PayFailedDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_pay_failed);
        // Binding has to come after setContentView, because the views are looked up in the
        // dialog's content.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.iv_look_close})
    public void confirm(View v){
        switch (v.getId()){
            case R.id.iv_look_close:
                // The only id handled is iv_look_close, which is the only id routed here by the
                // annotation.
                close();
                break;
        }
    }

    /**
     * The fields are bound in the constructor, so this can be called right after creating the
     * dialog.
     */
    public void setConfirmOnClickListener(View.OnClickListener clickListener){
        mConfirmButton.setOnClickListener(clickListener);
    }

}
