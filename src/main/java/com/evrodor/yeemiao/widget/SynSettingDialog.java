/*
 * Centered dialog with a close icon, a title, content text and one action button. onCreate
 * inflates the layout and binds the fields, so every setter must be called after the dialog has
 * been created, or the fields are still null. The close icon and the action button both call
 * close; the button then also runs the listener given to setOnClickListener.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class SynSettingDialog extends BaseDialog {

    @BindView(R.id.iv_syn_close)
    ImageView mSynClose;
    @BindView(R.id.tv_syn_title)
    TextView mSynTitle;
    @BindView(R.id.tv_syn_content)
    TextView mSynContent;
    @BindView(R.id.rt_syn_synButton)
    RoundRectTextView mSynButton;

    public SynSettingDialog(Activity context) {
        super(context, Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_synchro_setting);
        // Must follow setContentView, so the ids can be found in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.iv_syn_close)
    public void click() {
        close();
    }

    public void setTitle(String title) {
        mSynTitle.setText(title);
    }

    @Override
    public void setTitle(int titleResId) {
        mSynTitle.setText(titleResId);
    }

    public void setContent(String content) {
        mSynContent.setText(content);
    }

    public void setContent(int contentResId) {
        mSynContent.setText(contentResId);
    }

    public void setButtonText(String text) {
        mSynButton.setText(text);
    }

    public void setButtonText(int textResId) {
        mSynButton.setText(textResId);
    }

    /**
     * Stores the listener; tapping the button calls close() and then the listener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the button; passing null still installs a listener that
        // only closes the dialog.
        final View.OnClickListener clickListener = listener;
        mSynButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (clickListener != null) clickListener.onClick(v);
            }
        });
    }


}
