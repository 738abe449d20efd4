/*
 * Fragment that shows one status image, a message and a button, all taken from its arguments, and
 * passes button taps to an optional OnTipButtonClickListener. bindTip runs from both
 * onViewInflated and onAttachedHook, so the status is set again each time either hook runs.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

public class EmptyTipFragment extends BaseFragment {

    /**
     * Argument keys read by bindTip; a missing image id reads as 0 because Bundle.getInt defaults
     * to 0.
     */
    private static final String KEY_IMAGE_RES_ID = "image_res_id";
    private static final String KEY_MESSAGE_TEXT = "tip_message_text";
    private static final String KEY_BUTTON_TEXT = "button_text";

    private EmptyView emptyView;

    private OnTipButtonClickListener listener;

    public void setListener(OnTipButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        emptyView = (EmptyView) rootView.findViewById(R.id.mt);
        bindTip();
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        bindTip();
    }

    /**
     * Needs both non-null arguments and an emptyView found by onViewInflated.
     */
    private void bindTip() {
        Bundle bundle = getArguments();
        String text = bundle.getString(KEY_MESSAGE_TEXT);
        String buttonText = bundle.getString(KEY_BUTTON_TEXT);
        int resId = bundle.getInt(KEY_IMAGE_RES_ID);
        emptyView.showStatusWithButton(resId,text,buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the button is tapped, so setListener can also be
                // called after the tip is bound.
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        });
    }

    public interface OnTipButtonClickListener {
        void onButtonClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hu;
    }
}
