/*
 * Base for bottom-anchored, full-width comment input dialogs. onCreate inflates the layout, binds
 * views and restores any default text from getEditDefaultText. After that, each edit is passed to
 * onTextModifyed and updates a remaining-characters counter against a limit of 300. Tapping send
 * disables the button and asks checkInputContent; accepted text goes to onSubmit. Subclasses call
 * onDismiss when a submission finishes, which re-enables the button and closes the dialog.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;

public abstract class ReplyDialog extends BaseDialog {

    @BindView(R.id.cmm_input)
    EditText cmmInput;
    @BindView(R.id.send_btn)
    View sendBtn;
    @BindView(R.id.num)
    TextView tvNum;
    private String hint;

    /**
     * Resolves the hint string resource and delegates to the String constructor.
     */
    public ReplyDialog(Activity context, int hint) {
        this(context, context.getString(hint));
    }

    public ReplyDialog(Activity context, String hint) {
        super(context, R.style.BaseDialog, Gravity.BOTTOM);
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_comment_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the full screen width in pixels.
        lp.width = context.getResources().getDisplayMetrics().widthPixels; // 设置宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        ButterKnife.bind(this);

        cmmInput.setHint(hint);

        // The default text is set before the watcher is attached, so restoring it does not report
        // the same text back through onTextModifyed.
        String defaultText = getEditDefaultText();
        if (defaultText != null) {
            cmmInput.setText(defaultText);
            // Puts the cursor at the end of the restored text.
            cmmInput.setSelection(defaultText.length());
            updateWordsTip();
        }

        cmmInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateWordsTip();
                onTextModifyed(s.toString());
            }
        });

        cmmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard shown whenever the input gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling clicks first blocks a second submission while one is pending; only a
                // failed check or onDismiss turns it back on.
                sendBtn.setClickable(false);

                String content = cmmInput.getText().toString();
                if (checkInputContent(content)) {
                    onSubmit(content);
                } else {
                    sendBtn.setClickable(true);
                }
            }
        });

    }

    private void updateWordsTip() {
        // Example: 280 characters gives 20 remaining; at 300 or more the number_fill string
        // replaces the count. This code only changes the label and does not cap the input.
        int x = 300 - cmmInput.getText().length();

        if (x <= 0) {
            tvNum.setText(R.string.number_fill);
        } else {
            tvNum.setText(300 - cmmInput.getText().length() + "");
        }
    }

    protected void onDismiss() {
        sendBtn.setClickable(true);
        close();
    }


    protected abstract void onSubmit(String content);

    protected abstract void onTextModifyed(String text);

    protected abstract String getEditDefaultText();

    protected abstract boolean checkInputContent(String content);
}
