/*
 * Lets the user sync a child record by scanning a code, sending it as a request to the other
 * party, then polling the server every 3 s until that request is accepted, refused or times out.
 * Three panels take turns on screen: agk at start, y2 while waiting and a9r on failure. startScan
 * opens CaptureActivity, onActivityResult stores the code in barCode and calls bindChild, success
 * shows the waiting panel, and dismissLoading starts pollRunnable. pollRunnable and its callback
 * share barCode and startTime, and they re-post themselves until a final status arrives.
 */
package com.evrodor.module.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dtr.zxing.activity.CaptureActivity;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultGetApplyStatus;
import com.evrodor.module.base.api.response.result.ResultSyncChild;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/child/activity/get_baby")
public class GetBabyActivity extends ActionBarActivity
        implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to CaptureActivity; onActivityResult ignores results that carry any
     * other code.
     */
    final int scanRequestCode = 897;
    TextView statusText;
    /**
     * Set by dismissLoading when polling begins; onError measures the retry window from it.
     */
    private long startTime = 0;
    /**
     * Cleared at each scan start and set only from a non-empty scan result; every poll sends it to
     * the server.
     */
    private String barCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);

        setupViews();
    }

    /**
     * Initial state: only the agk panel is visible, and its aai button starts the scan.
     */
    private void setupViews() {
        reportPageTrace();
        recordStartTime();
        trackEvent("saoma_bangzhu_v", null, null);

        setTitle("同步宝宝");

        findViewById(R.id.agk).setVisibility(View.VISIBLE);
        findViewById(R.id.y2).setVisibility(View.GONE);
        findViewById(R.id.a9r).setVisibility(View.GONE);
        findViewById(R.id.aai).setOnClickListener(this);
    }

    /**
     * While the waiting panel is visible, back opens a dialog instead of leaving; "放弃" (cancel)
     * finishes the activity and "继续添加" keeps waiting.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.y2).getVisibility() == View.VISIBLE) {
            new IconTextDialog.ConfirmDialogBuilder(this).setText("是否放弃添加该宝宝?")
                    .setConfirmText("继续添加")
                    .setCancelText("放弃")
                    .setCallback(new BaseDialog.DialogCallback() {
                        @Override
                        public boolean onCancel() {
                            finish();
                            return super.onCancel();
                        }
                    })
                    .build()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches to the waiting panel, then starts polling through dismissLoading.
     */
    private void showPendingConfirm() {
        reportPageTrace();
        recordStartTime();
        trackEvent("saoma_daiqueren_v", null, null);

        setTitle("同步宝宝");

        findViewById(R.id.agk).setVisibility(View.GONE);
        findViewById(R.id.y2).setVisibility(View.VISIBLE);
        findViewById(R.id.a9r).setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.y7);

        dismissLoading();
    }

    /**
     * Shows the a9r panel with the message, and its a7r button scans again.
     */
    private void showFailure(String errorMessage) {
        reportPageTrace();
        recordStartTime();
        trackEvent("saoma_shibai_v", errorMessage, null);

        // Drops any queued poll, so a pending run cannot overwrite the failure panel or open the
        // record screen later.
        removeRunnable(pollRunnable);

        setTitle("同步宝宝");

        findViewById(R.id.agk).setVisibility(View.GONE);
        findViewById(R.id.y2).setVisibility(View.GONE);
        findViewById(R.id.a9r).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.afy)).setText(errorMessage);
        findViewById(R.id.a7r).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // aai (first scan) also logs the kaishisaoma_c event; a7r (retry after failure) only
        // rescans.
        switch (v.getId()) {
            case R.id.aai:
                Analytics.trackEventWithTwoValues("kaishisaoma_c", null, null);
                startScan();
                break;
            case R.id.a7r:
                startScan();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling, so no callback acts on the activity after it is destroyed.
        removeRunnable(pollRunnable);
    }

    /**
     * EasyPermissions calls this method again once request 123 is granted, which is why
     * onPermissionsGranted can stay empty.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(123)
    public void startScan() {
        barCode = "";
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "同步宝宝");
            bundle.putString("tips", "将二维码/条码放入框内，即可自动扫描");
            CaptureActivity.startForResult(this, scanRequestCode, bundle);
        } else {
            // Asks for the camera with request code 123, matching the annotation above.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(this, 123, new String[]{"android.permission.CAMERA"}).build());
        }
    }

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one status query for barCode; the callback decides whether to
            // schedule the next run.
            ChildApi.getApplyVchildStatus(GetBabyActivity.this, barCode, new TypedApiCallback<ResultGetApplyStatus>() {
                @Override
                public void onSuccess(ApiResponse<ResultGetApplyStatus> tag) {
                    handleStatusResponse(tag);
                }

                public void handleStatusResponse(ApiResponse<ResultGetApplyStatus> response) {
                    // status 1=待确认
                    //        2=同意
                    //        3=拒绝
                    ResultGetApplyStatus data = response.getData();
                    // A null payload is treated like status 1 and polled again in 3 s.
                    if (data != null) {
                        if (data.status == 1) {
                            postRunnableDelayed(pollRunnable, 3000);
                        } else if (data.status == 2) {
                            // Accepted: the returned child fields are passed to the add-record
                            // screen, and this activity closes.
                            ResultSyncChild syncChild = data.vchild;
                            ChildRouter.openAddChildRecord(GetBabyActivity.this, syncChild.id, syncChild.name, syncChild.birthday, syncChild.vchildCode, syncChild.hospitalName, syncChild.gender);
                            finish();
                        } else if (data.status == 3) {
                            showFailure("对方拒绝同步宝宝信息");
                        } else {
                            // Any status other than 1, 2 or 3 ends polling with the timeout
                            // message.
                            showFailure("对方长时间未同意同步宝宝\n请及时沟通后重试");
                        }
                    } else {
                        postRunnableDelayed(pollRunnable, 3000);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    // Errors keep polling until 44 × 3000 = 132000 ms after polling began; for
                    // example, an error at 140 s shows the failure panel, while one at 60 s
                    // retries in 3 s.
                    if ((System.currentTimeMillis() - startTime) > 44 * 3000) {
                        showFailure(exception.getDetail());
                    } else {
                        super.onError(exception);
                        postRunnableDelayed(pollRunnable, 3000);
                    }
                }
            });
        }
    };

    /**
     * Starts the timeout clock and schedules the first poll 1 s later.
     */
    private void dismissLoading() {
        startTime = System.currentTimeMillis();
        postRunnableDelayed(pollRunnable, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored.
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // This local shadows the field; the field is updated only when the scanned text is
            // non-empty.
            String barCode = data.getStringExtra("QRCode");
            if (StringUtils.isEmpty(barCode)) {
                return;
            } else {
                this.barCode = barCode;
                bindChild();
            }
        }
    }

    /**
     * Sends the scanned code as a sync request; success moves to the waiting panel, and an error
     * shows the failure panel with the server's detail.
     */
    private void bindChild() {
        ChildApi.applyAddVchild(this, barCode, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> tag) {
                handleBindResponse(tag);
            }

            public void handleBindResponse(ApiResponse<Void> response) {
                showPendingConfirm();
            }

            @Override
            public void onError(ApiException exception) {
                showFailure(exception.getDetail());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to the callbacks below and to the
        // AfterPermissionGranted method.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // If Android can still show a rationale, the denial is not permanent, so nothing is shown;
        // otherwise a dialog points to app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(GetBabyActivity.this, "android.permission.CAMERA")) {
            return;
        }
        new AppSettingsDialog.SettingsDialogBuilder(this)
                .setMessage(R.string.nw)
                .build().show();
    }
}
