/*
 * Shows a confirmation dialog with two rows of vaccine name and brand, a confirm button and a
 * close icon and again button. Both the close icon and the again button simply dismiss the dialog.
 * The confirm button's action comes from the caller. The constructor sets the layout before
 * ButterKnife.bind because binding looks the views up in that layout. Every setter relies on those
 * bound views, so each is usable only after construction.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPayConfirmVaccineDialog extends BaseDialog {

    @BindView(R.id.iv_submit_close)
    ImageView mClose;
    @BindView(R.id.tv_submit_vacName)
    TextView mVacName;
    @BindView(R.id.tv_submit_brand)
    TextView mBrand;
    @BindView(R.id.tv_submit_vacName2)
    TextView mVacName2;
    @BindView(R.id.tv_submit_brand2)
    TextView mBrand2;
    @BindView(R.id.rt_submit_confirmButton)
    RoundRectTextView mConfirmButton;
    @BindView(R.id.rt_submit_againButton)
    RoundRectTextView mAgainButton;
    @BindView(R.id.rl_submit_container2)
    RelativeLayout mContainer2;

    public ALPayConfirmVaccineDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_al_submit_order);
        ButterKnife.bind(this);
    }

    @OnClick({ R.id.iv_submit_close, R.id.rt_submit_againButton })
    public void submit(View view) {
        // Both bound ids end in close(). The default branch leaves any other id untouched.
        switch (view.getId()) {
        case R.id.iv_submit_close:
            close();
            break;
        case R.id.rt_submit_againButton:
            close();
            break;
        default:
            break;
        }
    }

    /**
     * Confirm has no handler of its own. Without this call tapping it does nothing, and the dialog
     * stays open unless the listener itself closes it.
     */
    public void setConfirmButtonListener(View.OnClickListener clickListener) {
        mConfirmButton.setOnClickListener(clickListener);
    }

    public void setVacName1(String name){
        mVacName.setText(name);
    }

    public void setVacBrand1(String brand){
        mBrand.setText(brand);
    }

    public void setVacName2(String name){
        mVacName2.setText(name);
    }

    public void setVacBrand2(String brand){
        mBrand2.setText(brand);
    }

    /**
     * Hides only the second name and brand row. Nothing in this class makes it visible again.
     */
    public void setContainerVisibility(){
        mContainer2.setVisibility(View.GONE);
    }
}
