/*
 * Shows a payment-failure dialog whose close image closes it through confirm. This class gives the
 * confirm button no listener; the caller supplies one through setConfirmOnClickListener.
 * ButterKnife.bind runs after setContentView so the views it looks up already exist.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayFailedDialog extends BaseDialog {


    @BindView(R.id.iv_look_close)
    ImageView mClose;

    @BindView(R.id.rt_look_confirmButton)
    RoundRectTextView mConfirmButton;

    public PJPayFailedDialog(Activity context) {
        super(context);
        this.setContentView(R.layout.dialog_pj_pay_failed);
        ButterKnife.bind(this);

    }
    /**
     * Only the close image is wired here, so the switch has one case and any other id does
     * nothing.
     */
    @OnClick(value = {
            R.id.iv_look_close,
    })
    public void confirm(View view) {
        switch (view.getId()) {
            case R.id.iv_look_close:
                close();
                break;

        }
    }



    /**
     * 修改确定按钮点击事件
     * @param listener
     */
    public void setConfirmOnClickListener(View.OnClickListener listener) {
        // Must be called after construction, since mConfirmButton is only set by the bind in the
        // constructor.
        mConfirmButton.setOnClickListener(listener);
    }

}
