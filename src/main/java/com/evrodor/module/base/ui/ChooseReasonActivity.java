/*
 * Reason picker whose subclasses send the chosen reason somewhere. Strings from getReasonItems
 * fill a single-choice list. Confirm hands the selected text and its 1-based position to
 * submitReason and closes the page, while cancel just closes it. ReportCallback is a reusable API
 * callback that shows a fixed success toast whether or not the activity is finishing.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

import android.app.Activity;

public abstract class ChooseReasonActivity extends PlayerControllerActivity implements View.OnClickListener {

    protected TextView titleView;
    protected View cancelView;
    protected View confirmView;
    protected RecyclerView reasonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off before setContentView, so the flag is already off when the layout is
        // attached.
        setStatusBarEnabled(false);
        setContentView(R.layout.as);
        cancelView = findViewById(R.id.aj7);
        confirmView = findViewById(R.id.akj);
        reasonList = findViewById(R.id.a8r);
        reasonList.setLayoutManager(new LinearLayoutManager(this));
        titleView = findViewById(R.id.i9);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        titleView.setText(getTitleResId());
        reasonList.setAdapter(new SingleChoiceAdapter(getReasonItems(), this));

    }

    /**
     * Subclasses override this and getToastResId. By default both use the same string.
     */
    public int getTitleResId() {
        return R.string.nv;
    }

    public int getToastResId() {
        return R.string.nv;
    }

    public String[] getReasonItems() {
        return getResources().getStringArray(R.array.b);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aj7) {
            finish();
        } else if (id == R.id.akj) {
            SingleChoiceAdapter adapter = (SingleChoiceAdapter) reasonList.getAdapter();
            int checkedPosition = adapter.getSelectedPosition();
            // -1 means no row is selected. A toast is shown and the page stays open.
            if (checkedPosition == -1) {
                ToastUtils.showToast(getToastResId());
                return;
            }
            String reason = adapter.getSelectedItem();
            // Positions are sent 1-based, so the first row, index 0, is submitted as 1.
            submitReason(reason, checkedPosition + 1);
            finish();
        }
    }

    protected abstract void submitReason(String reason,int position);

    /**
     * Both success paths end in showReportSuccess. When the activity is still running it goes
     * through handleReportSuccess, which subclasses can override to add work around the toast.
     */
    public static class ReportCallback extends ActivityApiCallback<Boolean> {

        public ReportCallback(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Boolean> result) {
            showReportSuccess(result);
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> result) {
            handleReportSuccess(result);
        }

        public void showReportSuccess(ApiResponse<Boolean> result) {
            ToastUtils.showToast("举报成功");
        }

        public void handleReportSuccess(ApiResponse<Boolean> result) {
            showReportSuccess(result);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException error) {
            // Errors go to the parent's onError whether or not the activity is finishing.
            super.onError(error);
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
        }
    }
}
