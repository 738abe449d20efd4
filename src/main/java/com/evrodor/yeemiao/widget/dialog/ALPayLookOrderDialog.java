/*
 * Dialog whose close icon simply dismisses it. Its confirm button first opens ALPayMyOrderActivity
 * with a true flag and then dismisses the dialog. The layout is set before binding so the click
 * ids can be found.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.ALPayMyOrderActivity;

public class ALPayLookOrderDialog extends BaseDialog {
    public ALPayLookOrderDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_al_not_employ_order);
        ButterKnife.bind(this);
    }

    @OnClick({ R.id.iv_look_close, R.id.rt_look_confirmButton })
    public void confirm(View view) {
        switch (view.getId()) {
        case R.id.iv_look_close:
            close();
            break;
        case R.id.rt_look_confirmButton:
            // The activity is launched before close(), so the dialog is still open when the launch
            // call runs.
            ALPayMyOrderActivity.launch(this.context,true);
            close();
            break;
        default:
            break;
        }
    }
}
