/*
 * Lets the user edit a profile introduction of at most 30 characters and save it. The field starts
 * with the stored introduction. A text watcher cuts overlong input and keeps a count/limit counter
 * up to date. The done button sends the text through UserApi. On success, the introduction
 * returned by the server is stored on the account user and the screen closes. On error, loading is
 * hidden and the base callback handles the exception.
 */
package com.evrodor.module.setting.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class EditIntroductionActivity extends ActionBarActivity implements View.OnClickListener{
    /**
     * Limit counted in string length and enforced only by textWatcher.
     */
    private final int maxLength = 30;
    private EditText inputView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);
        setTitle("简介");
        initViews();
    }

    private void initViews() {
        inputView = findViewById(R.id.ma);
        countView = findViewById(R.id.wj);
        findViewById(R.id.aec).setOnClickListener(this);
        // The watcher is added before setText, so a stored introduction also fills the counter.
        // With an empty introduction, the counter keeps its layout text until the first edit.
        inputView.addTextChangedListener(textWatcher);
        String intro = AccountManager.getInstance().getUser().getIntroduction();
        if(!TextUtils.isEmpty(intro)) {
            inputView.setText(intro);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the done button uses this listener, so any click here saves the current text.
        String intro = inputView.getText().toString();
        //完成
        showLoading();
        UserApi.updateDescription(this, intro, new ActivityApiCallback<UserInfo>(this) {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                hideLoading();
                // Adds points with code 34 after a successful update.
                PointRepository.getInstance().addPoints(new int[]{34});
                UserInfo userInfo = response.getData();
                if(userInfo != null) {
                    // Stores the description returned by the server, not the typed text. The
                    // screen closes only when data is non-null; a null body leaves it open.
                    AccountManager.getInstance().getUser().storeIntroduction(userInfo.description);
                    finish();
                }
            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                super.onError(e);
            }
        });
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Pasting 35 characters, for example, cuts the text to the first 30 and moves the
            // cursor to the end. setText fires this watcher again, and that second pass takes the
            // else branch and shows 30/30.
            if(s != null && s.length() > maxLength) {
                inputView.setText(s.subSequence(0, maxLength));
                inputView.setSelection(inputView.getText().toString().length());
            } else {
                // With 12 characters, the counter reads "12/30字".
                countView.setText(String.format("%1$d/%2$d字", s.length(), maxLength));
            }
        }
    };
}
