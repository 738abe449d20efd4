/*
 * Provides a feedback form: the user types a message and may add an email, and the action-bar
 * submit button sends both through API.addFeedback. A counter label shows the current message
 * length against 500, starting at 0 and refreshed on each text change. Success shows a toast and
 * closes the screen. Failure only shows a toast, so the typed text stays for another try.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.ActionBarHost;

public class FeedbackActivity extends ActionBarActivity implements View.OnClickListener {

    @BindView(R.id.fb_content)
    EditText contentView;

    @BindView(R.id.fb_email)
    EditText emailView;

    @BindView(R.id.ipt_num)
    TextView iptNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        setTitle(R.string.feedback);
        ButterKnife.bind(this);

        // The activity itself is the right button's listener, so onClick is the submit path.
        addRightButton(new ActionBarHost.RightButton(getString(R.string.submit), this));

        // Before any input this shows 0 and 500; afterTextChanged later replaces the first number
        // with the current length.
        iptNum.setText(this.getString(R.string.dith, 0, 500));
    }

    @Override
    public void onClick(View v) {
        String content = contentView.getText().toString().trim();
        // Content made only of whitespace trims to empty and is rejected with a hint toast.
        if (TextUtils.isEmpty(content)) {
            ToastMaster.shortToast(R.string.feedback_hint);
        } else {
            String email = emailView.getText().toString().trim();
            // An email that fails the check is dropped rather than rejected, so the feedback is
            // still sent, with an empty email. For example, "abc" becomes "". An empty email
            // passes unchanged.
            if (!TextUtils.isEmpty(email) && !StringUtils.isEmail(email)) {
                email = "";
            }
            submitFeedback(content, email);
        }
    }

    @OnTextChanged(R.id.fb_content)
    public void afterTextChanged(Editable s) {
        // The length counts the untrimmed text, so leading and trailing spaces are included.
        iptNum.setText(this.getString(R.string.dith, contentView.getText().toString().length(), 500));
    }

    private void submitFeedback(String content, String email) {
        API.addFeedback(this, email,
                content,
                new ResponseListener<IntegerResponse>() {
                    @Override
                    public void onSuccess(IntegerResponse response) {
                        ToastMaster.shortToast(R.string.feedback_success);
                        FeedbackActivity.this.finish();
                    }

                    @Override
                    public void onError(HError error) {
                        ToastMaster.shortToast(R.string.feedback_fail);
                    }
                });
    }
}
