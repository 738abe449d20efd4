/*
 * Edits a child's born weight. The current value is prefilled, the submit button's color tracks
 * whether the typed value lies between 1 and 50, and submitWeight checks the same bounds before
 * sending the value through ChildInfoService and closing the page on success. start is the entry
 * point that passes the child id the rest of the class relies on.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildInfoService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.widget.WatcherDecimalEditText;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.NumberUtils;

public class ModifyBabyWeightActivity extends ActionBarActivity {
    protected WatcherDecimalEditText weightInput;
    private RoundRectTextView submitButton;
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to -1 if the extra is absent; getChild then finds no child and the field is
        // left empty.
        childId = intent.getLongExtra("childId", -1);

        setContentView(R.layout.c5);
        setTitle(R.string.sj);

        weightInput = findViewById(R.id.ml);
        submitButton = findViewById(R.id.aec);
        weightInput.setOnTextChangedListener(text -> {
            updateSubmitState(text);
        });

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            // The stored born weight is formatted with DecimalFormats for display, and
            // submitWeight converts the text back with parseThousands.
            weightInput.setText(DecimalFormats.formatThousandths(child.getBornWeight(), null));
        }
        // Set after the prefill, so the button starts in the c7 color whatever value was
        // prefilled.
        submitButton.setRectColor(getResources().getColor(R.color.c7));
        submitButton.setOnClickListener(v -> submitWeight(v));
    }

    /**
     * Reads the field instead of the passed text. Both bounds are inclusive: 1 and 50 give e0,
     * while 0.9, 50.1 and empty text give c7.
     */
    private void updateSubmitState(String text) {
        String inputText = weightInput.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            double inputWeight = NumberUtils.toDouble(inputText);
            if (inputWeight < 1 || inputWeight > 50) {
                submitButton.setRectColor(getResources().getColor(R.color.c7));
            } else {
                submitButton.setRectColor(getResources().getColor(R.color.e0));
            }
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }

    private void submitWeight(View v) {
        String inputText = weightInput.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.showToast("请输入体重");
            return;
        }
        // Uses the same bounds as updateSubmitState, but each side shows its own toast with the
        // limit as its argument; for example 0.5 gives the b4 message with 1.
        double inputWeight = NumberUtils.toDouble(inputText);
        if (inputWeight < 1) {
            ToastUtils.showToast(getResources().getString(R.string.b4, 1));
            return;
        }
        if (inputWeight > 50) {
            ToastUtils.showToast(getResources().getString(R.string.b3, 50));
            return;
        }
        Integer w = DecimalFormats.parseThousands(inputText);
        // Loading is hidden in both the success and the failure callback; on failure the page
        // stays open and the error text passed to onFail is shown.
        showLoading();
        ChildInfoService.getInstance().updateBornWeight(childId, w, new ResultCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(int method, ResultModifyChildInfo data, boolean isCache) {
                finishSaved(method, data, isCache);
            }

            public void finishSaved(int method, ResultModifyChildInfo data, boolean isCache) {
                hideLoading();
                finish();
            }

            @Override
            public void onFail(int errorCode, String error) {
                hideLoading();
                ToastUtils.showToast(error);
            }
        });

    }

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyWeightActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }

}
