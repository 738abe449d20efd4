/*
 * Collects feedback text and an optional e-mail, shows a running count of the characters typed
 * against a limit of 500, and submits both from an action-bar button. On success it toasts and
 * closes. On failure it toasts and stays open with the text kept.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.widget.ActionBarHost;

public class FeedbackActivity extends ActionBarActivity {

    EditText contentView;

    EditText emailView;

    TextView iptNum;

    /**
     * Trimming first means whitespace-only content counts as empty, so the hint toast shows and
     * nothing is sent.
     */
    private View.OnClickListener onSumbit=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text=contentView.getText().toString().trim();
            if(TextUtils.isEmpty(text)) {
                ToastUtils.showIn(FeedbackActivity.this, R.string.feedback_hint);
                return;
            }
            // A blank e-mail is sent as the empty string unchanged.
            String email=emailView.getText().toString().trim();

            // an invalid e-mail address is sent as empty
            if(!TextUtils.isEmpty(email)) {
                if(!StringUtils.isValidEmail(email)) {
                    email="";
                }

            }

            submitFeedback(text,email);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitle(R.string.feedback);
        contentView=(EditText) findViewById(R.id.fb_content);
        emailView=(EditText) findViewById(R.id.fb_email);
        iptNum=(TextView) findViewById(R.id.ipt_num);
        contentView.addTextChangedListener(inputWatcher);
        addRightButton(new ActionBarHost.ActionBarButton(getString(R.string.submit),onSumbit));
        // Sets the counter to 0 of 500 at start, since the watcher only updates it after an edit.
        iptNum.setText(getString(R.string.dith,0,500));
    }

    final void submitFeedback(String content,String email) {
        ApiRequests.submitFeedback(this, email, content,new ApiCallback<IntegerResponse>() {

            @Override
            public void onSuccess(IntegerResponse response) {
                ToastUtils.show(R.string.feedback_success);
                finish();
            }

            // The activity stays open here, so the user can retry without retyping.
            @Override
            public void onError(ApiError error) {
                ToastUtils.show(R.string.feedback_fail);
            }
        });
    }

    private TextWatcher inputWatcher=new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the untrimmed text, so spaces count too: "  hi" shows 4 of 500.
            iptNum.setText(getString(R.string.dith,contentView.getText().toString().length(),500));
        }

    };
}
